package com.galravo.widgets;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;

import com.galravo.core.TextureAtlases;
import com.galravo.fruitcartoon.FruitCartoonGame;
import com.galravo.manager.FontManager;

/**
 * Shows the coin total, starting from the count stored in preferences.
 */
public class CoinCounter extends Group {
    private TypewriterLabel coinLabel;

    public CoinCounter() {
        buildLayout();
    }

    public void buildLayout() {
        RegionImage background = new RegionImage(TextureAtlases.dialogScreenAtlas.a("coin_bg2"));
        background.f(background.F() * 0.5f, background.G() * 0.7f);
        background.b_(Align.center);
        background.a(Touchable.disabled);
        c(background);

        // Must run before the number background is placed, because that placement reads F().
        f(background.F(), background.G());

        RegionImage coinIcon = new RegionImage(TextureAtlases.dialogScreenAtlas.a("coin"));
        coinIcon.b_(Align.center);
        coinIcon.d(0.6f);
        coinIcon.a(Touchable.disabled);
        coinIcon.b(10, 5);
        c(coinIcon);

        coinLabel = new TypewriterLabel(FruitCartoonGame.preferences.getCoins() + "",
                FontManager.getInstance().getFont("fntMission"));
        coinLabel.h(37);
        coinLabel.b(Align.center);
        coinLabel.a(Touchable.disabled);
        coinLabel.b(0.65f);
        // The x position is derived from the coin icon's D(), F() and M() plus 13, so the icon has
        // to be set up first.
        coinLabel.b(coinIcon.D() + coinIcon.F() * coinIcon.M() + 13, -8);
        c(coinLabel);

        RegionImage numberBackground = new RegionImage(
                TextureAtlases.dialogScreenAtlas.a("bg_number_coin_dis"));
        numberBackground.b_(Align.center);
        numberBackground.f(33, 33);
        numberBackground.a(Touchable.disabled);
        numberBackground.b(F() - numberBackground.F() - 13, 8);
        c(numberBackground);
    }

    public void setCoins(int coinAmount) {
        // The 0.65f from buildLayout is applied again after each text change.
        coinLabel.a(coinAmount + "");
        coinLabel.b(0.65f);
    }


}
