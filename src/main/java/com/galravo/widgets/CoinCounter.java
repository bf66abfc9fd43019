/*
 * Lays out a coin display made of four parts. A shrunk background sets the group size, a coin icon
 * sits at the left, a label starts from the stored coin total, and a number badge sits at the
 * right edge. None of the parts take touches.
 */
package com.galravo.widgets;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;

import com.galravo.core.TextureAtlases;
import com.galravo.fruitcartoon.FruitCartoonGame;
import com.galravo.manager.FontManager;

public class CoinCounter extends Group {
    private TypewriterLabel coinLabel;

    public CoinCounter() {
        buildLayout();
    }

    public void buildLayout() {
        RegionImage background = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("coin_bg2"));
        // Half the region's width and 70 percent of its height; the group copies this size just
        // below.
        background.setSize(background.getWidth() * 0.5f, background.getHeight() * 0.7f);
        background.setOrigin(Align.center);
        background.setTouchable(Touchable.disabled);
        addActor(background);

        // Must run before the number background is placed, because that placement reads
        // getWidth().
        setSize(background.getWidth(), background.getHeight());

        RegionImage coinIcon = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("coin"));
        coinIcon.setOrigin(Align.center);
        coinIcon.setScale(0.6f);
        coinIcon.setTouchable(Touchable.disabled);
        coinIcon.setPosition(10, 5);
        addActor(coinIcon);

        coinLabel = new TypewriterLabel(FruitCartoonGame.preferences.getCoins() + "",
                FontManager.getInstance().getFont("fntMission"));
        // The text is centred in a fixed 37-wide slot whose left edge follows the icon: an icon 50
        // wide at scale 0.6 puts it at 10 + 30 + 13 = 53.
        coinLabel.setWidth(37);
        coinLabel.setAlignment(Align.center);
        coinLabel.setTouchable(Touchable.disabled);
        coinLabel.setFontScale(0.65f);
        // The x position is derived from the coin icon's getX(), getWidth() and getScaleX() plus
        // 13, so the icon has to be set up first.
        coinLabel.setPosition(coinIcon.getX() + coinIcon.getWidth() * coinIcon.getScaleX() + 13, -8);
        addActor(coinLabel);

        RegionImage numberBackground = new RegionImage(
                TextureAtlases.dialogScreenAtlas.findRegion("bg_number_coin_dis"));
        numberBackground.setOrigin(Align.center);
        numberBackground.setSize(33, 33);
        numberBackground.setTouchable(Touchable.disabled);
        // Right-aligned with a margin of 13: for a group 120 wide, the 33-wide badge starts at 74.
        numberBackground.setPosition(getWidth() - numberBackground.getWidth() - 13, 8);
        addActor(numberBackground);
    }

    public void setCoins(int coinAmount) {
        // Only the text changes, and the scale is set again alongside it.
        coinLabel.setText(coinAmount + "");
        coinLabel.setFontScale(0.65f);
    }


}
