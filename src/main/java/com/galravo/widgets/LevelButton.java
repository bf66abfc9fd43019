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

/**
 * Map button for one level. A locked button shows the grey circle and its number and takes no
 * touches. An unlocked one also shows three stars.
 */
public class LevelButton extends Group {

    public boolean enabled = true;

    private Runnable action;
    private RegionImage circle;
    private int level;
    private boolean unlocked = false;
    private SoundManager.SoundType clickSound = SoundManager.SoundType.Select;

    /**
     * score is a star count: star k is active when score >= k, so 0 greys all three and 3 or more
     * lights all three.
     */
    public LevelButton(int level, int score, boolean active) {
        this.unlocked = active;
        this.level = level;

        if (!unlocked) {
            a(Touchable.disabled);

            circle = new RegionImage(
                    TextureAtlases.mapAtlas.a("circle_deactive"));
            f(circle.F(), circle.G());

            c(circle);

            TypewriterLabel txt = new TypewriterLabel(
                    Integer.toString(this.level),
                    FontManager.getInstance().getFont("fntLevelIcon")
            );
            txt.h(circle.F());
            txt.b(Align.center);
            // The number sits at y 31 in both branches.
            txt.b(0, 31);
            c(txt);
        } else {
            a(Touchable.enabled);

            circle = new RegionImage(
                    TextureAtlases.mapAtlas.a("circle_active"));
            f(circle.F(), circle.G());

            c(circle);

            TypewriterLabel txt = new TypewriterLabel(
                    Integer.toString(this.level),
                    FontManager.getInstance().getFont("fntLevelIcon")
            );

            txt.h(circle.F());
            txt.b(Align.center);
            txt.b(0, 31);

            c(txt);

            final RegionActor star1 = (score >= 1) ? new RegionActor(
                    TextureAtlases.dialogScreenAtlas.a("win_star_active")) : new RegionActor(
                    TextureAtlases.dialogScreenAtlas.a("win_star_grey"));

            star1.f(27, 28);
            star1.b(0, 4);
            c(star1);

            final RegionActor star2 = (score >= 2) ? new RegionActor(
                    TextureAtlases.dialogScreenAtlas.a("win_star_active")) : new RegionActor(
                    TextureAtlases.dialogScreenAtlas.a("win_star_grey"));
            star2.f(27, 28);
            // Reads F(), so it must come after the size taken from circle. Stars 1 and 3 sit at y
            // 4 on the edges, and star 2 is centred at y 0.
            star2.b((F() - star2.F())/2, 0);
            c(star2);

            final RegionActor star3 = (score >= 3) ? new RegionActor(
                    TextureAtlases.dialogScreenAtlas.a("win_star_active")) : new RegionActor(
                    TextureAtlases.dialogScreenAtlas.a("win_star_grey"));
            star3.f(27, 28);
            star3.b(F() - star3.F(), 4);
            c(star3);
        }

        b_(Align.center);
    }

    public void setAction(final RunnableAction r) {
        action = r.f();

        c(new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x,
                                            float y, int pointer, int button) {

                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y,
                                         int pointer, int button) {

                // enabled is checked on release. Clearing it makes taps ignored without removing
                // the listener.
                if (enabled) {
                    // Each tap gets a new RunnableAction, so repeated taps never share one action
                    // object.
                    RunnableAction sAction = new RunnableAction();
                    sAction.a(r.f());

                    onTap(sAction);
                }
            }
        });
    }

    private void onTap(RunnableAction r) {
        // Touches are disabled first so further taps are ignored while the sequence runs.
        a(Touchable.disabled);
        SoundManager.getInstance().playSound(clickSound);

        t();
        r.a(action);
        // A locked button plays the sound but never runs r, and stays untouchable.
        if (unlocked) {
            a(Actions.a(
                    Actions.b(Actions.d(7f, 7f, 0.4f),
                            Actions.e(0.2f, 0.4f)),
                    Actions.b(1f, 1f),
                    Actions.b(1f),
                    r,
                    Actions.a(new Runnable() {

                        @Override
                        public void run() {
                            // Touch comes back only after r has run inside the sequence.
                            LevelButton.this.a(Touchable.enabled);
                        }
                    })));
        }
    }

    public void setUnlocked(boolean flag) {
        // Only unlocks: false does nothing. Stars are not added, since only the constructor builds
        // them.
        if (flag) {

            this.unlocked = flag;
            circle.setRegionKeepSize(TextureAtlases.mapAtlas
                    .a("circle_active"));
            a(Touchable.enabled);
        }
    }

    public int getLevel() {
        return level;
    }
}
