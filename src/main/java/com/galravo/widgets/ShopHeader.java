/*
 * Lays out the shop title badge. The same shrunk background as the coin counter sets the group
 * size, and then a cart icon, a shop model picture and the localized shop title are placed on it.
 * None of them take touches, and later children draw over earlier ones.
 */
package com.galravo.widgets;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;

import com.galravo.core.TextureAtlases;
import com.galravo.manager.FontManager;
import com.galravo.manager.LocalizedStrings;

public class ShopHeader extends Group {

    public ShopHeader() {
        buildLayout();
    }

    public void buildLayout() {
        RegionImage background = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("coin_bg2"));
        background.setSize(background.getWidth() * 0.5f, background.getHeight() * 0.7f);
        background.setOrigin(Align.center);
        background.setTouchable(Touchable.disabled);
        addActor(background);

        // Taken from the background after its resize, so the group is half the region's width and
        // 70 percent of its height.
        setSize(background.getWidth(), background.getHeight());

        RegionImage cart = new RegionImage(TextureAtlases.playScreenAtlas.findRegion("bg_cart"));
        cart.setOrigin(Align.center);
        cart.setScale(.65f);
        cart.setTouchable(Touchable.disabled);
        cart.setPosition(5, 0);
        addActor(cart);

        RegionImage model = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("model_shop"));
        model.setOrigin(Align.center);
        model.setScale(0.8f);
        model.setTouchable(Touchable.disabled);
        model.setPosition(7, 30);
        addActor(model);

        TypewriterLabel typewriterLabel = new TypewriterLabel(
                LocalizedStrings.getInstance().get("dlg_title_shop"),
                FontManager.getInstance().getFont("fntMission"));
        typewriterLabel.setAlignment(Align.center);
        typewriterLabel.setPosition(60, -5);
        // The title is centred in a 63-wide slot starting at x 60 and shrunk to 0.6 scale.
        typewriterLabel.setWidth(63);
        typewriterLabel.setFontScale(0.6f);
        typewriterLabel.setTouchable(Touchable.disabled);
        addActor(typewriterLabel);
    }
}
