package com.galravo.widgets;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import com.galravo.sprite.AnimatedActor;
import com.galravo.core.TextureAtlases;
import com.galravo.core.UiEffects;
import com.galravo.level.Cell;

/**
 * One board item icon plus its booster overlays. The static fields are shared by every instance,
 * so only one item can be active at a time.
 */
public class BoosterItem extends Group {

    private Cell.CellType itemType;

    private float delay = 0;
    private RegionImage image;

    // static members
    // items activation state (active/inactive)
    private static int activeState = 0;
    /**
     * activate() resets this to 2, and cleanup waits for two listener callbacks.
     */
    private static int pendingCount = 1;
    // current active item
    private static RegionImage activeItem;
    // cached animation per fruit type
    private static AnimatedActor[] cachedAnimations = new AnimatedActor[6];

    private boolean triggered = false;

    public BoosterItem(Cell cell) {
        f(60, 60);

        // Runs before itemType is set, so setupItem reads only the cell passed in.
        setupItem(cell);

        itemType = cell.getType();
        TextureAtlas.AtlasRegion r = TextureAtlases.mainIconAtlas.a(itemType.toString());
        // With no atlas region named after the type, image stays null.
        if (r != null) {
            image = new RegionImage(r);
            image.d(0.66667f);
            image.b((F() - image.F()) / 2,
                    (G() - image.G()) / 2);

            // nudge Type4 and Type5 icons to the right
            if (itemType == Cell.CellType.Type4
                    || itemType == Cell.CellType.Type5) {
                image.f(image.D() + 3);
            }

            c(image);
        }

        delay = MathUtils.a(15f, 50f);
    }

    public void activate() {
        activeState = 1;
        pendingCount = 2;
        // The item activated before this one gets c(true) before this image replaces it.
        if (activeItem != null)
            activeItem.c(true);

        activeItem = image;

        final int index = Cell.codeOf(itemType) - 1;

        // Created once per type. The listener holds only index and the static fields, so it acts
        // on whichever item is activeItem when the callback arrives.
        if (cachedAnimations[index] == null) {
            cachedAnimations[index] = UiEffects.createSprite(itemType.toString(), "fruit");
            cachedAnimations[index].addListener(new com.b.a.o.d() {

                @Override
                public void a(com.b.a.a_2 entry) {
                    pendingCount--;
                    // The second callback after activate() removes the animation and sets
                    // activeState back to 0.
                    if (pendingCount <= 0) {
                        cachedAnimations[index].remove();
                        activeItem.c(true);
                        activeState = 0;
                    }
                }

                @Override
                public void a(com.b.a.a_2 entry, com.b.a.a_2 other) {
                }

                @Override
                public void a(com.b.a.o state) {
                }

                @Override
                public void b(com.b.a.o state) {

                }

                @Override
                public void a(com.b.a.n.a_2 from, com.b.a.n.a_2 to) {
                }
            });
        }

        if (triggered) {
            cachedAnimations[index].setAnimation("triggered");
        } else {
            cachedAnimations[index].setAnimation("idle");
        }

        cachedAnimations[index].b((F() - cachedAnimations[index].F()) / 2, (G() - cachedAnimations[index].G()) / 2);
        image.c(false);
        c(cachedAnimations[index]);

    }

    private void setupItem(Cell grid) {

        // Overlays are added only when vStripe is at most 1. Multiplier 3 is multiplier 2's sprite
        // turned 90, and 5 is two copies at 315 and 45.
        triggered = grid.multiplier > 1;
        if (grid.vStripe <= 1) {

            if (grid.multiplier == 4) {
                AnimatedSprite sprite = new AnimatedSprite(TextureAtlases.mainIconEffectAtlas.d("fire"), 0.05f);
                sprite.a("BOOSTER");
                c(sprite);
            } else if (grid.multiplier == 2) {
                AnimatedActor b = UiEffects.createSprite("thunder_hint", "item_anim");
                b.b(30, 30);
                b.a((Object) "BOOSTER");
                c(b);
            } else if (grid.multiplier == 3) {
                AnimatedActor b = UiEffects.createSprite("thunder_hint", "item_anim");
                b.b(30, 30);
                b.setTimeScale(90);
                b.a((Object) "BOOSTER");
                c(b);

            } else if (grid.multiplier == 5) {

                AnimatedActor b = UiEffects.createSprite("thunder_hint", "item_anim");
                b.setTimeScale(315);
                b.b(30, 30);
                b.a((Object) "BOOSTER");
                c(b);

                b = UiEffects.createSprite("thunder_hint", "item_anim");
                b.setTimeScale(45);
                b.b(30, 30);
                b.a((Object) "BOOSTER");
                c(b);
            }

            if (grid.multiplier > 1) {
                // specialBackground
                ParticleActor fire = new ParticleActor("effects/special_bg.xml",
                        TextureAtlases.playScreenAtlas);
                a(0, fire);
                fire.start();
                // Named "BOOSTER" like the other overlays so clearBoosters removes it too.
                fire.a("BOOSTER");
            }
        }
    }


    /**
     * Remove the children named "BOOSTER".
     */
    public void clearBoosters() {
        // Walks backwards so that removing a child does not skip the one after it.
        for (int i = Z().size - 1; i >= 0; i--) {
            Actor item = (Actor) Z().a(i);
            // Checks C() for null before comparing names.
            if (item.C()!= null && item.C().equals("BOOSTER")) {
                item.remove();
            }
        }
    }

    @Override
    public boolean remove() {

        // Resets the shared state even when this is not the active item.
        if (activeState != 0)
            activeState = 0;

        return super.remove();
    }

}
