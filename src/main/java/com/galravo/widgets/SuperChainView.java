/*
 * Draws a super-chain lock animation with a hit counter and plays unlock animations as the count
 * changes. The constructor shows the cell's superChainHp. updateCount then plays "unlock" for a
 * positive value or "final-unlock" for zero or less, and in both cases it sets and pulses the
 * label. unlockState is shared by these calls and the animation listener: when "unlock" finishes
 * the lock goes back to "normal", and when "final-unlock" finishes the view is removed from its
 * parent.
 */
package com.galravo.widgets;

import com.galravo.sprite.AnimatedActor;
import com.galravo.core.UiEffects;
import com.galravo.level.Cell;
import com.galravo.manager.FontManager;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.utils.Align;

public class SuperChainView extends Group {

    // 0: idle, 1: playing "unlock", 2: playing "final-unlock"
    private int unlockState = 0;
    private boolean finished = false;
    private AnimatedActor lockAnim;
    private TypewriterLabel countLabel;

    public SuperChainView(Cell cell) {
        setSize(60, 60);
        lockAnim = UiEffects.createSprite("superlock", "item_anim");

        // Only the first callback reacts. State 1 falls back to idle and "normal", and state 2
        // calls remove() on this view.
        lockAnim.addListener(new com.brashmonkey.spriter.Player.PlayerListener() {
            @Override
            public void animationFinished(com.brashmonkey.spriter.Animation animation) {
                if (unlockState == 1) {
                    unlockState = 0;
                    lockAnim.setAnimation("normal");
                } else if (unlockState == 2) {
                    remove();
                }
            }

            @Override
            public void animationChanged(com.brashmonkey.spriter.Animation oldAnim, com.brashmonkey.spriter.Animation newAnim) {

            }

            @Override
            public void preProcess(com.brashmonkey.spriter.Player state) {

            }

            @Override
            public void postProcess(com.brashmonkey.spriter.Player state) {

            }

            @Override
            public void mainlineKeyChanged(com.brashmonkey.spriter.Mainline.Key prevKey, com.brashmonkey.spriter.Mainline.Key newKey) {

            }
        });

        addActor(lockAnim);

        countLabel = new TypewriterLabel("" + cell.superChainHp, FontManager.getInstance().getFont("chain"));
        countLabel.shrinkToWidth(1);
        final Container<TypewriterLabel> c = new Container<TypewriterLabel>(countLabel);

        // Sizing the container to the label's measured size puts the centred origin on the text,
        // so the pulse in showCount scales around it.
        c.setSize(countLabel.getWidth(), countLabel.getHeight());
        c.setPosition(41, 10);
        c.setTransform(true);
        c.setOrigin(Align.center);
        addActor(c);
    }

    public void updateCount(int value) {
        // Zero or a negative value counts as the last hit.
        if (value > 0) unlock();
        else finalUnlock();
        showCount(value);
    }


    private void unlock() {
        // Repeated hits while an unlock is still playing don't restart it, but the count shown is
        // still updated.
        if (unlockState == 0) {
            unlockState = 1;
            lockAnim.setAnimation("unlock");
        }
    }

    private void finalUnlock() {
        // There is no guard here, so final-unlock replaces any unlock in progress, and its finish
        // removes the view.
        unlockState = 2;
        lockAnim.setAnimation("final-unlock");
    }

    private void showCount(int value) {
        countLabel.setText("" + value);
        // This scales the label's Container, which has transform on and a centred origin, up to
        // 1.5. The second scaleTo has no duration, so the label snaps straight back to 1.
        countLabel.getParent().addAction(Actions.sequence(Actions.scaleTo(1.5f, 1.5f, 0.3f), Actions.scaleTo(1f, 1f)));
    }
}
