/*
 * Draws one level node on a map. A locked node is an inactive circle with its number and takes no
 * touches, while an unlocked node also shows three stars lit by score. setAction installs a press
 * listener whose release, while enabled is true, runs onTap. onTap plays a click, blows the node
 * up while fading it, snaps it back, runs the stored action and then accepts touches again.
 * setUnlocked can switch a locked node's circle to the active look later.
 */
package com.galravo.widgets;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.utils.Align;

import com.galravo.core.TextureAtlases;
import com.galravo.manager.FontManager;
import com.galravo.manager.SoundManager;

public class LevelButton extends Group {

    /**
     * Checked on every release; false makes taps do nothing while the node stays touchable.
     */
    public boolean enabled = true;

    private Runnable action;
    private RegionImage circle;
    private int level;
    private boolean unlocked = false;
    private SoundManager.SoundType clickSound = SoundManager.SoundType.Select;

    public LevelButton(int level, int score, boolean active) {
        this.unlocked = active;
        this.level = level;

        if (!unlocked) {
            setTouchable(Touchable.disabled);

            circle = new RegionImage(
                    TextureAtlases.mapAtlas.findRegion("circle_deactive"));
            setSize(circle.getWidth(), circle.getHeight());

            addActor(circle);

            TypewriterLabel txt = new TypewriterLabel(
                    Integer.toString(this.level),
                    FontManager.getInstance().getFont("fntLevelIcon")
            );
            txt.setWidth(circle.getWidth());
            txt.setAlignment(Align.center);
            // In both branches the number sits 31 up, centred in a label as wide as the circle.
            txt.setPosition(0, 31);
            addActor(txt);
        } else {
            setTouchable(Touchable.enabled);

            circle = new RegionImage(
                    TextureAtlases.mapAtlas.findRegion("circle_active"));
            setSize(circle.getWidth(), circle.getHeight());

            addActor(circle);

            TypewriterLabel txt = new TypewriterLabel(
                    Integer.toString(this.level),
                    FontManager.getInstance().getFont("fntLevelIcon")
            );

            txt.setWidth(circle.getWidth());
            txt.setAlignment(Align.center);
            txt.setPosition(0, 31);

            addActor(txt);

            // Stars light at scores of at least 1, 2 and 3, so a score of 2 shows two active stars
            // and one grey.
            final RegionActor star1 = (score >= 1) ? new RegionActor(
                    TextureAtlases.dialogScreenAtlas.findRegion("win_star_active")) : new RegionActor(
                    TextureAtlases.dialogScreenAtlas.findRegion("win_star_grey"));

            star1.setSize(27, 28);
            star1.setPosition(0, 4);
            addActor(star1);

            final RegionActor star2 = (score >= 2) ? new RegionActor(
                    TextureAtlases.dialogScreenAtlas.findRegion("win_star_active")) : new RegionActor(
                    TextureAtlases.dialogScreenAtlas.findRegion("win_star_grey"));
            star2.setSize(27, 28);
            // Reads getWidth(), so it must come after the size taken from circle. Stars 1 and 3 sit
            // at y 4 on the edges, and star 2 is centred at y 0.
            star2.setPosition((getWidth() - star2.getWidth())/2, 0);
            addActor(star2);

            final RegionActor star3 = (score >= 3) ? new RegionActor(
                    TextureAtlases.dialogScreenAtlas.findRegion("win_star_active")) : new RegionActor(
                    TextureAtlases.dialogScreenAtlas.findRegion("win_star_grey"));
            star3.setSize(27, 28);
            star3.setPosition(getWidth() - star3.getWidth(), 4);
            addActor(star3);
        }

        // Comes after setSize so the origin is the real centre, which onTap's scale-up grows from.
        setOrigin(Align.center);
    }

    public void setAction(final RunnableAction r) {
        // Kept so onTap can run it; each call of setAction also adds one more listener.
        action = r.getRunnable();

        addListener(new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x,
                                            float y, int pointer, int button) {

                // Returning true claims the press so touchUp follows, and in scene2d touchUp then
                // fires on release even if the pointer has left the button.
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y,
                                         int pointer, int button) {

                if (enabled) {
                    // A fresh RunnableAction is made for each tap because one that has already run
                    // does nothing more unless restarted.
                    RunnableAction sAction = new RunnableAction();
                    sAction.setRunnable(r.getRunnable());

                    onTap(sAction);
                }
            }
        });
    }

    private void onTap(RunnableAction r) {
        // Touch stays off until the last step of the sequence, which blocks repeat taps during the
        // 0.4 s zoom.
        setTouchable(Touchable.disabled);
        SoundManager.getInstance().playSound(clickSound);

        clearActions();
        // Puts back the runnable stored by setAction.
        r.setRunnable(action);
        if (unlocked) {
            // scaleBy adds 7, so the scale goes from 1 to 8 over 0.4 s while alpha falls to 0.2;
            // scale and alpha then return to 1 at once before the action runs.
            addAction(Actions.sequence(
                    Actions.parallel(Actions.scaleBy(7f, 7f, 0.4f),
                            Actions.alpha(0.2f, 0.4f)),
                    Actions.scaleTo(1f, 1f),
                    Actions.alpha(1f),
                    r,
                    Actions.run(new Runnable() {

                        @Override
                        public void run() {
                            LevelButton.this.setTouchable(Touchable.enabled);
                        }
                    })));
        }
    }

    public void setUnlocked(boolean flag) {
        // false is ignored, so this method never locks a node. Only the circle changes, since
        // stars exist only for nodes built unlocked.
        if (flag) {

            this.unlocked = flag;
            circle.setRegionKeepSize(TextureAtlases.mapAtlas
                    .findRegion("circle_active"));
            setTouchable(Touchable.enabled);
        }
    }

    public int getLevel() {
        return level;
    }
}
