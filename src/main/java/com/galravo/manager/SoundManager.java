/*
 * Owns the game's sound effects and background music: effect paths and music tracks are queued on
 * the shared AssetManager, fetched once loading completes, then played subject to the persisted
 * Music and Sound switches. Calls must follow the order loadAssets, the asset manager finishing
 * its queue, then initAudio, before changeMusic, applyMusicState or playSound, since those read
 * the menu track, the four-track play playlist and the effect table that initAudio fills. Music is
 * switched by pausing rather than stopping, so a track resumes from where it was paused. The
 * single instance lives in a static field that dispose clears.
 */
package com.galravo.manager;

import com.galravo.core.GameConfig;
import com.galravo.fruitcartoon.FruitCartoonGame;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.MathUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

public final class SoundManager {
    
    // Singleton pattern instance
    private static SoundManager instance;
    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }
    
    /**
     * Selects which background track applyMusicState acts on: the single menu track or the current
     * playlist entry.
     */
    public enum MusicState {
    	Menu,
    	Play
    }
    
    /**
     * Keys for the effect table; None and Break get no path in loadAssets, so playSound returns
     * null for them.
     */
    public enum SoundType {
        None,
        Select,
        MatchFruits,
        Explostion,
        Hammer,
        Thunder,
        TargetCompleteBg,
        LetGo,
        LetGo2,
        Break,
        Perfect,
        Awesome,
        Good,
        VoiceOhNo,
        RainLong,
        RainShort,
        GameOverVoice,
        GameOverBg,
	GetBackplane,
        IceBreaker,
        ChocolateBreaker,
        LockBreaker,
        ColorPop,
        Firework,
        MakeThunderX,
        MakeSpecial,
        BreakSuperChain,
        GetCoin,
        WormSmile,
        WormMove,
        DragonSmile,
        Yahoo,
        DragonOrWormDie,
        MoveRemain,
        WormHit,
        Hello,
        FruitClimb,
        FruitHiHi,
        CollectWater,
        UsePotion,
	DailyReward,
	FruitDancing,
	Yeahhh,
        HelpMe,
        WormDragonObstacle
    }
    
    /**
     * Position in playlist: 0 is the dragon track and 1 to 3 are bg_play1 to bg_play3, matching
     * the order in which initAudio adds them.
     */
    private int playlistIndex;
    private Music menuMusic;
    
    private Hashtable<SoundType, Sound> sounds;
    /**
     * Filled by loadAssets and read by initAudio, which empties it after building sounds.
     */
    private Hashtable<SoundType, String> soundPaths;
    
    private ArrayList<Music> playlist;
    
    /**
     * Read from preferences by initAudio and changed only by toggleMusic, which also saves it.
     */
    private boolean musicEnabled;
    private boolean soundEnabled;
    
    /**
     * Static, so the variant picked by loadAssets survives dispose; initAudio must read the same
     * variant, because get fails for a track that was never queued.
     */
    private static Boolean menuMusicVariant = false;

    public void loadAssets() {
        soundPaths = new Hashtable<SoundType, String>();
        soundPaths.put(SoundType.Select, "sounds/select_click" + GameConfig.soundExtension);
        soundPaths.put(SoundType.MatchFruits, "sounds/eff_match" + GameConfig.soundExtension);
       	soundPaths.put(SoundType.Explostion, "sounds/booster_boom" + GameConfig.soundExtension);
       	soundPaths.put(SoundType.Hammer, "sounds/booster_hammer" + GameConfig.soundExtension);
       	soundPaths.put(SoundType.Thunder, "sounds/booster_thunder" + GameConfig.soundExtension);
        soundPaths.put(SoundType.ColorPop, "sounds/eff_colorpop" + GameConfig.soundExtension);
       	soundPaths.put(SoundType.TargetCompleteBg, "sounds/level_complete" + GameConfig.soundExtension);
        soundPaths.put(SoundType.LetGo, "sounds/voice_letgo" + GameConfig.soundExtension);
        soundPaths.put(SoundType.LetGo2, "sounds/voice_readygo" + GameConfig.soundExtension);
       	soundPaths.put(SoundType.VoiceOhNo, "sounds/voice_ohno" + GameConfig.soundExtension);
       	soundPaths.put(SoundType.GetBackplane, "sounds/eff_getbackplane" + GameConfig.soundExtension);
       	soundPaths.put(SoundType.CollectWater, "sounds/eff_collectwater" + GameConfig.soundExtension);
        soundPaths.put(SoundType.UsePotion, "sounds/eff_usepotion" + GameConfig.soundExtension);
        soundPaths.put(SoundType.IceBreaker, "sounds/ice_breaker" + GameConfig.soundExtension);
        soundPaths.put(SoundType.ChocolateBreaker, "sounds/chocolate_breaker" + GameConfig.soundExtension);
        soundPaths.put(SoundType.LockBreaker, "sounds/lock_breaker" + GameConfig.soundExtension);
       	soundPaths.put(SoundType.MoveRemain, "sounds/eff_moveremain" + GameConfig.soundExtension);
       	
       	soundPaths.put(SoundType.MakeThunderX, "sounds/eff_makethunderx" + GameConfig.soundExtension);
       	soundPaths.put(SoundType.MakeSpecial, "sounds/eff_makespecial" + GameConfig.soundExtension);
       	soundPaths.put(SoundType.BreakSuperChain, "sounds/eff_breaksuperchain" + GameConfig.soundExtension);
       	
       	soundPaths.put(SoundType.Firework, "sounds/firework" + GameConfig.soundExtension);
        
       	soundPaths.put(SoundType.FruitDancing, "sounds/voice_fruitdancing" + GameConfig.soundExtension);
        soundPaths.put(SoundType.Hello, "sounds/voice_hello" + GameConfig.soundExtension);
       	soundPaths.put(SoundType.FruitClimb, "sounds/voice_climb" + GameConfig.soundExtension);
       	soundPaths.put(SoundType.Yeahhh, "sounds/voice_yeah" + GameConfig.soundExtension);
       	soundPaths.put(SoundType.FruitHiHi, "sounds/voice_fruithihi" + GameConfig.soundExtension);
       	soundPaths.put(SoundType.Yahoo, "sounds/voice_yahoo" + GameConfig.soundExtension);
       	soundPaths.put(SoundType.HelpMe, "sounds/voice_helpme" + GameConfig.soundExtension);
       	
       	soundPaths.put(SoundType.RainLong, "sounds/eff_rainlong" + GameConfig.soundExtension);
       	soundPaths.put(SoundType.RainShort, "sounds/eff_rainshort" + GameConfig.soundExtension);
       	soundPaths.put(SoundType.GameOverVoice, "sounds/game_over_voice" + GameConfig.soundExtension);
       	soundPaths.put(SoundType.GameOverBg, "sounds/game_over_bg" + GameConfig.soundExtension);
        
       	soundPaths.put(SoundType.Good, "sounds/voice_good" + GameConfig.soundExtension);
       	soundPaths.put(SoundType.Perfect, "sounds/voice_perfect" + GameConfig.soundExtension);
       	soundPaths.put(SoundType.Awesome, "sounds/voice_awesome" + GameConfig.soundExtension);
       	soundPaths.put(SoundType.GetCoin, "sounds/get_coin" + GameConfig.soundExtension);

       	soundPaths.put(SoundType.WormMove, "sounds/eff_worm_move" + GameConfig.soundExtension);
       	soundPaths.put(SoundType.WormSmile, "sounds/eff_worm_smile" + GameConfig.soundExtension);
   		soundPaths.put(SoundType.DragonSmile, "sounds/eff_dragon_smile" + GameConfig.soundExtension);
   		soundPaths.put(SoundType.DragonOrWormDie, "sounds/dragonworm_die" + GameConfig.soundExtension);
   		soundPaths.put(SoundType.WormDragonObstacle, "sounds/worm_dragon_obstacle" + GameConfig.soundExtension);
    	soundPaths.put(SoundType.WormHit, "sounds/worm_hit" + GameConfig.soundExtension);
    	soundPaths.put(SoundType.DailyReward, "sounds/daily_reward" + GameConfig.soundExtension);
    	
    	// Queue every sound for loading
        for (String uri : soundPaths.values()) {
            // load only queues; calling initAudio before the queue finishes makes assetManager.get
            // throw.
            FruitCartoonGame.assetManager.load(uri, Sound.class);
        }
        
	// Load the play playlist, starting with the dragon track
	FruitCartoonGame.assetManager.load("sounds/bg_playdragon" + GameConfig.soundExtension, Music.class);
        FruitCartoonGame.assetManager.load("sounds/bg_play1" + GameConfig.soundExtension, Music.class);
        FruitCartoonGame.assetManager.load("sounds/bg_play2" + GameConfig.soundExtension, Music.class);
        FruitCartoonGame.assetManager.load("sounds/bg_play3" + GameConfig.soundExtension, Music.class);
        
        // Pick one of the two menu tracks at random
        if(MathUtils.randomBoolean()) {
        	menuMusicVariant = true;
        }
        else {
        	menuMusicVariant = false;
        }
        
        // Only the chosen menu track is queued, so the other one is never loaded.
        if(menuMusicVariant) {
            FruitCartoonGame.assetManager.load("sounds/mn_bg1" + GameConfig.soundExtension, Music.class);
        }
        else {
            FruitCartoonGame.assetManager.load("sounds/mn_bg2" + GameConfig.soundExtension, Music.class);
        }
    }
    
    public void initAudio() {
        // Both switches default to on when the preference has never been saved.
        musicEnabled = FruitCartoonGame.preferences.getBoolean("Music", true);
        soundEnabled = FruitCartoonGame.preferences.getBoolean("Sound", true);

        if(menuMusicVariant) {
            menuMusic = FruitCartoonGame.assetManager.get("sounds/mn_bg1" + GameConfig.soundExtension, Music.class);
        }
        else {
            menuMusic = FruitCartoonGame.assetManager.get("sounds/mn_bg2" + GameConfig.soundExtension, Music.class);
        }

        // Play music starts on bg_play1 rather than the dragon track.
        playlistIndex = 1;
        playlist = new ArrayList<Music>();
        playlist.add(FruitCartoonGame.assetManager.get("sounds/bg_playdragon" + GameConfig.soundExtension, Music.class));
        playlist.add(FruitCartoonGame.assetManager.get("sounds/bg_play1" + GameConfig.soundExtension, Music.class));
        playlist.add(FruitCartoonGame.assetManager.get("sounds/bg_play2" + GameConfig.soundExtension, Music.class));
        playlist.add(FruitCartoonGame.assetManager.get("sounds/bg_play3" + GameConfig.soundExtension, Music.class));
        
        sounds = new Hashtable<SoundType, Sound>();
        // Each queued path is looked up under the same SoundType key it was stored with.
        for (Map.Entry<SoundType, String> ent : soundPaths.entrySet()) {
            sounds.put(ent.getKey(), FruitCartoonGame.assetManager.get(ent.getValue(), Sound.class));
        }
        // After this, a second initAudio without a new loadAssets would build an empty effect
        // table.
        soundPaths.clear();
    }
    
    /**
     * randomPlaylist takes precedence over randomTrack; with neither set the current index is kept
     * and only applyMusicState runs.
     */
    public void changeMusic(MusicState state, boolean play, boolean randomPlaylist, boolean randomTrack) {

    	// Remembered so the outgoing track can be paused when the index changes.
    	int prevPlaylistIndex = playlistIndex;
    	// Choose between the dragon track and the last play track with 50% chance
    	if(randomPlaylist) {
    		if(MathUtils.randomBoolean()) {
    			playlistIndex = 0; // dragon track
    		}
    		else {
    			playlistIndex = 3; // last play track
    		}
    	}
    	else if(randomTrack) {
    		// MathUtils.random with int bounds is inclusive, so with four tracks this picks 1, 2
    		// or 3 and never the dragon track.
    		playlistIndex = MathUtils.random(1, playlist.size() - 1);
    	}
    	// Example: index 1 is playing and randomTrack picks 3, so track 1 is paused here and
    	// applyMusicState then starts track 3 for the Play state; if the pick repeats 1, nothing
    	// is paused and the track keeps playing.
    	if(prevPlaylistIndex != playlistIndex) {
    		if(playlist.get(prevPlaylistIndex).isPlaying()) {
    			playlist.get(prevPlaylistIndex).pause();
    		}
    	}
    	applyMusicState(state, play);
    }
    
    /**
     * With play true and music enabled, this plays the track for the state and pauses the
     * other one. With play false, it only pauses the track for the state, whatever
     * musicEnabled is.
     */
    public void applyMusicState(MusicState state, boolean play) {
        if (play) {
        	if (musicEnabled) {
		        if (state == MusicState.Menu) {
		            // Only the current playlist entry is checked; a track paused earlier by
		            // changeMusic is already silent.
		            if (playlist.get(playlistIndex).isPlaying()) {
		                playlist.get(playlistIndex).pause();
		            }
		            
		            if (!menuMusic.isPlaying()) {
		                // Looping is set before each start so the menu track repeats until it is
		                // paused.
		                menuMusic.setLooping(true);
		            	menuMusic.play();
		            }
		        } else if (state == MusicState.Play) {
		            if (menuMusic.isPlaying()) {
		            	menuMusic.pause();
		            }
		            
		            // A track that is already playing is left alone, so repeated calls don't
		            // restart it.
		            if (!playlist.get(playlistIndex).isPlaying()) {
		            	playlist.get(playlistIndex).setLooping(true);
		            	playlist.get(playlistIndex).play();
		            }
		        }
        	}
        } else {
            if (state == MusicState.Menu) {
                if (menuMusic.isPlaying()) {
                	menuMusic.pause();
                }
            } else if (state == MusicState.Play) {
                if (playlist.get(playlistIndex).isPlaying()) {
                	playlist.get(playlistIndex).pause();
                }
            }
        }
    }
    
    /**
     * Returns the Sound instance that was played, or null when effects are off or the type has no
     * loaded sound; the id returned by Sound.play is not kept.
     */
    public Sound playSound(SoundType type) {
        Sound sound = null;
        if (soundEnabled) {
            if (sounds.containsKey(type)) {
                sounds.get(type).play();
                sound = sounds.get(type);
            }
        }
        return sound;
    }
    
    public void toggleMusic() {
        // Only flips and saves the flag; music already playing keeps playing until applyMusicState
        // is called with play false.
        musicEnabled = !musicEnabled;
        FruitCartoonGame.preferences.putBoolean("Music", musicEnabled);
        // save writes the preferences to storage right away, so the choice survives a restart.
        FruitCartoonGame.preferences.save();
    }
    
    public boolean isMusicEnabled() {
        return musicEnabled;
    }
    
    public void toggleSound() {
        // Takes effect on the next playSound call; sounds already started are not stopped.
        soundEnabled = !soundEnabled;
        FruitCartoonGame.preferences.putBoolean("Sound", soundEnabled);
        FruitCartoonGame.preferences.save();
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }
        
    /**
     * Clears only this manager's references; the Sound and Music assets stay with the asset
     * manager, and menuMusicVariant keeps its value.
     */
    public void dispose() {
    	if(sounds != null) {
    		sounds.clear();
    	}
        instance = null;
    }
}
