/*
 * Builds the 60 by 60 tile for one board cell. setupItem first adds tagged effect overlays for
 * special cells, then the icon for the cell type is centred on top. activate swaps that icon for a
 * Spriter animation taken from a per-type cache. Static fields shared by every instance track the
 * hidden icon and how many animation ends are still awaited, and activating a new item makes the
 * previously hidden icon visible again. clearBoosters strips the tagged overlays, and remove
 * resets the shared state.
 */
package com.galravo.widgets;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import com.galravo.sprite.AnimatedActor;
import com.galravo.core.TextureAtlases;
import com.galravo.core.UiEffects;
import com.galravo.level.Cell;

public class BoosterItem extends Group {

    private Cell.CellType itemType;

    private float delay = 0;
    private RegionImage image;

    // static members
    // items activation state (active/inactive)
    private static int activeState = 0;
    /**
     * Counts animationFinished calls still awaited; activate sets it to 2, so the animation is
     * taken down after its second finish.
     */
    private static int pendingCount = 1;
    // current active item
    private static RegionImage activeItem;
    // cached animation per fruit type
    private static AnimatedActor[] cachedAnimations = new AnimatedActor[6];

    private boolean triggered = false;

    public BoosterItem(Cell cell) {
        setSize(60, 60);

        // Runs before the icon is added, so the overlays are drawn beneath it.
        setupItem(cell);

        itemType = cell.getType();
        TextureAtlas.AtlasRegion r = TextureAtlases.mainIconAtlas.findRegion(itemType.toString());
        if (r != null) {
            image = new RegionImage(r);
            image.setScale(0.66667f);
            image.setPosition((getWidth() - image.getWidth()) / 2,
                    (getHeight() - image.getHeight()) / 2);

            // nudge Type4 and Type5 icons to the right
            if (itemType == Cell.CellType.Type4
                    || itemType == Cell.CellType.Type5) {
                image.setX(image.getX() + 3);
            }

            addActor(image);
        }

        delay = MathUtils.random(15f, 50f);
    }

    public void activate() {
        activeState = 1;
        pendingCount = 2;
        // The item activated before this one gets setVisible(true) before this image replaces it.
        if (activeItem != null)
            activeItem.setVisible(true);

        // Static, so it names the last activated icon across all items, and the listener below
        // reads it when the animation ends.
        activeItem = image;

        final int index = Cell.codeOf(itemType) - 1;

        if (cachedAnimations[index] == null) {
            // Created once per type. The listener is attached only then and captures index rather
            // than this item.
            cachedAnimations[index] = UiEffects.createSprite(itemType.toString(), "fruit");
            cachedAnimations[index].addListener(new com.brashmonkey.spriter.Player.PlayerListener() {

                @Override
                public void animationFinished(com.brashmonkey.spriter.Animation entry) {
                    pendingCount--;
                    if (pendingCount <= 0) {
                        // Reading activeItem here restores whichever icon was activated last, not
                        // necessarily the one that created the animation.
                        cachedAnimations[index].remove();
                        activeItem.setVisible(true);
                        activeState = 0;
                    }
                }

                @Override
                public void animationChanged(com.brashmonkey.spriter.Animation entry, com.brashmonkey.spriter.Animation other) {
                }

                @Override
                public void preProcess(com.brashmonkey.spriter.Player state) {
                }

                @Override
                public void postProcess(com.brashmonkey.spriter.Player state) {

                }

                @Override
                public void mainlineKeyChanged(com.brashmonkey.spriter.Mainline.Key from, com.brashmonkey.spriter.Mainline.Key to) {
                }
            });
        }

        // triggered comes from setupItem: cells with specialKind above 1 play the triggered
        // animation, others play idle.
        if (triggered) {
            cachedAnimations[index].setAnimation("triggered");
        } else {
            cachedAnimations[index].setAnimation("idle");
        }

        // addActor moves the cached actor out of any group that held it, so each type's animation
        // appears on one item at a time.
        cachedAnimations[index].setPosition((getWidth() - cachedAnimations[index].getWidth()) / 2, (getHeight() - cachedAnimations[index].getHeight()) / 2);
        image.setVisible(false);
        addActor(cachedAnimations[index]);

    }

    private void setupItem(Cell cell) {

        // Overlays are added only when iceHp is at most 1. specialKind 3 is specialKind 2's sprite
        // turned 90, and 5 is two copies at 315 and 45.
        triggered = cell.specialKind > 1;
        if (cell.iceHp <= 1) {

            // specialKind 4 adds a fire animation at 0.05 s per frame that loops forever, since
            // the two-argument constructor uses loop 0.
            if (cell.specialKind == 4) {
                AnimatedSprite sprite = new AnimatedSprite(TextureAtlases.mainIconEffectAtlas.createSprites("fire"), 0.05f);
                sprite.setUserObject("BOOSTER");
                addActor(sprite);
            } else if (cell.specialKind == 2) {
                AnimatedActor b = UiEffects.createSprite("thunder_hint", "item_anim");
                b.setPosition(30, 30);
                b.setUserObject("BOOSTER");
                addActor(b);
            } else if (cell.specialKind == 3) {
                AnimatedActor b = UiEffects.createSprite("thunder_hint", "item_anim");
                b.setPosition(30, 30);
                b.setAngle(90);
                b.setUserObject("BOOSTER");
                addActor(b);

            } else if (cell.specialKind == 5) {

                AnimatedActor b = UiEffects.createSprite("thunder_hint", "item_anim");
                b.setAngle(315);
                b.setPosition(30, 30);
                b.setUserObject("BOOSTER");
                addActor(b);

                b = UiEffects.createSprite("thunder_hint", "item_anim");
                b.setAngle(45);
                b.setPosition(30, 30);
                b.setUserObject("BOOSTER");
                addActor(b);
            }

            // Every kind above 1, including 4, also gets the particle background, inserted at
            // index 0 so it draws behind the overlays added above.
            if (cell.specialKind > 1) {
                // specialBackground
                ParticleActor fire = new ParticleActor("effects/special_bg.xml",
                        TextureAtlases.playScreenAtlas);
                addActorAt(0, fire);
                fire.start();
                fire.setUserObject("BOOSTER");
            }
        }
    }


    /**
     * Remove the children named "BOOSTER".
     */
    public void clearBoosters() {
        // Walks backwards because remove shifts later children down, and a forward walk would skip
        // the child after each removal.
        for (int i = getChildren().size - 1; i >= 0; i--) {
            Actor item = getChildren().get(i);
            // Checks getUserObject() for null before comparing names.
            if (item.getUserObject()!= null && item.getUserObject().equals("BOOSTER")) {
                item.remove();
            }
        }
    }

    @Override
    public boolean remove() {

        // Clearing the shared flag here means that removing any item, active or not, leaves no
        // item marked active.
        if (activeState != 0)
            activeState = 0;

        return super.remove();
    }

}
