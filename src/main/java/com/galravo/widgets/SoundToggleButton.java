package com.galravo.widgets;

import com.galravo.core.TextureAtlases;
import com.galravo.manager.SoundManager;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

/**
 * Universal sound toggle button that can be re-used in any screen.
 * It automatically reflects the global sound state from SoundManager and
 * toggles it when clicked. You can optionally provide custom sprites for the
 * ON / OFF states (e.g. if you want your own artwork) via the constructor.
 */
public class SoundToggleButton extends BoosterButton {
    
    private TextureRegion soundOnRegion;
    private TextureRegion soundOffRegion;

    /**
     * Default constructor – uses the standard "btn_sound" / "btn_sound_off"
     * icons.
     */
    public SoundToggleButton() {
        super(SoundManager.getInstance().isSoundEnabled()?
        		TextureAtlases.dialogScreenAtlas.findRegion("btn_sound"):
        		TextureAtlases.dialogScreenAtlas.findRegion("btn_sound_off"));
        // Both icons are stored after super, since fields cannot be set before the super call. The
        // starting icon reflects the sound state at construction.
        soundOnRegion = TextureAtlases.dialogScreenAtlas.findRegion("btn_sound");
        soundOffRegion = TextureAtlases.dialogScreenAtlas.findRegion("btn_sound_off");

        bindSoundToggle();
    }

    /**
     * Constructor with explicit size. Uses standard icons.
     */
    public SoundToggleButton(float width, float height) {
        super(SoundManager.getInstance().isSoundEnabled()?
        		TextureAtlases.dialogScreenAtlas.findRegion("btn_sound"):
        		TextureAtlases.dialogScreenAtlas.findRegion("btn_sound_off"), width, height);
        soundOnRegion = TextureAtlases.dialogScreenAtlas.findRegion("btn_sound");
        soundOffRegion = TextureAtlases.dialogScreenAtlas.findRegion("btn_sound_off");

        bindSoundToggle();
    }

    /**
     * Constructor that lets you provide your own artwork for the ON / OFF states.
     */
    public SoundToggleButton(TextureRegion soundOnRegion, TextureRegion soundOffRegion) {
        // With custom artwork, the starting icon is chosen from the current sound state in the
        // same way.
        super(SoundManager.getInstance().isSoundEnabled()?soundOnRegion:soundOffRegion);
        this.soundOnRegion = soundOnRegion;
        this.soundOffRegion = soundOffRegion;

        bindSoundToggle();
    }

    /**
     * Sets the on-click action that toggles the sound and swaps the icon.
     */
    private void bindSoundToggle() {
        setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                // Toggle first, then read the state, so the icon shows the new setting. The icon
                // is only updated here, so a change made elsewhere shows after the next click.
                SoundManager.getInstance().toggleSound();
                setIcon(SoundManager.getInstance().isSoundEnabled()? soundOnRegion : soundOffRegion);
            }
        }));
    }
}
