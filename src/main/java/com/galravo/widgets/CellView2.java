package com.galravo.widgets;

import com.galravo.sprite.AnimatedActor;
import com.galravo.core.TextureAtlases;
import com.galravo.core.UiEffects;
import com.galravo.level.Cell;
import com.galravo.manager.SoundManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.utils.Align;

/**
 * Child layers are told apart by string tags: ICON_TAG for the cell content, plus ICE_TAG,
 * CHAIN_TAG and SUPER_CHAIN_TAG overlays and the Power glow POWER_TAG looked up with findTagged.
 */
public class CellView2 extends Group {

    private static final String ICON_TAG = "ICON_TAG";
    private static final String ICE_TAG = "ICE_TAG";
    private static final String CHAIN_TAG = "CHAIN_TAG";
    private static final String SUPER_CHAIN_TAG = "SUPER_CHAIN_TAG";
    private static final String POWER_TAG = "POWER_TAG";

    public CellView2(final Cell cell, boolean created) {
        setSize(60, 60);

        // With created set, blocker, monster, special blocker, Bullet and Golden cells are never
        // shown as themselves; a new Cell from Cell.typeFromCode is displayed instead, and the
        // passed cell is left unchanged.
        if (created) {
            applyFallbackIcon(cell);
        } else {
            setItem(cell);
        }

        setOrigin(Align.center);
    }

    public void refresh(Cell cell) {
        setItem(cell);

        // chainHp wins over superChainHp, so a cell with both only gets its chain layer updated.
        // Ice is checked on its own. Each layer is only touched while its counter is positive.
        if (cell.chainHp > 0) updateChain(cell);
        else if (cell.superChainHp > 0) updateSuperChain(cell);

        if (cell.iceHp > 0) updateIce(cell);
    }

    /**
     * Returns the first actor whose getUserObject() equals the tag, or null when none matches.
     */
    public Actor findTagged(String tag) {
        Actor tagged = null;
        for (Actor actor : getChildren()) {
            if (actor.getUserObject() != null && actor.getUserObject().equals(tag)) {
                tagged = actor;
                break;
            }
        }
        return tagged;
    }

    // Adds the icon to this group; it pops in from zero scale.
    private RegionImage createIcon(String iconName) {
        RegionImage icon;
        TextureAtlas.AtlasRegion ar = TextureAtlases.mainIconAtlas.findRegion(iconName);
        if (ar != null) {
            icon = new RegionImage(ar, 60, 60);
            icon.setUserObject(ICON_TAG);
            icon.setScale(0);
            icon.addAction(Actions.scaleTo(1, 1, 0.2f));
            addActor(icon);
        } else return null;

        return icon;
    }

    private void applyFallbackIcon(Cell cell) {
        if (cell.isType(Cell.CellType.blocker) ||
                cell.isMonster() ||
                cell.isType(Cell.CellType.blockerSpecial) ||
                cell.isType(Cell.CellType.Bullet) ||
                cell.isType(Cell.CellType.Golden))

            setItem(new Cell(Cell.typeFromCode(MathUtils.random(1, 5))));
        else setItem(cell);
    }

