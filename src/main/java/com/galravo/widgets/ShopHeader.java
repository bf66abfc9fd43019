package com.galravo.widgets;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;

import com.galravo.core.TextureAtlases;
import com.galravo.manager.FontManager;
import com.galravo.manager.LocalizedStrings;

/**
 * Shop dialog header. It uses the same background as CoinCounter, with a cart, a shop model and
 * the localized "dlg_title_shop" title on top.
 */
public class ShopHeader extends Group {

    public ShopHeader() {
        buildLayout();
    }

    public void buildLayout() {
        RegionImage background = new RegionImage(TextureAtlases.dialogScreenAtlas.a("coin_bg2"));
        background.f(background.F() * 0.5f, background.G() * 0.7f);
        background.b_(Align.center);
        background.a(Touchable.disabled);
        c(background);

        // Set from the background before any other child is placed.
        f(background.F(), background.G());

        RegionImage cart = new RegionImage(TextureAtlases.playScreenAtlas.a("bg_cart"));
        cart.b_(Align.center);
        cart.d(.65f);
        cart.a(Touchable.disabled);
        cart.b(5, 0);
        c(cart);

        RegionImage model = new RegionImage(TextureAtlases.dialogScreenAtlas.a("model_shop"));
        model.b_(Align.center);
        model.d(0.8f);
        model.a(Touchable.disabled);
        model.b(7, 30);
        c(model);

        TypewriterLabel typewriterLabel = new TypewriterLabel(
                LocalizedStrings.getInstance().get("dlg_title_shop"),
                FontManager.getInstance().getFont("fntMission"));
        typewriterLabel.b(Align.center);
        typewriterLabel.b(60, -5);
        typewriterLabel.h(63);
        typewriterLabel.b(0.6f);
        typewriterLabel.a(Touchable.disabled);
        c(typewriterLabel);
    }
}
