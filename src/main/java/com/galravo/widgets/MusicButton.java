/*
 * Shows a toggle button for background music. Each constructor picks the starting icon from the
 * current music setting, keeps both the on and off regions, and installs one click action. A click
 * flips the setting in SoundManager, swaps the icon to match, and reapplies the music state: Play
 * when the button sits on a PlayScreen stage, Menu otherwise.
 */
package com.galravo.widgets;

import com.galravo.manager.SoundManager;
import com.galravo.intro.PlayScreen;
import com.galravo.core.TextureAtlases;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class MusicButton extends BoosterButton {

    /**
     * Icon shown while music is enabled; after each toggle the click action picks between this and
     * musicOffRegion.
     */
    private TextureRegion musicOnRegion;
    private TextureRegion musicOffRegion;

    public MusicButton() {
        // The starting icon is chosen inside the super call, before the fields are assigned, so it
        // reads the setting and the atlas directly.
        super(SoundManager.getInstance().isMusicEnabled() ? TextureAtlases.dialogScreenAtlas.findRegion("btn_music") : TextureAtlases.dialogScreenAtlas.findRegion("btn_music_off"));
        musicOnRegion = TextureAtlases.dialogScreenAtlas.findRegion("btn_music");
        musicOffRegion = TextureAtlases.dialogScreenAtlas.findRegion("btn_music_off");
        setupToggle();
    }

    public MusicButton(float width, float height) {
        super(SoundManager.getInstance().isMusicEnabled() ? TextureAtlases.dialogScreenAtlas.findRegion("btn_music") : TextureAtlases.dialogScreenAtlas.findRegion("btn_music_off"), width, height);
        musicOnRegion = TextureAtlases.dialogScreenAtlas.findRegion("btn_music");
        musicOffRegion = TextureAtlases.dialogScreenAtlas.findRegion("btn_music_off");
        setupToggle();
    }

    public MusicButton(TextureRegion onRegion, TextureRegion offRegion) {
        super(SoundManager.getInstance().isMusicEnabled() ? onRegion : offRegion);
        musicOnRegion = onRegion;
        musicOffRegion = offRegion;
        setupToggle();
    }

    private void setupToggle() {
        setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                SoundManager.getInstance().toggleMusic();
                // The setting is read after toggleMusic, so the icon shows the new state.
                setIcon(SoundManager.getInstance().isMusicEnabled() ? musicOnRegion : musicOffRegion);

                // getStage() is null when the button is not on a stage; instanceof is then false
                // and the Menu state is applied.
                if (getStage() instanceof PlayScreen) {
                    SoundManager.getInstance().applyMusicState(SoundManager.MusicState.Play, SoundManager.getInstance().isMusicEnabled());
                } else {
                    SoundManager.getInstance().applyMusicState(SoundManager.MusicState.Menu, SoundManager.getInstance().isMusicEnabled());
                }
            }
        }));
    }
}