    public void setItem(Cell cell) {
        // This runs before the empty/Hole check, so a cell that has become empty still has its
        // previous icon handled.
        Actor item = findTagged(ICON_TAG);

        if (item != null) {
            item.remove();
            item = null;
        }
        Actor glow = findTagged(POWER_TAG);
        if (glow != null) glow.remove();

        if (cell.isEmpty() || cell.isType(Cell.CellType.Hole)) {
            return;
        }

        // blockerSpecial is tested before blockerHp, and any blockerHp above zero takes precedence
        // over the remaining types. The atlas name carries the hp, so hp 2 looks up "blocker2".
        if (cell.isType(Cell.CellType.blockerSpecial)) {
            item = createIcon("blocker_special");
        } else if (cell.blockerHp > 0) {
            // createIcon returns null when the atlas has no such region; item then stays null and
            // the check at the end skips it.
            item = createIcon("blocker" + cell.blockerHp);
        } else if (cell.isType(Cell.CellType.icon_special)) {
            item = new Group() {{
                setUserObject(ICON_TAG);
            }};

            ParticleActor particle = new ParticleActor("effects/special_bg.xml", TextureAtlases.playScreenAtlas);
            ((Group) item).addActor(particle);
            particle.start();

            ((Group) item).addActor(createIcon("icon_special"));
            addActor(item);
        } else if (Cell.isMatchable(cell.getType())) {

            if (cell.isFruit) {
                // Type2 maps to "baby2", Type3 to "baby3", and every other matchable type falls
                // back to "baby1".
                String name = "baby1";
                if (cell.isType(Cell.CellType.Type2)) name = "baby2";
                else if (cell.isType(Cell.CellType.Type3)) name = "baby3";
                BabeActor fruit = new BabeActor(name);
                // Factor 60 / getHeight(), so a getHeight() of 120 gives 0.5.
                fruit.setScale(60 / fruit.getHeight());
                // Splits what is left of the 60-unit cell evenly, so a getWidth() * getScaleX() of 40 gives an
                // offset of 10.
                fruit.setPosition((60 - fruit.getWidth() * fruit.getScaleX()) / 2, 0);
                fruit.setUserObject(ICON_TAG);
                addActor(item = fruit);
            } else {
                item = new BoosterItem(cell);
                item.setUserObject(ICON_TAG);
                addActor(item);
            }
        } else if (cell.isMonster()) {
            item = UiEffects.createSprite("worm", "worm");
            item.setUserObject(ICON_TAG);
            item.setScale(0.85f);
            ((AnimatedActor) item).setAnimation("normal");
            addActor(item);

            item.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    SoundManager.getInstance().playSound(SoundManager.SoundType.WormSmile);
                    System.out.println("Worm in cell click");
                    return true;
                }
            });

            // The extra action runs only when hits is exactly 1.
            if (cell.hits == 1) {
                item.addAction(Actions.forever(Actions.sequence(Actions.alpha(0.5f, 0.3f), Actions.alpha(1f, 0.3f))));
            }

        } else if (cell.isType(Cell.CellType.Power)) {
            item = createIcon("power");

            // This particle is attached to the cell view itself under POWER_TAG, and the next
            // setItem removes it with the icon.
            ParticleActor particle = new ParticleActor("effects/special_bg.xml", TextureAtlases.playScreenAtlas);
            particle.setUserObject(POWER_TAG);
            addActorAt(0, particle);
            particle.start();

        } else if (cell.isType(Cell.CellType.Bullet)) {
            item = createIcon("bullet");
        } else if (cell.isType(Cell.CellType.Golden)) {
            item = createIcon("golden");
        }

        // Power icons are left out of this final step.
        if (item != null && !cell.isType(Cell.CellType.Power)) item.toBack();
    }

    /**
     * The tagged layer is created only when it is active and the region exists. An existing layer
     * gets the new region, e.g. "ice2", and an inactive existing layer gets remove(). The cast assumes
     * the tagged actor is a RegionImage.
     */
    private void setLayer(boolean isActive, String tag, String iconName) {
        Actor layer = findTagged(tag);
        if (layer == null) {
            if (isActive) {
                TextureAtlas.AtlasRegion ar = TextureAtlases.mainIconAtlas.findRegion(iconName);
                if (ar != null) {
                    RegionImage r = new RegionImage(ar, 60, 60);
                    r.setUserObject(tag);
                    addActor(r);
                }
            }
        } else {
            if (isActive) {
                TextureAtlas.AtlasRegion ar = TextureAtlases.mainIconAtlas.findRegion(iconName);
                if (ar != null) {
                    ((RegionImage) layer).setRegionSized(ar, 60, 60);
                }
            } else layer.remove();
        }
    }

    public void updateIce(Cell cell) {
        // When iceHp is 1 and specialKind is positive, the icon is rebuilt before the ice layer.
        if (cell.iceHp == 1 && cell.specialKind > 0) setItem(cell);
        setLayer(cell.iceHp > 0, ICE_TAG, "ice" + cell.iceHp);
    }

    public void updateChain(Cell cell) {
        setLayer(cell.chainHp > 0, CHAIN_TAG, "chain" + cell.chainHp);
    }

    public void updateSuperChain(Cell cell) {
        Actor chain = findTagged(SUPER_CHAIN_TAG);
        // The first call builds the view from cell.superChainHp without going through
        // updateCount; later calls only pass the new value on.
        if (chain == null) {
            SuperChainView superChain = new SuperChainView(cell);
            superChain.setUserObject(SUPER_CHAIN_TAG);
            addActor(superChain);
        } else {
            ((SuperChainView) chain).updateCount(cell.superChainHp);
        }
    }

    /**
     * Only BoosterItem icons react; every other icon kind is ignored.
     */
    public void activateIcon() {
        Actor item = findTagged(ICON_TAG);
        if (item instanceof BoosterItem) {
            ((BoosterItem) item).activate();
        }
    }

    public void swapWith(final CellView2 other, RunnableAction onCompleteAction) {
        // All four coordinates are read before any action is queued, so each view heads for the
        // other's starting point.
        float selfX = getX();
        float selfY = getY();
        float otherX = other.getX();
        float otherY = other.getY();

        toFront();
        // The +0.4 and -0.4 scaleBy steps cancel out, and other gets them in mirrored order.
        // onCompleteAction sits only on this view's chain.
        addAction(Actions.sequence(
                Actions.parallel(
                        Actions.sequence(
                                Actions.scaleBy(0.4f, 0.4f, 0.1f),
                                Actions.scaleBy(-0.4f, -0.4f, 0.1f)
                        ),
                        Actions.moveTo(otherX, otherY, 0.2f)
                ),
                onCompleteAction
        ));

        other.addAction(Actions.sequence(
                Actions.parallel(
                        Actions.sequence(
                                Actions.scaleBy(-0.4f, -0.4f, 0.1f),
                                Actions.scaleBy(0.4f, 0.4f, 0.1f)
                        ),
                        Actions.moveTo(selfX, selfY, 0.2f)
                )));
    }

    // Moves both cells to each other's place and back again.
    public void swapAndRefresh(final CellView2 other, RunnableAction onComplete) {
        // The z values getZIndex() are captured up front as well, because the runnables below fire after
        // both views have moved.
        final float selfX = getX();
        final float selfY = getY();
        final float otherX = other.getX();
        final float otherY = other.getY();
        final int selfZ = getZIndex();
        final int otherZ = other.getZIndex();

        toFront();
        addAction(Actions.sequence(
                Actions.parallel(
                        Actions.sequence(
                                Actions.scaleBy(0.4f, 0.4f, 0.1f),
                                Actions.scaleBy(-0.4f, -0.4f, 0.1f)
                        ),
                        Actions.moveTo(otherX, otherY, 0.2f)
                ),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        setZIndex(selfZ);
                    }
                }),
                Actions.parallel(
                        Actions.sequence(
                                Actions.scaleBy(-0.4f, -0.4f, 0.1f),
                                Actions.scaleBy(0.4f, 0.4f, 0.1f)
                        ),
                        Actions.moveTo(selfX, selfY, 0.2f)
                ),
                onComplete
        ));

        other.addAction(Actions.sequence(
                Actions.parallel(
                        Actions.sequence(
                                Actions.scaleBy(-0.4f, -0.4f, 0.1f),
                                Actions.scaleBy(0.4f, 0.4f, 0.1f)
                        ),
                        Actions.moveTo(selfX, selfY, 0.2f)
                ),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        other.toFront();
                    }
                }),
                Actions.parallel(
                        Actions.sequence(
                                Actions.scaleBy(0.4f, 0.4f, 0.1f),
                                Actions.scaleBy(-0.4f, -0.4f, 0.1f)
                        ),
                        Actions.moveTo(otherX, otherY, 0.2f)
                ),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // The values captured at the start are reapplied to both views.
                        other.setZIndex(otherZ);
                        other.setPosition(otherX, otherY);
                        CellView2.this.setPosition(selfX, selfY);
                    }
                })
        ));
    }

    public void removeAnimated() {
        // remove() is called only after the 0.15 s step has run.
        addAction(Actions.sequence(
                Actions.alpha(0f, 0.15f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        remove();
                    }
                })
        ));
    }

    public void deactivateIcon() {
        Actor item = findTagged(ICON_TAG);
        if (item == null) return;
        if (item instanceof BoosterItem) {
            ((BoosterItem) item).clearBoosters();
        }
    }

}
