/*
 * Runs one level of the match board on screen. onLoad builds the background, the HUD and the
 * booster bar. startLevel creates the Level, resets counters and HUD, builds the Board and
 * GameBoard, and installs a listener that routes board events to the handlers here. Those handlers
 * raise progress counters in board.goal and pass the remaining amount to updateTarget, which flies
 * an icon to the matching babe and lowers its label. The shared state field gates the rest: pause
 * and the mission dialog open only from Wait, the clock runs only in Wait, and act() gives the
 * frame to the open dialog alone while a dialog state is set. Boosters are dragged from the bar
 * onto a cell through one input listener on playGroup, and their counts are kept in preferences
 * under Hammer, Boom, Thunder, ThunderV, Nova and Color.
 */
package com.galravo.intro;

import com.galravo.sprite.AnimatedActor;
import com.galravo.core.GameConfig;
import com.galravo.core.TextureAtlases;
import com.galravo.core.UiEffects;
import com.galravo.dialog.BoosterShopDialog;
import com.galravo.dialog.GameOverDialog;
import com.galravo.dialog.LevelCompleteDialog;
import com.galravo.dialog.MissionPopup;
import com.galravo.dialog.MissionRewardScreen;
import com.galravo.dialog.OutOfMoveDialog;
import com.galravo.dialog.PauseDialog;
import com.galravo.dialog.ShopScreen;
import com.galravo.dialog.WinDialog;
import com.galravo.fruitcartoon.FruitCartoonGame;
import com.galravo.level.Board;
import com.galravo.level.Cell;
import com.galravo.level.GridPoint;
import com.galravo.level.Level;
import com.galravo.level.GameListener.ActionCallback;
import com.galravo.level.GameListener.ActorActions;
import com.galravo.level.GameListener.ConfirmCallback;
import com.galravo.manager.FontManager;
import com.galravo.manager.LocalizedStrings;
import com.galravo.manager.ScreenManager;
import com.galravo.manager.SoundManager;
import com.galravo.widgets.BabeActor;
import com.galravo.widgets.BoosterButton;
import com.galravo.widgets.CellView2;
import com.galravo.widgets.ClippedGroup;
import com.galravo.widgets.DragonActor;
import com.galravo.widgets.GameBoard;
import com.galravo.widgets.GaugeView;
import com.galravo.widgets.ItemCounterActor;
import com.galravo.widgets.ParticleActor;
import com.galravo.widgets.RegionActor;
import com.galravo.widgets.RegionImage;
import com.galravo.widgets.TypewriterLabel;
import com.galravo.widgets.WormActor;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;

public class PlayScreen extends BaseStage {
	
	/**
	 * Set by setupBoosterLocks to the booster granted on its unlock level in Story mode, and null
	 * otherwise. While board.goal.helpLocked holds, touchDown rejects every other booster, and
	 * showBoosterTutorial raises this one above the blur.
	 */
	protected ItemCounterActor activeBooster;
	protected Group buttonGroup;
	/**
	 * These six lists are parallel and share one index per mission target. setupTargets clears and
	 * refills them in the same loop, and updateTarget finds the index by searching targetKeys for
	 * a key such as "ice2" or "water", falling back to 0 when the key is absent.
	 */
	protected ArrayList<TypewriterLabel> targetLabels;
	protected ArrayList<Actor> targetIcons;
	protected ArrayList<BabeActor> babies;
	protected ArrayList<Boolean> collectedFlags;
	protected ArrayList<Integer> hitCounts;
	protected ArrayList<String> targetKeys;
	/**
	 * Holds the babes of the current mission. advanceView and act() use its child count to decide
	 * whether the mission can finish yet.
	 */
	protected Group babyRow;
	/**
	 * Counts how many of the three star icons act() has lit so far, from 0 to 3. The stars light
	 * strictly in order.
	 */
	protected int starsShown;
	protected Group playGroup;
	/**
	 * remainingTime is the real countdown that act() lowers by delta. displayedTime is the value
	 * the label shows, and it chases remainingTime at a bounded speed.
	 */
	protected boolean isTimed;
	protected double remainingTime;
	protected double prevRemainingTime;
	protected double displayedTime;
	/**
	 * movesLeft starts at startMoves, and hasMoveLimit is true only when levelState.moves is
	 * positive. onMoveMade lowers movesLeft, and accepting extra moves adds 5 to it.
	 */
	protected int movesLeft;
	protected int startMoves;
	protected int comboCount;
	protected boolean hasMoveLimit;
	protected Level levelState;
	protected Board board;
	/**
	 * At most one locked-booster popup exists at a time. touchDown removes the old popup before it
	 * builds a new one.
	 */
	MissionPopup helpPopup;
	private RegionActor blurOverlay;
	private BoosterButton pauseButton;
	private RegionActor targetBg;
	private PauseDialog pauseDialog;
	private MissionRewardScreen missionDialog;
	private ShopScreen shopDialog;
	private WinDialog winDialog;
	private GameOverDialog gameOverDialog;
	private WormActor wormSprite;
	private DragonActor dragonSprite;
	private boolean isWormLevel;
	private Group effectGroup;
	private ClippedGroup boardLayer;
	private BoosterShopDialog buyBoosterDialog;
	private OutOfMoveDialog extraMoveDialog;
	/**
	 * Holds the state to restore when the shop or the buy-booster dialog closes.
	 */
	private PageState previousState;
	private Group overlayGroup;
	/**
	 * score is the true total. displayedScore is what the label shows, and act() counts it up
	 * toward score over several frames.
	 */
	protected int score;
	protected int displayedScore;
	protected RegionImage starIcon1;
	protected RegionImage starIcon2;
	protected RegionImage starIcon3;
	protected BoosterButton shopButton;
	protected RegionActor scoreBg;
	protected GaugeView scoreProgress;
	protected TypewriterLabel scoreLabel;
	protected TypewriterLabel levelLabel;
	RegionActor levelText;
	protected TypewriterLabel movesLabel;
	protected RegionImage moveIcon;
	protected RegionImage moveBg;
	protected Group boosterGroup;
	protected ItemCounterActor thunderBooster;
	protected ItemCounterActor bombBooster;
	protected ItemCounterActor hammerBooster;
	protected ItemCounterActor harvestBooster;
	protected ItemCounterActor novaBooster;
	protected ItemCounterActor superThunderBooster;
	/**
	 * Holds the booster being dragged. touchDown sets it and keeps it only when the booster has a
	 * count, and every path in touchUp clears it.
	 */
	protected ItemCounterActor selectedBooster;
	protected boolean timerRunning = false;
	/**
	 * Set once the final mission's goal is reached. onMoveFinished skips the five-moves warning
	 * while it is set, and resetState clears it.
	 */
	private boolean turnHadMatch = false;
	protected GameBoard gameBoard = null;
	/**
	 * turnAdvancePending is raised by requestViewAdvance and lowered when advanceView's board move
	 * ends. advanceStarted marks that advanceView has begun its two-call sequence.
	 */
	private boolean turnAdvancePending = false;
	private boolean advanceStarted = false;
	/**
	 * Set when advanceView finds babes still in babyRow. act() polls it and calls finishMission
	 * once the row is empty.
	 */
	private boolean pendingAskMove = false;

	/**
	 * Builds everything that lasts across levels, in draw order: the background, the particles,
	 * playGroup with its HUD and booster bar, and effectGroup. Per-level content is added later by
	 * startLevel.
	 */
	@Override
	protected void onLoad() {
		ScreenManager.getInstance().getGame().hideBanner();
        System.currentTimeMillis();
        float layoutTop = (getHeight() - 960.0f) * 2.0f / 3.0f + 628.0f;
        // Whether the second background is loaded picks both the image and its decorations: the
        // island and cloud for play_bg2, or the animated fruit sprite otherwise.
        boolean useNewBg = FruitCartoonGame.assetManager.isLoaded("backgrounds/play_bg2.jpg");
        String bgPath = useNewBg ? "backgrounds/play_bg2.jpg" : "backgrounds/play_bg1.jpg";
        RegionActor bg = new RegionActor(new TextureRegion(FruitCartoonGame.assetManager.get(bgPath,
                Texture.class)));
        // The 760 by 1150 background is offset by half its difference from getWidth() and
        // getHeight(); with getWidth() 640 the first offset is -60.
        bg.setPosition(-(760.0f - getWidth()) / 2.0f,
                -(1150.0f - getHeight()) / 2.0f);
        addActor(bg);
        if (useNewBg) {
        	RegionImage island = new RegionImage(TextureAtlases.playScreenAtlas.findRegion("play2_island"));
        	island.setPosition(bg.getX() + 310, bg.getY() + bg.getHeight() - 79 - 183);
        	addActor(island);
			// The island bobs forever, rising 9 units over 3 seconds and falling back over the
			// next 3.
			island.addAction(Actions.forever(Actions.sequence(
					Actions.moveBy(0f, 9f, 3f),
					Actions.moveBy(0f, -9f, 3f)
					)));
        	RegionImage cloud = new RegionImage(TextureAtlases.playScreenAtlas.findRegion("play2_cloud"));
        	cloud.setPosition(bg.getX() + 309, bg.getY() + bg.getHeight() - 61 - 205);
        	addActor(cloud);
        } else {
	        // This is the fallback decoration when play_bg2 is not loaded. It is placed relative
	        // to the background's offset corner, like the island.
	        AnimatedActor anim = UiEffects.createSprite("Type4", "fruit");
	        anim.setScale(0.75f);
	        anim.setPosition(bg.getX() + 250, bg.getY() + 930);
	        anim.setSpeed(7);
	        addActor(anim);
        }
        createBackgroundEffects();
        // playGroup is the 640-wide design area, centred horizontally and raised 100 units. With a
        // stage width of 720 its x is 40. All touch coordinates the booster listener receives are
        // in this group's space.
        playGroup = new Group();
        playGroup.setPosition((getWidth() - 640.0f) / 2.0f, 100.0f);
        addActor(playGroup);
        // The listener reads the booster fields only when a touch arrives, so it can be installed
        // before createHud creates the boosters.
        setupBoosterInput();
	    babyRow = new Group();
	    babyRow.setWidth(640.0f);
	    // The babe row sits 605 up, plus half of any height above 960. A stage height of 1060
	    // gives 655.
	    babyRow.setPosition(0, 605.0f + (getHeight() - 960.0f) / 2.0f);
	    playGroup.addActor(babyRow);
	    buttonGroup = new Group();
	    buttonGroup.setSize(270, 70);
	    // The group's y is converted into playGroup's space by subtracting playGroup's 100 offset.
	    // With a height of 960 it comes to 960 - 70 - 10 - 100 = 780.
	    buttonGroup.setPosition(218, getHeight() - buttonGroup.getHeight() - 10 - playGroup.getY());
	    playGroup.addActor(buttonGroup);
	    targetLabels = new ArrayList<TypewriterLabel>();
	    targetKeys = new ArrayList<String>();
	    babies = new ArrayList<BabeActor>();
	    targetIcons = new ArrayList<Actor>();
	    collectedFlags = new ArrayList<Boolean>();
	    hitCounts = new ArrayList<Integer>();
		// effectGroup is added to the stage itself and after playGroup, so effects draw over the
		// board and the HUD. Stage coordinates from localToStageCoordinates can be used on its
		// children directly.
		effectGroup = new Group();
		addActor(effectGroup);
		createHud();
	}
	
	/**
	 * One listener on playGroup handles the whole drag. touchDown picks a booster, touchDragged
	 * moves its image, and touchUp applies it to a cell or hands it back. Under scene2d rules,
	 * drag and up events reach this listener only when touchDown returned true.
	 */
	private void setupBoosterInput() {
		playGroup.setTouchable(Touchable.enabled);
		playGroup.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// The hit tests run in a fixed order and the first match wins. Harvest is tested
				// only when harvestBooster.isVisible() holds. Nothing is picked while
				// gameBoard.hasPanel() holds.
				selectedBooster = null;
				// bName is the booster's image and dialog name. help is both the dialog caption
				// and the preferences key that showBuyBooster and touchUp use for the count.
				String bName = "";
				String help = "";
				if (!gameBoard.hasPanel()) {
					if (hammerBooster.hit(x, y)) {
						selectedBooster = hammerBooster;
						bName = "collect_fruit";
						help = "Hammer";
					} else if (bombBooster.hit(x, y)) {
						selectedBooster = bombBooster;
						bName = "bomb";
						help = "Boom";
					} else if (thunderBooster.hit(x, y)) {
						selectedBooster = thunderBooster;
						bName = "thunder";
						help = "Thunder";
					} else if (harvestBooster.isVisible() && harvestBooster.hit(x, y)) {
						selectedBooster = harvestBooster;
						bName = "harvest";
						help = "Color";
					} else if (superThunderBooster.hit(x, y)) {
						selectedBooster = superThunderBooster;
						bName = "super_thunder";
						help = "ThunderV";
					} else if (novaBooster.hit(x, y)) {
						selectedBooster = novaBooster;
						bName = "super_nova";
						help = "Nova";
					}
					// During the booster tutorial, any booster other than activeBooster is handed
					// back with refresh() and the touch is consumed.
					if (board.goal.helpLocked && activeBooster != selectedBooster && selectedBooster != null) {
						selectedBooster.refresh();
						selectedBooster = null;
						return true;
					}
					if (selectedBooster != null) {
						// booster still locked
						if (selectedBooster.isDisabled()) {
							// The arrow type passed to MissionPopup is 2 by default, 1 for nova
							// and harvest, and 6 for bomb.
							int arrowType = 2;
							if (selectedBooster == novaBooster || selectedBooster == harvestBooster) {
								arrowType = 1;
							} else if (selectedBooster == bombBooster) {
								arrowType = 6;
							}
							if (helpPopup != null) {
								helpPopup.remove();
								helpPopup = null;
							}
							// The message is the localized lock text followed by getLimit(), which
							// setupBoosterLocks set to the booster's unlock level, such as 14 for
							// bomb in Story mode.
							helpPopup = new MissionPopup(PlayScreen.this, arrowType, LocalizedStrings.getInstance().get("help_lock_booster") + selectedBooster.getLimit(), selectedBooster.getX() + 5, -50.0f, 3, selectedBooster);
							helpPopup.closable = true;
							helpPopup.skipBanner();
							playGroup.addActor(helpPopup);
							selectedBooster = null;
						} else {
							// A booster with a count stays selected, and returning true keeps drag
							// and up events coming to this listener.
							if (selectedBooster.getCount() > 0) {
								selectedBooster.toFront();
								return true;
							}
							// A zero count opens the purchase dialog instead of a drag. The
							// booster is cleared, so touchDown falls through to return false.
							showBuyBooster(bName, help, selectedBooster);
							selectedBooster = null;
						}
					}
				}
				return false;
			}
			
			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				if (selectedBooster != null) {
					float dx = selectedBooster.getItemImage().getHeight() / 2f;
					float dy = selectedBooster.getItemImage().getWidth() / 2f;
					if (selectedBooster == hammerBooster) {
						dy = 5;
						dx = 10;
					}
					Vector2 v = selectedBooster.localToStageCoordinates(new Vector2(dy, dx));
					selectedBooster.getItemImage().setPosition(x - v.x + playGroup.getX(), y - v.y + playGroup.getY());
				}
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				if (selectedBooster != null) {
					// A drop while the board is not waiting, for example during a cascade, is
					// cancelled and the count is left untouched.
					if (!gameBoard.isWaiting()) {
						selectedBooster.refresh();
						selectedBooster = null;
						return;
					}
					// The touch goes from playGroup space to stage space by adding playGroup's
					// offset, and then into gameBoard's own space. The board's own position
					// changes as the view scrolls.
					final Vector2 tmp = gameBoard.stageToLocalCoordinates(new Vector2(playGroup.getX() + x, playGroup.getY() + y));
					final GridPoint p = gameBoard.screenToCell(tmp.x, tmp.y);
					Actor a = null;
					// Board coordinates must be strictly positive, and the grid point inside
					// board.width by board.height, before a cell actor is fetched. A drop outside
					// the board falls through to the cancel branch at the end.
					if (tmp.x > 0 && tmp.y > 0 && p.row >= 0 && p.col >= 0 && p.row < board.width && p.col < board.height) {
						a = gameBoard.getActorAt(p.row, p.col, true);
					}
					// The drop counts only when the point is in the board matrix and a cell actor
					// was found. A drop in the margin, where a stays null, goes to the cancel
					// branch.
					if (board.isInMatrix(p.row, p.col) && a != null) {
						final Cell c = board.getCell(p.row, p.col);
						// A drop is rejected for harvest on an occupied non-fruit cell, for hammer
						// on a blocked cell, or, during the booster tutorial, for any cell outside
						// the first tutorial area. The booster is handed back with refresh() and no
						// count is stored.
						if (
							(selectedBooster == harvestBooster && c.blocked && !Cell.isMatchable(c.getType())) ||
							(selectedBooster == hammerBooster && c.blocked) ||
							(board.goal.helpLocked && !board.goal.helpHints.get(0).containsPoint(p))
						) {
							selectedBooster.refresh();
							selectedBooster = null;
							onBoosterUsed();
							return;
						}
						// Using a booster starts the clock on a timed level that has not started
						// yet.
						if (isTimed && !timerRunning) {
							timerRunning = true;
						}
						if (selectedBooster != null)
							selectedBooster.consume(true);
						if (selectedBooster == hammerBooster) {
							// Steps are 60 units. The row index runs along the first axis and the
							// column index is flipped on the second. With board.height 9, row 2 and
							// col 0, the point is (150, 480).
							Vector2 tmp1 = gameBoard.localToStageCoordinates(new Vector2((p.row + 0.5f) * 60.0f, (board.height - 1 - p.col) * 60.0f));
							// Each branch stores getCount() under the key refreshBoosterCounts and
							// showBuyBooster read, taken after consume(true) above has run.
							// preferences.save() is called once, after the chain.
							FruitCartoonGame.preferences.putInt("Hammer", selectedBooster.getCount());
							// The shovel animation is added to the stage at the cell's stage
							// position, so it draws above playGroup.
							AnimatedActor shovel = new AnimatedActor("sprite/shovel.xml", TextureAtlases.dialogScreenAtlas);
							shovel.setPosition(tmp1.x, tmp1.y);
							shovel.playOnce();
							PlayScreen.this.addActor(shovel);
							// The hammer's effect waits 0.35 seconds so that the shovel animation
							// plays first. p is final so that the delayed Runnable can capture it.
							PlayScreen.this.addAction(Actions.sequence(Actions.delay(0.35f), Actions.run(new Runnable() {
								@Override
								public void run() {
									gameBoard.useBooster(p, Cell.SpecialType.Hammer);
								}
							})));
						} else if (selectedBooster == bombBooster) {
							FruitCartoonGame.preferences.putInt("Boom", selectedBooster.getCount());
							gameBoard.useBooster(p, Cell.SpecialType.Boom);
						} else if (selectedBooster == thunderBooster) {
							FruitCartoonGame.preferences.putInt("Thunder", selectedBooster.getCount());
							gameBoard.useBooster(p, Cell.SpecialType.ThunderH);
						} else if (selectedBooster == harvestBooster) {
							FruitCartoonGame.preferences.putInt("Color", selectedBooster.getCount());
							gameBoard.useBooster(p, Cell.SpecialType.Special);
						} else if (selectedBooster == superThunderBooster) {
							FruitCartoonGame.preferences.putInt("ThunderV", selectedBooster.getCount());
							gameBoard.useBooster(p, Cell.SpecialType.ThunderV);
						} else if (selectedBooster == novaBooster) {
							FruitCartoonGame.preferences.putInt("Nova", selectedBooster.getCount());
							gameBoard.useBooster(p, Cell.SpecialType.Nova);
						}
						FruitCartoonGame.preferences.save();
						selectedBooster = null;
						onBoosterUsed();
					} else {
						selectedBooster.refresh();
						selectedBooster = null;
						onBoosterUsed();
					}
				}
			}
		});
	}
	
	/**
	 * Lays out the HUD in playGroup. Vertical positions shift with getHeight() - 960, so taller
	 * screens spread the HUD out. The booster bar is built last, and the pause and shop buttons
	 * are then raised above it.
	 */
	protected void createHud() {
		targetBg = new RegionActor(TextureAtlases.playScreenAtlas.findRegion("bg_target"));
		targetBg.setSize(70, 47);
		// targetBg is shown on worm levels and hidden on dragon levels by showWorm and showDragon.
		targetBg.setPosition(560, 567 + (getHeight() - 960) / 2);
		playGroup.addActor(targetBg);

		// offset is half the height above 960. A stage height of 1060 gives 50.
		float offset = (getHeight() - 960) / 2;
		moveBg = new RegionImage(TextureAtlases.playScreenAtlas.findRegion("move_bg"));
		moveBg.setSize(moveBg.getWidth() * 0.8f, moveBg.getHeight() * 0.8f);
		moveBg.setPosition(-24, offset + 600);
		playGroup.addActor(moveBg);
		Group moveGroup = new Group();
		
		moveIcon = new RegionImage(TextureAtlases.playScreenAtlas.findRegion("move"));
		moveIcon.setOrigin(Align.center);
		moveIcon.setScale(0.55f);
		moveIcon.addAction(Actions.alpha(0.8f));
		moveIcon.setPosition(13, -2);
		// The icon group is placed 20 below the top of the scaled moveBg, less the icon's height.
		moveGroup.setPosition(8, moveBg.getY() + moveBg.getHeight() - moveIcon.getHeight() - 20);
		moveGroup.addActor(moveIcon);
		playGroup.addActor(moveGroup);
		float y = moveGroup.getY();

		// The label shows the moves left on move-limited levels and whole seconds on timed ones.
		// resetHud and updateTimeLabel choose which.
		movesLabel = new TypewriterLabel("0", FontManager.getInstance().getFont("score_move"));
		movesLabel.setWidth(moveBg.getWidth());
		movesLabel.setFontScaleX(0.7f);
		movesLabel.setAlignment(Align.center);
		// The label is wrapped in a transformable Container with a centred origin. This is why
		// every pulse scales movesLabel.getParent() rather than the label, and why the pulse grows
		// around its centre.
		Container moveCon = new Container(movesLabel);
		moveCon.setSize(movesLabel.getWidth(), movesLabel.getHeight());
		moveCon.setTransform(true);
		moveCon.setOrigin(Align.center);
		playGroup.addActor(moveCon);
		moveCon.setPosition(moveBg.getX() + 22, y + (moveIcon.getHeight() - movesLabel.getHeight()) - 26);
		
		float startSetTop = getHeight() - 102;
		RegionActor levelBg = new RegionActor(TextureAtlases.playScreenAtlas.findRegion("bg_score"));
		levelBg.setSize(levelBg.getWidth() * 0.85f, levelBg.getHeight() * 0.85f);
		levelBg.setPosition(0, startSetTop - levelBg.getHeight());
		playGroup.addActor(levelBg);
		
		levelText = new RegionActor(TextureAtlases.playScreenAtlas.findRegion("txt_level"));
		levelText.setSize(levelText.getWidth() * 0.85f, levelText.getHeight() * 0.85f);
		levelText.setPosition(22, levelBg.getY() + 45);
		// In mode 0 the "level" caption is hidden, and resetHud also blanks the level number.
		levelText.setVisible(GameData.currentMode != 0);
		playGroup.addActor(levelText);
		
		levelLabel = new TypewriterLabel("", FontManager.getInstance().getFont("play_level"));
		levelLabel.setWidth(40);
		levelLabel.setHeight(22);
		levelLabel.setAlignment(Align.center);
		levelLabel.setPosition(levelText.getX(), levelText.getY() - levelText.getHeight() - 8);
		levelLabel.setFontScaleX(0.8f);
		playGroup.addActor(levelLabel);
		
		scoreLabel = new TypewriterLabel("0", FontManager.getInstance().getFont("play_score"));
		scoreLabel.setWidth(98);
		scoreLabel.setHeight(20);
		scoreLabel.setAlignment(Align.center);
		scoreLabel.setPosition(levelText.getX() + 50, levelBg.getY() + 20);
		playGroup.addActor(scoreLabel);
		
		RegionActor score = new RegionActor(TextureAtlases.playScreenAtlas.findRegion("txt_score"));
		score.setSize(score.getWidth() * 0.85f, score.getHeight() * 0.85f);
		score.setPosition(scoreLabel.getX() + 15, scoreLabel.getY() + scoreLabel.getHeight());
		playGroup.addActor(score);
		
		float y1 = levelBg.getY();
		scoreBg = new RegionActor(TextureAtlases.playScreenAtlas.findRegion("score_process_bg"));
		scoreBg.setSize(scoreBg.getWidth() * 0.85f, 0.85f * scoreBg.getHeight());
		scoreBg.setPosition(15, y1 - scoreBg.getHeight() + 5);
		playGroup.addActor(scoreBg);
		
		// act() sets the fill every frame from displayedScore.
		scoreProgress = new GaugeView(new TextureRegion(TextureAtlases.playScreenAtlas.findRegion("score_process_active")));
		scoreProgress.setSize(scoreBg.getWidth(), scoreBg.getHeight());
		scoreProgress.setPercent(0f);
		scoreProgress.setPosition(scoreBg.getX(), scoreBg.getY() - 2);
		playGroup.addActor(scoreProgress);
		
		// The x positions set here are temporary. resetHud moves all three stars to their score
		// thresholds, and starIcon2 and starIcon3 get no x until it runs.
		starIcon1 = new RegionImage(TextureAtlases.playScreenAtlas.findRegion("start1_active"));
		starIcon1.setX(scoreBg.getX() + scoreBg.getWidth() / 3);
		starIcon1.setY(scoreBg.getY() + 3);
		playGroup.addActor(starIcon1);
		
		starIcon2 = new RegionImage(TextureAtlases.playScreenAtlas.findRegion("start1_grey"));
		starIcon2.setY(starIcon1.getY());
		playGroup.addActor(starIcon2);
		
		starIcon3 = new RegionImage(TextureAtlases.playScreenAtlas.findRegion("start1_grey"));
		starIcon3.setY(starIcon1.getY());
		playGroup.addActor(starIcon3);

		pauseButton = new BoosterButton(TextureAtlases.playScreenAtlas.findRegion("btn_pause"));
		pauseButton.setPosition(570, getHeight() - 100 - pauseButton.getHeight() - 2);

		playGroup.addActor(pauseButton);
		// pause() acts only in the Wait state, so clicks during dialogs or transitions do nothing.
		pauseButton.setClickAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				pause();
			}
		}));
		
		// The shop button sits directly left of pause, and addCoin flies coins toward it.
		shopButton = new BoosterButton(TextureAtlases.playScreenAtlas.findRegion("btn_shop"));
		shopButton.setPosition(pauseButton.getX() - shopButton.getWidth(), pauseButton.getY());

		playGroup.addActor(shopButton);
		shopButton.setClickAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				openShop();
			}
		}));
		// The bar is added after the buttons, so both buttons are brought back to the front.
		createBoosterBar();
		pauseButton.toFront();
		shopButton.toFront();
	}
	/**
	 * Chooses particle emitters by whether play_bg1 is loaded: one fall3 emitter, or fall2 on the
	 * left and fall1 on the right. onLoad tests play_bg2 instead, so the two choices are made on
	 * different assets.
	 */
	private void createBackgroundEffects() {
		if (FruitCartoonGame.assetManager.isLoaded("backgrounds/play_bg1.jpg")) {
			ParticleActor p = new ParticleActor("effects/fall3.xml", TextureAtlases.playScreenAtlas);
			p.setPosition(150, getHeight() - 20);
	        addActor(p);
	        p.start();
		} else {
	        ParticleActor p = new ParticleActor("effects/fall2.xml", TextureAtlases.playScreenAtlas);
	        p.setPosition(20, getHeight() - 20);
	        addActor(p);
	        p.start();
	        p = new ParticleActor("effects/fall1.xml", TextureAtlases.playScreenAtlas);
	        p.setPosition(getWidth() - 150, getHeight() - 20);
	        addActor(p);
	        p.start();
		}
	}
	
	/**
	 * Six boosters at scale 1.2 are spaced 104 apart from x 33: hammer at 33, thunder at 137,
	 * super thunder at 241, bomb at 345, nova at 449 and harvest at 553. The bar order differs
	 * from the hit-test order in touchDown. The group sits at y -101 in playGroup, which is about
	 * the stage's bottom edge.
	 */
	protected void createBoosterBar() {
		boosterGroup = new Group();
		boosterGroup.setSize(640, 90);
		boosterGroup.setPosition(0, -101);
		hammerBooster = new ItemCounterActor(TextureAtlases.dialogScreenAtlas.findRegion("collect_fruit"), 1.2f);
		hammerBooster.setPosition(33, 18);
		hammerBooster.setImageName("collect_fruit");
		boosterGroup.addActor(hammerBooster);
		// Each icon background sits 25 below the booster, at y 18 - 25 = -7.
		float y = hammerBooster.getY() - 25;
		addBoosterIconBackground(boosterGroup, hammerBooster, y);
		thunderBooster = new ItemCounterActor(TextureAtlases.dialogScreenAtlas.findRegion("thunder"), 1.2f);
		thunderBooster.setPosition(hammerBooster.getX() + 104, 18);
		thunderBooster.setImageName("thunder");
		boosterGroup.addActor(thunderBooster);
		addBoosterIconBackground(boosterGroup, thunderBooster, y);
		superThunderBooster = new ItemCounterActor(TextureAtlases.dialogScreenAtlas.findRegion("super_thunder"), 1.2f);
		superThunderBooster.setPosition(thunderBooster.getX() + 104, 18);
		superThunderBooster.setImageName("super_thunder");
		boosterGroup.addActor(superThunderBooster);
		addBoosterIconBackground(boosterGroup, superThunderBooster, y);
		bombBooster = new ItemCounterActor(TextureAtlases.dialogScreenAtlas.findRegion("bomb"), 1.2f);
		bombBooster.setPosition(superThunderBooster.getX() + 104, 18);
		bombBooster.setImageName("bomb");
		boosterGroup.addActor(bombBooster);
		addBoosterIconBackground(boosterGroup, bombBooster, y);
		novaBooster = new ItemCounterActor(TextureAtlases.dialogScreenAtlas.findRegion("super_nova"), 1.2f);
		novaBooster.setPosition(bombBooster.getX() + 104, 18);
		novaBooster.setImageName("super_nova");
		boosterGroup.addActor(novaBooster);
		addBoosterIconBackground(boosterGroup, novaBooster, y);
		harvestBooster = new ItemCounterActor(TextureAtlases.dialogScreenAtlas.findRegion("harvest"), 1.2f);
		harvestBooster.setPosition(104 + novaBooster.getX(), 18);
		harvestBooster.setImageName("harvest");
		boosterGroup.addActor(harvestBooster);
		addBoosterIconBackground(boosterGroup, harvestBooster, y);
		playGroup.addActor(boosterGroup);
	}
	
	/**
	 * Inserting at index 0 draws the background under the booster's other children. It is centred
	 * horizontally on the booster.
	 */
	private void addBoosterIconBackground(Group group, ItemCounterActor item, float y) {
		RegionImage i = new RegionImage(TextureAtlases.playScreenAtlas.findRegion("bg_booster_icon"));
		i.setPosition((item.getWidth() - i.getWidth()) / 2, y);
		item.addActorAt(0, i);
	}
	
	private void onBoosterUsed() {
	}
	
	/**
	 * Once the win dialog state is set this does nothing. State None lets act() keep updating the
	 * stage under the level-complete dialog.
	 */
	private void showLevelComplete() {
		if (state != PageState.WinDlg) {
			state = PageState.None;
			LevelCompleteDialog dialog = new LevelCompleteDialog(this);
			// When the level-complete dialog signals its action, the win dialog follows.
			dialog.setListener(new ActionCallback() {
				@Override
				public void onAction() {
					showWinDialog();
				}
			});
			addActor(dialog);
		}
	}

	/**
	 * Setting WinDlg makes act() feed only the win dialog. The worm, the flying effects and the
	 * clock are cleared so that nothing keeps moving behind it.
	 */
	protected void showWinDialog() {
		state = PageState.WinDlg;
		if (wormSprite != null) {
			wormSprite.remove();
		}
		effectGroup.clearChildren();
		timerRunning = false;
		winDialog = new WinDialog(this);
		winDialog.setListener(new ActionCallback() {
			@Override
			public void onAction() {
				// Clearing the field lets act() fall back to super.act even though state stays
				// WinDlg.
				winDialog = null;
			}
		});
		addActor(winDialog);
		SoundManager.getInstance().applyMusicState(SoundManager.MusicState.Play, false);
	}

	/**
	 * The game-over dialog takes the frame the same way as the win dialog. The music call matches
	 * the win and pause paths.
	 */
	protected void showGameOver() {
		state = PageState.GameOver;
		timerRunning = false;
		gameOverDialog = new GameOverDialog(this);
		gameOverDialog.setListener(new ActionCallback() {
			@Override
			public void onAction() {
				gameOverDialog = null;
			}
		});
		addActor(gameOverDialog);
		SoundManager.getInstance().applyMusicState(SoundManager.MusicState.Play, false);
	}
	
	/**
	 * Only the Wait state can be paused; onBack() and onPause() both route here.
	 */
	public void pause() {
		if (state == PageState.Wait) {
			SoundManager.getInstance().applyMusicState(SoundManager.MusicState.Play, false);
			pauseDialog = new PauseDialog(this);
			// On close the field is cleared, so act() resumes the stage even while state is still
			// Pause. resume() is what sets Wait again.
			pauseDialog.setListener(new ActionCallback() {
				@Override
				public void onAction() {
					pauseDialog = null;
				}
			});
			addActor(pauseDialog);
			state = PageState.Pause;
		}
	}
	
	/**
	 * Restores the Wait state, which allows pause, the mission dialog and the clock again. It also
	 * passes true to the music state, where pause passed false.
	 */
	public void resume() {
		state = PageState.Wait;
		SoundManager.getInstance().applyMusicState(SoundManager.MusicState.Play, true);
	}
	
	/**
	 * Opens only from Wait. startLevel calls it last, after resetState has set Wait. Mission is
	 * not one of the states act() routes to a dialog, so the stage keeps acting under this dialog.
	 */
	public void showMissionDialog() {
		if (state == PageState.Wait) {
			state = PageState.Mission;
			missionDialog = new MissionRewardScreen(this);
			missionDialog.setListener(new ActionCallback() {
				@Override
				public void onAction() {
					missionDialog = null;
				}
			});
			addActor(missionDialog);
		}
	}
	
	/**
	 * Sets Wait, brings in the dragon or the worm for the level type, and builds the babes and
	 * their targets for the current mission.
	 */
	public void startMission() {
		state = PageState.Wait;
		gameBoard.getX();
		if (!isWormLevel) {
			showDragon();
		} else {
			showWorm();
		}
		setupTargets();
	}

	/**
	 * Stops the clock and remembers the state. On a timed level the clock stays stopped until a
	 * matching move or a booster drop sets timerRunning again.
	 */
	public void openShop() {
		timerRunning = false;
		previousState = state;
		state = PageState.Shop;
		shopDialog = new ShopScreen(this);
		shopDialog.setListener(new ActionCallback() {
			@Override
			public void onAction() {
				// The Wait assignment is overwritten two lines later, so the state from before the
				// shop opened is what remains. The counts are then reloaded, because the shop may
				// have changed the stored values.
				state = PageState.Wait;
				shopDialog = null;
				state = previousState;
				refreshBoosterCounts();
			}
		});
		addActor(shopDialog);
	}
	
	/**
	 * caption doubles as the preferences key for the count. Both callbacks reload the count from
	 * it, and only the close listener restores previousState. Any buy dialog already open is
	 * removed first, so only one exists.
	 */
	public void showBuyBooster(final String name, final String caption,
                  final ItemCounterActor booster) {
		previousState = state;
		state = PageState.BuyBooster;
		if (buyBoosterDialog != null) {
			buyBoosterDialog.remove();
			buyBoosterDialog = null;
		}
		buyBoosterDialog = new BoosterShopDialog(name, caption, new ActionCallback() {
			@Override
			public void onAction() {
				booster.setCount(FruitCartoonGame.preferences.getInt(caption));
			}
		});
		buyBoosterDialog.setListener(new ActionCallback() {
			@Override
			public void onAction() {
				booster.setCount(FruitCartoonGame.preferences.getInt(caption));
				buyBoosterDialog = null;
				state = previousState;
			}
		});
		addActor(buyBoosterDialog);
	}
	
	/**
	 * Resumes play, reloads the booster counts from preferences and may offer the shop hint at
	 * once.
	 */
	public void resumeWithBoosters() {
		resume();
		refreshBoosterCounts();
		showShopHelp(0);
	}
	
	/**
	 * The hint shows at most once: it needs at least 10 coins, HelpShop unset and a launch_count
	 * of at least 3. HelpShop is saved when the popup is built, so a delayed popup that never
	 * appears is still not offered again. time is a delay in seconds, and 8 comes from
	 * showShopHelpDelayed.
	 */
	private void showShopHelp(int time) {
		MissionPopup popup = null;
		if (FruitCartoonGame.preferences.getInt("Coin", 0) >= 10
				&& !FruitCartoonGame.preferences.getBoolean("HelpShop", false)
			&& FruitCartoonGame.preferences.getInt("launch_count", 0) >= 3) {
			popup = new MissionPopup(this, 4, LocalizedStrings.getInstance().get("shop_help"),
					5 + shopButton.getX(),
					shopButton.getY(), 3, shopButton);
			popup.hideBaby();
			FruitCartoonGame.preferences.putBoolean("HelpShop", true);
			FruitCartoonGame.preferences.save();
		}
		if (popup != null) {
			popup.closable = true;
			popup.skipBanner();
			final MissionPopup pp = popup;
			playGroup.addAction(Actions.sequence(Actions.delay(time), Actions.run(new Runnable() {
				@Override
				public void run() {
					playGroup.addActor(pp);
				}
			})));
		}
	}
	
	/**
	 * remaining is not a move count but what remains of the mission target, which is passed to
	 * OutOfMoveDialog. ClearBlockerSpecial uses the live blocker count and CollectType sums every
	 * type. ClearAll sums only the sub-targets that are set: 7 of 10 chains and 4 of 4 ice gives
	 * 3.
	 */
	private void askExtraMoves() {
		int remaining = 0;
		// AskExtraMove makes act() feed only this dialog until a callback clears extraMoveDialog.
		state = PageState.AskExtraMove;
		Level.MissionType type = board.goal.missionType;
		if (type == Level.MissionType.Kill) {
			remaining = board.goal.killMonster - board.goal.killMonsterProgress;
		} else if (type == Level.MissionType.SuperChain) {
			remaining = board.goal.superChain - board.goal.superChainProgress;
		} else if (type == Level.MissionType.ClearChain) {
			remaining = board.goal.clearChain - board.goal.chainProgress;
		} else if (type == Level.MissionType.ClearIce) {
			remaining = board.goal.clearIce - board.goal.iceProgress;
		} else if (type == Level.MissionType.FindKey) {
			remaining = board.goal.findKey - board.goal.findKeyProgress;
		} else if (type == Level.MissionType.ClearBlockerSpecial) {
			remaining = board.goal.clearBlockerSpecial;
		} else if (type == Level.MissionType.KillDragon) {
			remaining = board.goal.kill - board.goal.killProgress;
		} else if (type == Level.MissionType.Stretch) {
			remaining = board.goal.stretch - board.goal.stretchProgress;
		} else if (type == Level.MissionType.CollectPower) {
			remaining = board.goal.collectPower - board.goal.collectPowerProgress;
		} else if (type == Level.MissionType.FruitClimb) {
			remaining = board.goal.fruitClimb - board.goal.fruitClimbProgress;
		} else if (type == Level.MissionType.ClearBlocker) {
			remaining = board.goal.clearBlocker - board.goal.blockerProgress;
		} else if (type == Level.MissionType.CellType) {
			remaining = board.goal.cellType - board.goal.cellTypeProgress;
		} else if (type == Level.MissionType.CollectType) {
			remaining = 0;
			for (int i = 0; i < board.goal.collectTargets.size(); i++) {
				remaining += board.goal.collectTargets.get(i) - board.goal.collectProgress.get(i);
			}
		} else if (type == Level.MissionType.ClearAll) {
			if (board.goal.clearChain > 0) {
				remaining += (board.goal.clearChain - board.goal.chainProgress);
			}
			if (board.goal.clearIce > 0) {
				remaining += (board.goal.clearIce - board.goal.iceProgress);
			}
			if (board.goal.clearBlocker > 0) {
				remaining += (board.goal.clearBlocker - board.goal.blockerProgress);
			}
		}
		// Confirming adds 5 moves, pulses the counter, returns the board to waiting and calms the
		// babes. Cancelling runs the decline hook and opens game over 0.3 seconds later.
		extraMoveDialog = new OutOfMoveDialog(remaining, board.goal.missionType, new ConfirmCallback() {
			@Override
			public void onConfirm() {
				state = PageState.Wait;
				movesLeft += 5;
				movesLabel.setText("" + movesLeft);
				movesLabel.getParent().addAction(Actions.sequence(
						Actions.scaleTo(1.6f, 1.6f, 0.3f),
						Actions.scaleTo(1f, 1f, 0.1f)
						));
				gameBoard.resetToWait();
				for (BabeActor babe : babies) {
					if (babe.hasParent()) {
						babe.returnToNormal();
					}
				}
				extraMoveDialog = null;
			}

			@Override
			public void onCancelled() {
				state = PageState.Wait;
				onExtraMovesDeclined();
				playGroup.addAction(Actions.sequence(Actions.delay(0.3f), Actions.run(new Runnable() {
					@Override
					public void run() {
						showGameOver();
					}
				})));
				extraMoveDialog = null;
			}
		});
		addActor(extraMoveDialog);
	}
	protected void onTimerStarted() {
	}
	/**
	 * Only the total changes here; act() counts the display up to it.
	 */
	protected void addScore(float x, float y, int delta) {
		score += delta;
	}

	/**
	 * Only timed levels show time bonuses. The label truncates the value, so 2.7 shows as "+2s",
	 * but the full 2.7 is added to remainingTime when the label lands. Negative values carry
	 * their own minus sign.
	 */
	protected void addTimeBonus(float x, float y, final float v) {
		// levelState.time must be non-zero. The font, the prefix and the landing point at the
		// moves label are shared by positive and negative bonuses.
		if (levelState.time != 0) {
			String prefix = v < 0 ? "" : "+";
			BitmapFont font = FontManager.getInstance().getFont("fntMission");
			final TypewriterLabel l = new TypewriterLabel(prefix +  (int) v + "s", font);
			l.setFontScaleX(0.8f);
			l.setPosition(x, y);
			playGroup.addActor(l);
			// The label drops toward the moves counter. The seconds are added only when it lands,
			// so the clock gains nothing during the flight.
			UiEffects.dropInFrom(l, movesLabel.getX(), movesLabel.getY() - 30, Actions.run(new Runnable() {
				@Override
				public void run() {
					l.remove();
					remainingTime += v;
				}
			}));
		}
	}

	/**
	 * Only Kill missions count these. "worm" is the key setupTargets registers for Kill, so the
	 * flight lands on that babe.
	 */
	protected void onMonsterKilled(CellView2 cell, Cell.CellType type) {
		if (board.goal.missionType == Level.MissionType.Kill) {
			board.goal.killMonsterProgress++;
			updateTarget(cell, "worm", board.goal.killMonster - board.goal.killMonsterProgress, false);
		}
	}
	public void onSuperChainBroken(CellView2 cell) {
		if (board.goal.missionType == Level.MissionType.SuperChain) {
			board.goal.superChainProgress++;
			// The call passes a null actor, so updateTarget updates the label at once without a
			// flying icon.
			updateTarget(null, "super_chain", board.goal.superChain - board.goal.superChainProgress, false);
		}
	}
	public void onIceCleared(CellView2 cell) {
		// Ice counts on ClearIce and ClearAll. "ice2" matches the key setupTargets uses for ice in
		// both mission types.
		if (board.goal.missionType == Level.MissionType.ClearIce || board.goal.missionType == Level.MissionType.ClearAll) {
			board.goal.iceProgress++;
			updateTarget(cell, "ice2", board.goal.clearIce - board.goal.iceProgress, false);
		}
	}
	/**
	 * The rescue counters fire once, when findKeyProgress reaches findKey exactly.
	 */
	public void onKeyFound(Actor a) {
		if (board.goal.missionType == Level.MissionType.FindKey) {
			board.goal.findKeyProgress++;
			if (board.goal.findKey == board.goal.findKeyProgress) {
				ScreenManager.getInstance().getGame().countFruitBabiesRescued();
				FruitCartoonGame.preferences.putInt("EventRescueFruitDragon", FruitCartoonGame.preferences.getInt("EventRescueFruitDragon", 0) + 1);
				FruitCartoonGame.preferences.save();
			}
			updateTarget(a, "key", board.goal.findKey - board.goal.findKeyProgress, false);
			// The key counter and the sound run for every key, not only the last.
			ScreenManager.getInstance().getGame().countKeyFound();
			SoundManager.getInstance().playSound(SoundManager.SoundType.BreakSuperChain);
		}
	}
	/**
	 * Special blockers can appear during play, so the remaining count can rise. The label shows
	 * clearBlockerSpecial itself rather than a target minus a count.
	 */
	public void onSpecialBlockerAdded() {
		if (board.goal.missionType == Level.MissionType.ClearBlockerSpecial) {
			board.goal.clearBlockerSpecial++;
			int index = 0;
			final int size = targetKeys.size();
			for (index = 0; index < size; index++) {
				if (targetKeys.get(index).equals("blocker_special"))
					break;
			}
			// Without a "blocker_special" entry, the update goes to the first target.
			if (index >= size) {
				index = 0;
			}
			targetLabels.get(index).setText("" + board.goal.clearBlockerSpecial);
			targetLabels.get(index).getParent().addAction(Actions.sequence(
					Actions.scaleTo(1.5f, 1.5f, 0.3f),
					Actions.scaleTo(1f, 1f)
					));
		}
	}
	/**
	 * The label shows clearBlockerSpecial directly. It is the live remaining count, which
	 * onSpecialBlockerAdded can raise.
	 */
	public void onSpecialBlockerCleared(CellView2 cell) {
		if (board.goal.missionType == Level.MissionType.ClearBlockerSpecial) {
			board.goal.clearBlockerSpecial--;
			updateTarget(cell, "blocker_special", board.goal.clearBlockerSpecial, false);
		}
	}
	public void onStretch() {
		if (board.goal.missionType == Level.MissionType.Stretch) {
			board.goal.stretchProgress++;
			// setupTargets registers Stretch as "stretch", so this lookup falls back to index 0,
			// the only Stretch target. The actor is null, so the label changes at once.
			updateTarget(null, "blocker_special", board.goal.stretch - board.goal.stretchProgress, false);
		}
	}
	/**
	 * Stops user moves and marks the view advance. Repeated calls while it is pending do nothing,
	 * and the board move itself happens in advanceView.
	 */
	public void requestViewAdvance() {
		if (!turnAdvancePending) {
			gameBoard.stopUserMove();
			turnAdvancePending = true;
		}
	}
	public void onMoveFinished() {
		// selected is raised only by matching moves on move-limited levels, in onMoveMade, and
		// resetState zeroes it.
		if (levelState.selected > 0) {
			for (int i = 0; i < babies.size(); i++) {
				// This runs only after at least one matching move this level. For each babe still
				// hasParent(), three calls in a row without progress on its target trigger
				// makeBored() and restart the count; other calls without progress use shake().
				// Progress resets the count, and the flag is cleared for the next call.
				if (babies.get(i).hasParent()) {
					if (!collectedFlags.get(i)) {
						hitCounts.set(i, hitCounts.get(i) + 1);
						if (hitCounts.get(i) == 3) {
							babies.get(i).makeBored();
							hitCounts.set(i, 0);
						} else {
							babies.get(i).shake();
						}
					} else {
						hitCounts.set(i, 0);
					}
					collectedFlags.set(i, false);
				}
			}
		}
		// The five-moves warning fires when movesLeft is exactly 5 and the final mission is not
		// already complete. Mission3 levels speak through the first babe still hasParent(); other
		// levels speak through the worm or the dragon.
		if (movesLeft == 5 && !turnHadMatch) {
			if (board.level.comboMission == Level.ComboMission.Mission3) {
				if (babies.size() > 0) {
					for (BabeActor a : babies) {
						if (a.hasParent()) {
							a.makeBored();
							a.say(LocalizedStrings.getInstance().get("5_move_remain"));
							break;
						}
					}
				}
			} else {
				if (isWormLevel) {
					wormSprite.speak(LocalizedStrings.getInstance().get("5_move_remain_monster"));
					SoundManager.getInstance().playSound(SoundManager.SoundType.WormSmile);
				} else {
					dragonSprite.resetTimer();
					dragonSprite.returnToIdle();
					dragonSprite.say(LocalizedStrings.getInstance().get("5_move_remain_monster"));
					SoundManager.getInstance().playSound(SoundManager.SoundType.DragonSmile);
				}
				if (babies.size() > 0) {
					for (BabeActor a : babies) {
						if (a.hasParent()) {
							a.makeBored();
							break;
						}
					}
				}
			}
		}
	}
	/**
	 * Only CellType and CollectPower missions grow babes. Scale is 0.7 plus the growth range times
	 * progress. CellType's range is 0.5, so 4 of 8 waters gives 0.7 + 0.25 = 0.95 and a full
	 * target gives 1.2. CollectPower's range is 0.3 and its full size is 1.0.
	 */
	private void updateBabyGrowth() {
		Level.MissionType m = levelState.current().missionType;
		boolean water = false;
		if (m == Level.MissionType.CellType || m == Level.MissionType.CollectPower) {
			water = true;
		}
		if (water) {
			float value = 0.5f;
			if (m == Level.MissionType.CollectPower) {
				value = 0.3f;
			}
			for (int i = 0; i < babies.size(); i++) {
				float ratio = 0;
				if (m == Level.MissionType.CollectType) {
					ratio = levelState.current().collectProgress.get(i) * 1f / levelState.current().collectTargets.get(i);
				} else if (m == Level.MissionType.CellType) {
					 ratio = levelState.current().cellTypeProgress * 1f / levelState.current().cellType;
				} else {
					ratio = levelState.current().collectPowerProgress * 1f / levelState.current().collectPower;
				}
				babies.get(i).applyScale(0.7f + value * ratio);
			}
		}
	}
	/**
	 * After time seconds the worm returns to normal. On dragon levels nothing happens.
	 */
	public void wormIdleAfter(float time) {
		if (isWormLevel) {
			wormSprite.addAction(Actions.sequence(Actions.delay(time), Actions.run(new Runnable() {
				@Override
				public void run() {
					wormSprite.setNormal();
				}
			})));
		}
	}
	/**
	 * On worm levels the worm turns happy, the magic is thrown 0.5 seconds later with its own 0.1
	 * delay, and the worm turns normal 0.5 seconds after that. The dragon throws at once. callback
	 * runs when the magic lands, and the phrase index runs from 0 to 2 inclusive.
	 */
	public void monsterThrowObstacle(final float x, final float y, final ActionCallback callback) {
		if (isWormLevel) {
			wormSprite.setHappy();
			wormSprite.addAction(Actions.sequence(
					Actions.delay(0.5f),
					Actions.run(new Runnable() {
				@Override
				public void run() {
					throwMagic(x, y, 0.1f, callback);
				}
			}),
			Actions.delay(0.5f),
			Actions.run(new Runnable() {
				@Override
				public void run() {
					wormSprite.setNormal();
				}
			})
			));
			wormSprite.speak(LocalizedStrings.getInstance().get("through_obstacle" + MathUtils.random(0, 2)));
			SoundManager.getInstance().playSound(SoundManager.SoundType.WormSmile);
		} else {
			dragonSprite.resetTimer();
			dragonSprite.returnToIdle();
			throwMagic(x, y, 0.1f, callback);
			dragonSprite.say(LocalizedStrings.getInstance().get("through_obstacle" + MathUtils.random(0, 2)));
			SoundManager.getInstance().playSound(SoundManager.SoundType.DragonSmile);
		}
	}
	/**
	 * The delay rides on the first babe's actions, and the hint itself speaks through the first
	 * babe still attached.
	 */
	public void showMissionHintAfter(float time) {
		if (babies.size() > 0) {
			babies.get(0).addAction(Actions.sequence(Actions.delay(time), Actions.run(new Runnable() {
				@Override
				public void run() {
					showMissionHint();
				}
			})));
		}
	}
	protected void onWaterCollected(Actor a) {
		if (board.goal.missionType == Level.MissionType.CellType) {
			board.goal.cellTypeProgress++;
			updateTarget(a, "water", board.goal.cellType - board.goal.cellTypeProgress, false);
			// The water event counter rises for every water collected on a CellType mission,
			// including those after the goal is met.
			FruitCartoonGame.preferences.putInt("EventFeedByWater", FruitCartoonGame.preferences.getInt("EventFeedByWater", 0) + 1);
			FruitCartoonGame.preferences.save();
			if (board.goal.cellType == board.goal.cellTypeProgress) {
				ScreenManager.getInstance().getGame().countFruitBabyGrown();
			}
		}
	}
	private void updateTarget(Actor a, final String name, final int count, boolean highlight) {
		// Completing the last mission does three things. It calls the monster's setSad() or
		// flyAway(), except on Mission3 worm and Mission6 dragon levels. It sets turnHadMatch,
		// which suppresses the five-moves warning. It calls gameBoard.resumeUserMove() when no
		// moves are left.
		if (board.isGoalReached()) {
			gameBoard.stopUserMove();
			if (!levelState.hasNext()) {
				if (isWormLevel) {
					if (levelState.comboMission != Level.ComboMission.Mission3)
						wormSprite.setSad();
				} else {
					if (levelState.comboMission != Level.ComboMission.Mission6)
						dragonSprite.flyAway();
				}
				turnHadMatch = true;
				if (movesLeft == 0) {
					gameBoard.resumeUserMove();
				}
			}
		}
		// An unknown key, for example the "" keys of FruitClimb, falls back to index 0.
		int index = 0;
		final int size = targetKeys.size();
		for (index = 0; index < size; index++) {
			if (targetKeys.get(index).equals(name))
				break;
		}
		if (index >= size) {
			index = 0;
		}
		// This marks the target as progressed this turn, so onMoveFinished resets that babe's
		// boredom count instead of raising it.
		collectedFlags.set(index, true);
		if (a == null) {
			// Bullets update the label themselves once their own flight lands in onBulletFired. A
			// null actor with "bullet" therefore only marks progress and checks the goal.
			if (!name.equals("bullet")) {
				targetLabels.get(index).setText("" + count);
				targetLabels.get(index).getParent().addAction(Actions.sequence(
						Actions.scaleTo(1.5f, 1.5f, 0.3f),
						Actions.scaleTo(1, 1)
						));
				BabeActor babe = babies.get(index);
				if (count <= 0) {
					babe.leave();
					babe.playFinish();
				} else {
					babe.laugh();
				}
			}
			return;
		}
		// A copy of the collected item flies from the cell to the babe's food icon. Worms use a
		// monster cell view, and other names are looked up in the icon atlas by key.
		final Group fly = new Group();
		Actor ico = null;
		if (name.equals("worm")) {
			ico = new CellView2(new Cell(Cell.CellType.monster), false);
		} else {
			ico = new RegionImage(TextureAtlases.mainIconAtlas.findRegion(name), a.getWidth(), a.getHeight());
		}
		// The highlight comes from onFruitCollected's special flag. It adds a pulsing green point
		// behind the icon.
		if (highlight) {
			final RegionImage point = new RegionImage(TextureAtlases.mainIconEffectAtlas.findRegion("point"));
			point.setColor(0, 1, 0, 1);
			point.setPosition((ico.getWidth() - point.getWidth()) / 2, (ico.getHeight() - point.getHeight()) / 2);
			point.setScale(1.85f);
			point.addAction(Actions.forever(Actions.sequence(
				Actions.scaleTo(1.75f, 1.75f, 0.15f),
				Actions.scaleTo(2, 2, 0.15f)
				)));
			fly.addActor(point);
		}
		fly.addActor(ico);
		fly.setSize(ico.getWidth(), ico.getHeight()); fly.setOrigin(Align.center);
		// The icon starts at the cell's stage corner. effectGroup lives in stage space, so no
		// further conversion is needed.
		Vector2 corner = a.localToStageCoordinates(new Vector2(0, 0));
		fly.setPosition(corner.x, corner.y);
		fly.setOrigin(Align.center);
		effectGroup.addActor(fly);
		Actor targetIcon = targetIcons.get(index);
		Vector2 target = targetIcon.localToStageCoordinates(new Vector2(0, 0));
		final int index1 = index;
		UiEffects.flyToward(fly, target.x, target.y, targetIcon.getWidth(), targetIcon.getHeight(), Actions.run(new Runnable() {
			@Override
			public void run() {
				fly.remove();
				// The index is checked again on landing, because setupTargets may have rebuilt the
				// lists for the next mission while the icon was in flight.
				if (index1 < targetLabels.size()) {
					int cur = Integer.parseInt(targetLabels.get(index1).getText().toString());
					// The label only goes down, so flights landing out of order cannot raise it.
					// If the label shows 3 and a flight carrying 4 lands, it stays at 3.
					if (cur >= count) {
						targetLabels.get(index1).setText("" + count);
						targetLabels.get(index1).getParent().addAction(Actions.sequence(
								Actions.scaleTo(1.5f, 1.5f, 0.3f),
								Actions.scaleTo(1, 1)
								));
					}
				}
				if (index1 < babies.size()) {
					final BabeActor babe = babies.get(index1);
					if (name.equals("water")) {
						babe.rain();
					} else if (name.equals("power")) {
						babe.usePotion();
					} else if (name.equals("key")) {
						babe.shakeCage();
					}
					// Water and power grow the babe through updateBabyGrowth once its
					// playEatAnimation callback fires, so they skip the laugh() reaction used for
					// other targets.
					boolean grows = false;
					if (name.equals("water") || name.equals("power")) {
						grows = true;
					}
					if (grows) {
						babe.playEatAnimation(new ActionCallback() {
							@Override
							public void onAction() {
								updateBabyGrowth();
							}
						});
					}
					if (count <= 0) {
						// A finished key target waits 0.6 after breakCage() before leave(); other
						// finished targets wait 0.1.
						float delay = 0.1f;
						if (name.equals("key")) {
							babe.breakCage();
							delay = 0.6f;
						}
						babe.addAction(Actions.sequence(Actions.delay(delay), Actions.run(new Runnable() {
							@Override
							public void run() {
								babe.leave();
							}
						})));
						babe.playFinish();
					} else {
						if (!grows) {
							babe.laugh();
						}
					}
				}
			}
		}));
	}
	/**
	 * Chains count on ClearChain and ClearAll, using the "chain3" key both branches of
	 * setupTargets register.
	 */
	protected void onChainCleared(CellView2 cell) {
		if (board.goal.missionType == Level.MissionType.ClearChain || board.goal.missionType == Level.MissionType.ClearAll) {
			board.goal.chainProgress++;
			updateTarget(cell, "chain3", board.goal.clearChain - board.goal.chainProgress, false);
		}
	}
	/**
	 * Power counts only on CollectPower. The babe reacts with usePotion and growth rather than a
	 * laugh.
	 */
	protected void onPowerCollected(CellView2 cell, Cell.CellType t) {
		if (board.goal.missionType == Level.MissionType.CollectPower) {
			board.goal.collectPowerProgress++;
			updateTarget(cell, "power", board.goal.collectPower - board.goal.collectPowerProgress, false);
		}
	}
	/**
	 * t must be one of collectTypes, or indexOf gives -1 and the get throws. A special fruit adds
	 * 2 and a plain one adds 1, capped at the target. With a target of 10 and progress 9, a
	 * special fruit gives 11, capped to 10, and passes 0. Progress and the event counter change
	 * only while below the target.
	 */
	protected void onFruitCollected(CellView2 cell, Cell.CellType t, boolean special) {
		if (board.goal.missionType == Level.MissionType.CollectType) {
			int index = board.goal.collectTypes.indexOf(t);
			int current = board.goal.collectProgress.get(index);
			int max = board.goal.collectTargets.get(index);
			if (current < max) {
				FruitCartoonGame.preferences.putInt("EventCollectFruit", FruitCartoonGame.preferences.getInt("EventCollectFruit", 0) + 1);
				FruitCartoonGame.preferences.save();
				if (special) {
					board.goal.collectProgress.set(index, board.goal.collectProgress.get(index) + 2);
				} else {
					board.goal.collectProgress.set(index, board.goal.collectProgress.get(index) + 1);
				}
				if (board.goal.collectProgress.get(index) >= board.goal.collectTargets.get(index)) {
					board.goal.collectProgress.set(index, board.goal.collectTargets.get(index));
				}
				updateTarget(cell, t.toString(), board.goal.collectTargets.get(index) - board.goal.collectProgress.get(index), special);
			}
		}
	}
	protected void onBlockerCleared(CellView2 cell) {
		if (board.goal.missionType == Level.MissionType.ClearBlocker || board.goal.missionType == Level.MissionType.ClearAll) {
			board.goal.blockerProgress++;
			updateTarget(cell, "blocker1", board.goal.clearBlocker - board.goal.blockerProgress, false);
		}
	}
	/**
	 * This handler does not go through updateTarget, so it repeats the goal-complete block here.
	 * Every climb counts a rescue and an event, whether or not the goal is reached.
	 */
	protected void onFruitClimbed(CellView2 cell) {
		if (board.goal.missionType == Level.MissionType.FruitClimb) {
			board.goal.fruitClimbProgress++;
			ScreenManager.getInstance().getGame().countFruitBabiesRescued();
			FruitCartoonGame.preferences.putInt("EventFruitClimbTop", FruitCartoonGame.preferences.getInt("EventFruitClimbTop", 0) + 1);
			FruitCartoonGame.preferences.save();
			SoundManager.getInstance().playSound(SoundManager.SoundType.Yeahhh);
			if (board.isGoalReached()) {
				gameBoard.stopUserMove();
				if (!levelState.hasNext()) {
					if (isWormLevel) {
						if (levelState.comboMission != Level.ComboMission.Mission3)
							wormSprite.setSad();
					} else {
						if (levelState.comboMission != Level.ComboMission.Mission6)
							dragonSprite.flyAway();
					}
					turnHadMatch = true;
					if (movesLeft == 0) {
						gameBoard.resumeUserMove();
					}
				}
			}
			// The babe tagged in the cell is moved into babyRow at the same screen position,
			// through stage coordinates. The cell is removed, and the babe flies to x 270 in the
			// row and leaves.
			Actor tag = cell.findTagged("ICON_TAG");
			if (tag instanceof BabeActor) {
				// use babe actor
				final BabeActor babe = (BabeActor) tag;
				babe.toFront();
				babe.setVisible(false);
				Vector2 pointer = babe.localToStageCoordinates(new Vector2(0, 0));
				Vector2 v = babyRow.stageToLocalCoordinates(pointer);
				babe.setPosition(v.x, v.y);
				babyRow.addActor(babe);
				babe.setVisible(true);
				cell.remove();
				UiEffects.flyTowardScaled(babe, 270, 0, babe.getWidth(), babe.getHeight(), Actions.run(new Runnable() {
					@Override
					public void run() {
						babe.leave();
					}
				}));
			}
		}
	}
	/**
	 * Each coin is added to the stored Coin count and saved at once. The coin image scales to 1.5
	 * over 0.4 seconds, flies to the shop button over 0.6 seconds and is removed.
	 */
	protected void addCoin(float x, float y) {
		int coin = FruitCartoonGame.preferences.getInt("Coin", 0) + 1;
		FruitCartoonGame.preferences.putInt("Coin", coin);
		FruitCartoonGame.preferences.save();
		SoundManager.getInstance().playSound(SoundManager.SoundType.GetCoin);
		final RegionImage flyingCoin = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("coin"), 40, 43);
		// x and y are board-local, and the image is placed relative to gameBoard's own position
		// within its parent.
		flyingCoin.setPosition(gameBoard.getX() + x + 60 - flyingCoin.getWidth() - 3, gameBoard.getY() + y + 3);
		flyingCoin.addAction(Actions.sequence(Actions.scaleTo(1.5f, 1.5f, 0.4f), Actions.moveTo(shopButton.getX() + 10, shopButton.getY() + 10, 0.6f), Actions.run(new Runnable() {
			@Override
			public void run() {
				flyingCoin.remove();
			}
		})));
		playGroup.addActor(flyingCoin);
	}
	protected void onBulletFired(Actor a) {
		// killProgress rises on every KillDragon mission. The visible bullet flight, the label and
		// the dragon's reactions run only for Mission6.
		if (board.goal.missionType == Level.MissionType.KillDragon) {
			board.goal.killProgress++;
			if (levelState.comboMission == Level.ComboMission.Mission6) {
				dragonSprite.returnToIdle();
				updateTarget(null, "bullet", board.goal.kill - board.goal.killProgress, false);
				final Group fly = new Group();
				Actor ico = new RegionImage(TextureAtlases.mainIconAtlas.findRegion("bullet"), a.getWidth(), a.getHeight());
				fly.addActor(ico);
				fly.setSize(ico.getWidth(), ico.getHeight()); fly.setOrigin(Align.center);
				Vector2 corner = a.localToStageCoordinates(new Vector2(0, 0));
				fly.setPosition(corner.x, corner.y);
				fly.setOrigin(Align.center);
				effectGroup.addActor(fly);
				Vector2 target = dragonSprite.localToStageCoordinates(new Vector2(dragonSprite.getWidth() / 2 - ico.getWidth() / 2, dragonSprite.getHeight() / 3));
				UiEffects.flyToward(fly
						, target.x, target.y, a.getWidth(), a.getHeight(), Actions.run(new Runnable() {
					@Override
					public void run() {
						fly.remove();
						// count is read again on landing, so it reflects all bullets counted so
						// far. The label is lowered only when it shows more than that.
						int count = board.goal.kill - board.goal.killProgress;
						if (targetLabels.size() > 0 && Integer.parseInt(targetLabels.get(0).getText().toString()) > count) {
							targetLabels.get(0).setText("" + count);
							targetLabels.get(0).getParent().addAction(Actions.sequence(
									Actions.scaleTo(1.5f, 1.5f, 0.3f),
									Actions.scaleTo(1, 1)
									));
						}
						if (babies.size() > 0) {
							BabeActor babe = babies.get(0);
							if (count <= 0) {
								babe.leave();
								babe.playFinish();
							} else {
								babe.laugh();
							}
						}
						dragonSprite.castThunder();
						SoundManager.getInstance().playSound(SoundManager.SoundType.Firework);
						// The dragon dies on any landing after killProgress has reached kill.
						if (board.goal.killProgress >= board.goal.kill) {
							dragonSprite.die();
							SoundManager.getInstance().playSound(SoundManager.SoundType.DragonOrWormDie);
							ScreenManager.getInstance().getGame().countDragonKilled();
							FruitCartoonGame.preferences.putInt("EventBeatTheDragon", FruitCartoonGame.preferences.getInt("EventBeatTheDragon", 0) + 1);
							FruitCartoonGame.preferences.save();
						}
					}
				}));
			}
		}
	}
	/**
	 * Golden fruit advances killProgress, the same counter bullets use.
	 */
	protected void onGoldenFound(Actor a) {
		if (board.goal.missionType == Level.MissionType.KillDragon) {
			board.goal.killProgress++;
			ScreenManager.getInstance().getGame().countGoldenFruitFound();
			FruitCartoonGame.preferences.putInt("EventFindGoldenFruit", FruitCartoonGame.preferences.getInt("EventFindGoldenFruit", 0) + 1);
			FruitCartoonGame.preferences.save();
			updateTarget(a, "golden", board.goal.kill - board.goal.killProgress, false);
		}
	}
	/**
	 * Two effects run at once. A ring puffs out behind the moves counter, and a point flies from
	 * the counter's centre to the cell's 60-unit square. Flight time is 0.15 seconds per 100 units
	 * of distance, with a minimum of 0.085: 400 units take 0.6 seconds, and 50 units give 0.075,
	 * raised to 0.085. callback runs on arrival, before the point bursts and fades.
	 */
	protected void flyPointFromMoves(final Actor a, final ActionCallback callback) {
		final float minDuration = 0.085f;
		final RegionImage move = new RegionImage(TextureAtlases.playScreenAtlas.findRegion("pointer_circle"));
		move.setPosition(movesLabel.getParent().getX() + moveBg.getWidth() / 2 - move.getWidth() / 2, movesLabel.getParent().getY() + movesLabel.getHeight() / 2f - move.getHeight() / 2);
		move.setScale(0);
		// The ring is added just behind the counter's container, so it draws under the number.
		playGroup.addActorBefore(movesLabel.getParent(), move);
		move.addAction(Actions.sequence(
				Actions.parallel(Actions.alpha(0, 0.15f),
				Actions.scaleTo(1.7f, 1.7f, 0.15f)
				),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						move.remove();
					}
				})
				)
			);
		Vector2 v = movesLabel.localToStageCoordinates(new Vector2(movesLabel.getWidth() / 2f, movesLabel.getHeight() / 2f));
		final RegionImage mv = new RegionImage(TextureAtlases.mainIconEffectAtlas.findRegion("point"));
		mv.setPosition(v.x - mv.getWidth() / 2, v.y - mv.getHeight() / 2);
		mv.setScale(0.3f);
		mv.setOrigin(Align.center);
		effectGroup.addActor(mv);
		Vector2 v1 = a.localToStageCoordinates(new Vector2(0, 0));
		v1.x += (60 - mv.getWidth()) / 2;
		v1.y += (60 - mv.getHeight()) / 2;
		float duration = (float) Math.sqrt(((v1.y - mv.getY()) * (v1.y - mv.getY()) + (v1.x - mv.getX()) * (v1.x - mv.getX()))) * 0.15f / 100;
		if (duration < minDuration) {
			duration = minDuration;
		}
		mv.addAction(Actions.sequence(
				Actions.parallel(
						Actions.scaleTo(1, 1, duration / 4), Actions.moveTo(v1.x, v1.y, duration)),
						Actions.run(new Runnable() {
		
		@Override
		public void run() {
			mv.addAction(Actions.sequence(Actions.parallel(Actions.scaleBy(12, 12, 0.4f), Actions.alpha(0.1f, 0.3f)),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							mv.remove();
						}
					})));
			if (callback != null) {
				callback.onAction();
			}
		}
	})));
	}
	/**
	 * A win needs the final mission complete. Otherwise every babe still hasParent() reacts with
	 * makeSad() and the extra-moves offer opens.
	 */
	protected void onOutOfMoves() {
		if (board.isGoalReached() && !levelState.hasNext()) {
			onLevelWon();
			playGroup.addAction(Actions.sequence(Actions.delay(0.3f), Actions.run(new Runnable() {
				@Override
				public void run() {
					showLevelComplete();
				}
			})));
		} else {
			for (BabeActor a : babies) {
				if (a.hasParent()) {
					a.makeSad();
				}
			}
			askExtraMoves();
		}
	}
	protected void advanceView() {
		// On non-Kill missions with more than one view point, the first call hands control to
		// gameBoard.breakAllObstacles() and returns. The next call goes on to the view move or the
		// mission end. advanceStarted is cleared only when the view move finishes.
		if (!advanceStarted) {
			advanceStarted = true;
			if (board.goal.missionType != Level.MissionType.Kill && board.spawnPoints.size() > 1) {
				gameBoard.breakAllObstacles();
				return;
			}
		}
		// A pending view move takes the next entry in spawnPoints. Offsets are 8 minus 60 per step.
		// The horizontal one loses another 8 unless the row is 0. The vertical one loses 8 only at
		// column 0 when the board has more columns than the view. For row 3 the horizontal offset
		// is 8 - 180 - 8 = -180.
		if (turnAdvancePending) {
			board.startIndex++;
			GridPoint current = board.spawnPoints.get(board.startIndex);
			float x = 8.0f - current.row * 60.0f;
			float y = 8.0f - (board.height - board.size - current.col) * 60.0f;
			float distHor = current.row != 0 ? x - 8.0f : x;
			float distVer = current.col == 0 && board.height > board.size ? y - 8.0f : y;
			float duration = 1.5f;
			gameBoard.addAction(Actions.sequence(Actions.moveTo(distHor, distVer, duration), Actions.run(new Runnable() {
				@Override
				public void run() {
					board.offsetRow = board.spawnPoints.get(board.startIndex).col;
					board.offsetCol = board.spawnPoints.get(board.startIndex).row;
					board.refreshKillTargets();
					gameBoard.resumeCheck();
					advanceStarted = false;
					turnAdvancePending = false;
				}
			}))
			);
		} else if (babyRow.getChildren().size != 0) {
			pendingAskMove = true;
		} else {
			finishMission();
		}
	}
	
	/**
	 * Opens the game-over dialog 0.5 seconds later through playGroup's actions. resetState and
	 * resetHud clear those actions.
	 */
	protected void scheduleGameOver() {
		playGroup.addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable() {
			@Override
			public void run() {
				showGameOver();
			}
		})));
	}
	
	protected void onMoveMade(boolean matched) {
		if (hasMoveLimit) {
			// On move-limited levels movesLeft drops on every move, matched or not.
			// gameBoard.requestAutoMove() runs only when the move that reaches zero was a match.
			// Timed levels instead start the clock on the first matching move.
			movesLeft--;
			if (matched) {
				levelState.selected++;
				if (movesLeft == 0) {
					gameBoard.requestAutoMove();
				}
			}
		} else {
			if (isTimed && !timerRunning) {
				if (matched) {
					timerRunning = true;
					onTimerStarted();
				}
			}
		}
		// The counter is refreshed and pulsed after every move on move-limited levels. Timed
		// levels leave the label to updateTimeLabel.
		if (hasMoveLimit) {
			movesLabel.setText("" + movesLeft);
			movesLabel.getParent().addAction(Actions.sequence(
					Actions.scaleTo(1.3f, 1.3f, 0.2f),
					Actions.scaleTo(1f, 1f, 0.1f)
					));
			
		}
	}
	protected void onCombo(int combo) {
	}
	/**
	 * The shop hint here waits 8 seconds.
	 */
	protected void showShopHelpDelayed() {
		showShopHelp(8);
	}
	/**
	 * Resets all per-level counters and flags from levelState and clears the babes, effects and
	 * pending playGroup actions. startLevel calls it right after createLevel and before resetHud,
	 * which reads movesLeft and remainingTime.
	 */
	protected void resetState() {
		isTimed = false;
		timerRunning = false;
		// A positive levelState.time makes the level timed, and remainingTime is then counted down
		// by delta in act(). A positive levelState.moves separately enables the move counter.
		remainingTime = prevRemainingTime = displayedTime = levelState.time;
		if (levelState.time > 0) {
			isTimed = true;
		}
		levelState.selected = 0;
		turnAdvancePending = false;
		advanceStarted = false;
		pendingAskMove = false;
		// Mission4, Mission5 and Mission6 are dragon levels, and every other combo is a worm
		// level.
		if (levelState.comboMission != Level.ComboMission.Mission4
				&& levelState.comboMission != Level.ComboMission.Mission5
				&& levelState.comboMission != Level.ComboMission.Mission6) {
			isWormLevel = true;
		} else {
			isWormLevel = false;
		}
		hasMoveLimit = false;
		startMoves = levelState.moves;
		movesLeft = startMoves;
		if (levelState.moves > 0) {
			hasMoveLimit = true;
		}
		score = 0;
		displayedScore = 0;
		if (babyRow != null){
			babyRow.clear();
		}
		if (babies != null)
			babies.clear();
		if (wormSprite != null) {
			wormSprite.clearActions();
		}
		if (dragonSprite != null) {
			dragonSprite.clearActions();
		}
		effectGroup.clear();
		playGroup.clearActions();
		starsShown = 0;
		comboCount = 0;
        turnHadMatch = false;
		FruitCartoonGame.preferences.putBoolean("isDisplayVideo", true);
		FruitCartoonGame.preferences.save();
		// Ending in Wait is what lets showMissionDialog, called at the end of startLevel, open.
		state = PageState.Wait;
	}
	
	/**
	 * Removes the previous level's board, clip layer, monsters, overlay and blur, then resets the
	 * labels, stars and booster state.
	 */
	protected void resetHud() {
		if (pauseDialog != null && pauseDialog.hasParent()) {
			pauseDialog.remove();
		}
		if (gameBoard != null) {
			gameBoard.remove();
		}
		if (boardLayer != null) {
			boardLayer.remove();
		}
		if (wormSprite != null) {
			wormSprite.remove();
		}
		if (dragonSprite != null) {
			dragonSprite.remove();
		}
		if (overlayGroup != null) {
			overlayGroup.remove();
		}
		playGroup.clearActions();
		updateTimeLabel();
		levelLabel.setText(Integer.toString(levelState.level));
		if (GameData.currentMode == 0) {
			levelLabel.setText("");
		}
		if (blurOverlay != null) {
			blurOverlay.remove();
			blurOverlay = null;
		}
		starIcon1.setRegion(TextureAtlases.playScreenAtlas.findRegion("start1_grey"));
		starIcon2.setRegion(TextureAtlases.playScreenAtlas.findRegion("start1_grey"));

		starIcon3.setRegion(TextureAtlases.playScreenAtlas.findRegion("start1_grey"));
		
		// Each star marker sits at its threshold's share of star3 * 1.1, the same total act() uses
		// for the bar fill. With bar width 300, star1 3000 and star3 10000, the first marker is at
		// 300 * 3000 / 11000, about 82 along the bar, minus 20.
		float total = levelState.star3 * 1.1f;
		starIcon1.setX(scoreProgress.getX() + scoreProgress.getWidth() * levelState.star1 / total - 20);
		starIcon2.setX(scoreProgress.getX() + scoreProgress.getWidth() * levelState.star2 / total - 20);
		starIcon3.setX(scoreProgress.getX() + scoreProgress.getWidth() * levelState.star3 / total - 20);
		scoreProgress.updatePercent(0f);
		
		// Untimed levels show the moves, and timed levels show whole seconds, floored.
		if (levelState.time == 0) {
			movesLabel.setText("" + movesLeft);
		} else {
			movesLabel.setText("" + (int) Math.floor(remainingTime));
		}
		
		// Counts are loaded before setupBoosterLocks, because the lock step adds the tutorial
		// booster on top of the loaded count. That extra unit is set on the actor only, so a later
		// refreshBoosterCounts puts the stored value back.
		refreshBoosterCounts();
		setupBoosterLocks();
	}
	/**
	 * Story mode unlocks hammer at 6, thunder at 8, super thunder at 9, bomb at 14, nova at 20 and
	 * harvest at 25, and locks each below its level. Adventure mode unlocks four boosters at 2 and
	 * nova and harvest at 5. In Adventure, novaLevel keeps its default of 5 and superThunderLevel
	 * its default of 2. Any other mode unlocks everything with limits of 0.
	 */
	private void setupBoosterLocks() {
		int novaLevel = 5;
		int superThunderLevel = 2;
		boolean harvestLocked = true;
		int harvestLevel = 0;
		boolean bombLocked;
		boolean novaLocked;
		boolean thunderLocked;
		int hammerLevel;
		boolean hammerLocked;
		int thunderLevel;
		boolean superThunderLocked;
		int bombLevel;
		if (levelState.mode == Level.GameMode.Story) {
			hammerLocked = levelState.level < 6;
			thunderLocked = levelState.level < 8;
			superThunderLocked = levelState.level < 9;
			bombLocked = levelState.level < 14;
			novaLocked = levelState.level < 20;
			harvestLocked = levelState.level < 25;
			harvestLevel = 25;
			superThunderLevel = 9;
			novaLevel = 20;
			hammerLevel = 6;
			thunderLevel = 8;
			bombLevel = 14;
		} else if (levelState.mode == Level.GameMode.Adventure) {
			boolean early = levelState.level < 2;
			thunderLocked = early;
			superThunderLocked = early;
			bombLocked = early;
			hammerLocked = early;
			novaLocked = levelState.level < 5;
			harvestLocked = levelState.level < 5;
			thunderLevel = 2;
			hammerLevel = 2;
			bombLevel = 2;
			harvestLevel = 5;
		} else {
			novaLevel = 0;
			thunderLevel = 0;
			superThunderLevel = 0;
			bombLevel = 0;
			hammerLevel = 0;
			harvestLocked = false;
			novaLocked = false;
			thunderLocked = false;
			superThunderLocked = false;
			bombLocked = false;
			hammerLocked = false;
		}
		activeBooster = null;
		// Only Story mode grants a booster, on the exact unlock level. At Story level 8, thunder
		// gets one more and becomes activeBooster. At most one booster is granted, checked in the
		// order of the chain.
		if (levelState.mode == Level.GameMode.Story) {
			if (levelState.level == hammerLevel) {
				hammerBooster.setCount(hammerBooster.getCount() + 1);
				activeBooster = hammerBooster;
			} else if (levelState.level == thunderLevel) {
				thunderBooster.setCount(thunderBooster.getCount() + 1);
				activeBooster = thunderBooster;
			} else if (levelState.level == superThunderLevel) {
				superThunderBooster.setCount(superThunderBooster.getCount() + 1);
				activeBooster = superThunderBooster;
			} else if (levelState.level == bombLevel) {
				bombBooster.setCount(bombBooster.getCount() + 1);
				activeBooster = bombBooster;
			} else if (levelState.level == novaLevel) {
				novaBooster.setCount(novaBooster.getCount() + 1);
				activeBooster = novaBooster;
			} else if (levelState.level == harvestLevel) {
				harvestBooster.setCount(harvestBooster.getCount() + 1);
				activeBooster = harvestBooster;
			}
		}
		hammerBooster.setDisabled(hammerLocked);
		hammerBooster.setLimit(hammerLevel);
		bombBooster.setDisabled(bombLocked);
		bombBooster.setLimit(bombLevel);
		thunderBooster.setDisabled(thunderLocked);
		thunderBooster.setLimit(thunderLevel);
		superThunderBooster.setDisabled(superThunderLocked);
		superThunderBooster.setLimit(superThunderLevel);
		novaBooster.setDisabled(novaLocked);
		novaBooster.setLimit(novaLevel);
		harvestBooster.setDisabled(harvestLocked);
		harvestBooster.setLimit(harvestLevel);
	}
	
	/**
	 * Sets every booster counter from preferences, defaulting to 0. The keys are the same ones
	 * touchUp writes and showBuyBooster reads.
	 */
	public void refreshBoosterCounts() {
		hammerBooster.setCount(FruitCartoonGame.preferences.getInt("Hammer", 0));
		bombBooster.setCount(FruitCartoonGame.preferences.getInt("Boom", 0));
		thunderBooster.setCount(FruitCartoonGame.preferences.getInt("Thunder", 0));
		superThunderBooster.setCount(FruitCartoonGame.preferences.getInt("ThunderV", 0));
		novaBooster.setCount(FruitCartoonGame.preferences.getInt("Nova", 0));
		harvestBooster.setCount(FruitCartoonGame.preferences.getInt("Color", 0));
	}
	
	/**
	 * Creates a plain Level for startLevel. This is the step an override replaces to supply real
	 * level data.
	 */
	protected void createLevel() {
		levelState = new Level();
	}
	/**
	 * The order matters. createLevel runs first, then resetState fills the counters from
	 * levelState and resetHud draws them. The board is built from levelState, and the mission
	 * dialog opens last, in Wait.
	 */
	public void startLevel() {
		createLevel();
		resetState();
		resetHud();
		if (levelState.comboMission == Level.ComboMission.Mission4
				|| levelState.comboMission == Level.ComboMission.Mission5
				|| levelState.comboMission == Level.ComboMission.Mission6) {
			// Dragon combos pass true as the third flag to changeMusic, and worm combos pass
			// false.
			SoundManager.getInstance().changeMusic(SoundManager.MusicState.Play, true, true, true);
		} else {
			SoundManager.getInstance().changeMusic(SoundManager.MusicState.Play, true, false, true);
		}
		board = new Board();
		board.loadLevel(levelState);
		boardLayer = new ClippedGroup();
		gameBoard = new GameBoard(board);
		gameBoard.initBoard();
		// Each listener method only forwards to the PlayScreen handler of the same name.
		gameBoard.setListener(new ActorActions() {

			@Override
			public void addScore(float x, float y, int delta) {
				PlayScreen.this.addScore(x, y, delta);
			}

			@Override
			public void onMonsterKilled(CellView2 cell, Cell.CellType type) {
				PlayScreen.this.onMonsterKilled(cell, type);
			}

			@Override
			public void onWaterCollected(Actor a) {
				PlayScreen.this.onWaterCollected(a);
			}

			@Override
			public void onChainCleared(CellView2 cell) {
				PlayScreen.this.onChainCleared(cell);
			}

			@Override
			public void onPowerCollected(CellView2 cell, Cell.CellType type) {
				PlayScreen.this.onPowerCollected(cell, type);
			}

			@Override
			public void onFruitCollected(CellView2 cell, Cell.CellType type, boolean special) {
				PlayScreen.this.onFruitCollected(cell, type, special);
			}

			@Override
			public void addCoin(float x, float y) {
				PlayScreen.this.addCoin(x, y);
			}

			@Override
			public void onOutOfMoves() {
				PlayScreen.this.onOutOfMoves();
			}

			@Override
			public void scheduleGameOver() {
				PlayScreen.this.scheduleGameOver();
			}

			@Override
			public void addTimeBonus(float x, float y, float bonus) {
				PlayScreen.this.addTimeBonus(x, y, bonus);
			}

			@Override
			public void onCombo(int combo) {
				PlayScreen.this.onCombo(combo);
			}

			@Override
			public void onBlockerCleared(CellView2 cell) {
				PlayScreen.this.onBlockerCleared(cell);
			}

			@Override
			public void showShopHelpDelayed() {
				PlayScreen.this.showShopHelpDelayed();
			}

			@Override
			public void onMoveMade(boolean matched) {
				PlayScreen.this.onMoveMade(matched);
			}

			@Override
			public void onFruitClimbed(CellView2 cell) {
				PlayScreen.this.onFruitClimbed(cell);
			}

			@Override
			public void onBulletFired(Actor a) {
				PlayScreen.this.onBulletFired(a);
			}

			@Override
			public void onGoldenFound(Actor a) {
				PlayScreen.this.onGoldenFound(a);
			}

			@Override
			public void onSuperChainBroken(CellView2 cell) {
				PlayScreen.this.onSuperChainBroken(cell);
			}

			@Override
			public void onIceCleared(CellView2 cell) {
				PlayScreen.this.onIceCleared(cell);
			}

			@Override
			public void onKeyFound(Actor a) {
				PlayScreen.this.onKeyFound(a);
			}

			@Override
			public void flyPointFromMoves(Actor a, ActionCallback callback) {
				PlayScreen.this.flyPointFromMoves(a, callback);
			}

			@Override
			public void advanceView() {
				PlayScreen.this.advanceView();
			}

			@Override
			public void throwMagic(float ax, float ay, float time, ActionCallback callback) {
				PlayScreen.this.throwMagic(ax, ay, time, callback);
			}

			@Override
			public void throwFromBaby(float ax, float ay, float time, ActionCallback callback) {
				PlayScreen.this.throwFromBaby(ax, ay, time, callback);
			}

			@Override
			public void sendWorm(float ax, float ay, float time, ActionCallback callback) {
				PlayScreen.this.sendWorm(ax, ay, time, callback);
			}

			@Override
			public void onSpecialBlockerAdded() {
				PlayScreen.this.onSpecialBlockerAdded();
			}

			@Override
			public void onSpecialBlockerCleared(CellView2 cell) {
				PlayScreen.this.onSpecialBlockerCleared(cell);
			}

			@Override
			public void onStretch() {
				PlayScreen.this.onStretch();
			}

			@Override
			public void requestViewAdvance() {
				PlayScreen.this.requestViewAdvance();
			}

			@Override
			public void onMoveFinished() {
				PlayScreen.this.onMoveFinished();
			}

			@Override
			public void wormIdleAfter(float time) {
				PlayScreen.this.wormIdleAfter(time);
			}

			@Override
			public void monsterThrowObstacle(float ax, float ay, ActionCallback callback) {
				PlayScreen.this.monsterThrowObstacle(ax, ay, callback);
			}

			@Override
			public void showMissionHintAfter(float time) {
				PlayScreen.this.showMissionHintAfter(time);
			}

			@Override
			public void lockBoosters() {
				PlayScreen.this.lockBoosters();
			}

			@Override
			public void unlockBoosters() {
				PlayScreen.this.unlockBoosters();
			}

		});
		// The clip area is board.size steps of 60 plus 16, and each direction where the board
		// exceeds the view loses 8. With board.size 9 that gives 556, or 548 along a scrolling
		// direction.
		float x = board.size * 60.0f + 16.0f;
		float y = board.size * 60.0f + 16.0f;
		if (board.height > board.size) {
			y -= 8.0f;
		}
		if (board.width > board.size) {
			x -= 8.0f;
		}
		// The clip layer sits at x 42, 8 units down, raised by a third of any height above 960.
		boardLayer.setPosition(42, -8 + (getHeight() - 960) / 3);
		boardLayer.setSize(x, y);
		// The board goes into playGroup just behind the pause button, so the pause and shop
		// buttons draw over it.
		playGroup.addActorBefore(pauseButton, boardLayer);
		boardLayer.addActor(gameBoard);
		// Play starts on the last view point, using the same 60-per-step, 8-margin offsets as
		// advanceView. With board.height 12, board.size 9 and column 0, the vertical offset is
		// 8 - 180 = -172.
		board.startIndex = board.spawnPoints.size() - 1;
		GridPoint current = board.spawnPoints.get(board.startIndex);
		board.offsetCol = current.row;
		board.offsetRow = current.col;
		float dx = 8.0f - current.row * 60.0f;
		float x1 = (current.row != 0) ? dx - 8.0f : dx;
		float dy = 8.0f - (board.height - board.size - current.col) * 60.0f;
		gameBoard.setPosition(x1, dy);
		showMissionDialog();
	}
	public int getScore() {
		return score;
	}
	public Level getLevel() {
		return levelState;
	}

	protected void onTimeUp() {
		
	}

	/**
	 * Shows the floor of displayedTime. On untimed levels the label keeps its move count.
	 */
	protected void updateTimeLabel() {
		if (levelState.time > 0) {
			movesLabel.setText("" + MathUtils.floor((float) displayedTime));
		}
	}

	/**
	 * While a dialog state is active and its dialog field is set, only that dialog receives delta.
	 * super.act is skipped, so the board, the score count-up and the timer all stand still until the
	 * dialog's close callback clears the field or the state changes.
	 */
	@Override
	public void act(final float delta) {
		if (state == PageState.Pause && pauseDialog != null) {
			pauseDialog.act(delta);
		} else if (state == PageState.Shop && shopDialog != null) {
			shopDialog.act(delta);
		} else if (state == PageState.AskExtraMove && extraMoveDialog != null) {
			extraMoveDialog.act(delta);
		} else if (state == PageState.BuyBooster && buyBoosterDialog != null) {
			buyBoosterDialog.act(delta);
		} else if (state == PageState.WinDlg && winDialog != null) {
			winDialog.act(delta);
		} else if (state == PageState.GameOver && gameOverDialog != null) {
			gameOverDialog.act(delta);
		} else {
			super.act(delta);
			if (!disposed && scoreLabel != null) {
				if (displayedScore < score) {
					// Each frame closes 5 percent of the gap, but at least 5 points, and it never
					// passes score. Going from 0 toward 1000 adds 50. A gap of 60 adds 5. A gap of
					// 3 snaps straight to score.
					int add = (int) ((score - displayedScore) * 0.05);
					if (add < 5)
						add = 5;
					if (displayedScore + add <= score) {
						displayedScore += add;
					} else {
						displayedScore = score;
					}
				}
				scoreLabel.setText("" + displayedScore);
				// The bar uses the same scale as the star markers placed in resetHud: full width is
				// star3 * 1.1, so the third star sits at about 91%. With star3 10000, a displayed
				// score of 5500 gives 50.
				scoreProgress.setPercent(displayedScore * 100f / (levelState.star3 * 1.1f));
				
				// The clock runs only in Wait after timerRunning is set, so the mission dialog,
				// pauses and transitions do not use up time.
				if (timerRunning && isTimed && state == PageState.Wait) {
					remainingTime -= delta;
					// timerRunning is cleared before onTimeUp and gameBoard.requestAutoMove(), so
					// this branch is entered once. displayedTime is zeroed so updateTimeLabel
					// below shows 0.
					if (remainingTime <= 0) {
						timerRunning = false;
						displayedTime = 0;
						onTimeUp();
						gameBoard.requestAutoMove();
					} else {
						if (remainingTime > 10.0) {
						}
						// displayedTime moves toward remainingTime by at most
						// GameConfig.timeCountSpeed * delta per frame and snaps once closer than that. A
						// bonus added in addTimeBonus therefore counts up on the label rather than
						// jumping.
						if (displayedTime + GameConfig.timeCountSpeed * delta < remainingTime) {
							displayedTime += GameConfig.timeCountSpeed * delta;
						} else if (displayedTime - GameConfig.timeCountSpeed * delta > remainingTime) {
							displayedTime -= GameConfig.timeCountSpeed * delta;
						} else {
							displayedTime = remainingTime;
						}
					}
					updateTimeLabel();
				}
				// The else-if chain lights at most one star per frame, always in order. A big jump
				// in score therefore lights the stars on successive frames. Each star gets the
				// active region, a shake and a particle burst that is removed after 3 seconds.
				if (displayedScore >= levelState.star1 && starsShown == 0) {
					starsShown ++;
					starIcon1.setRegion(TextureAtlases.playScreenAtlas.findRegion("start1_active"));
					UiEffects.shakeRepeat(starIcon1, 0.2f, 0.2f, 2);
					final ParticleActor star = new ParticleActor("effects/staractive.xml", TextureAtlases.playScreenAtlas);
					star.setPosition(starIcon1.getX() + starIcon1.getWidth() / 2, starIcon1.getY() + starIcon1.getHeight() / 2);
					playGroup.addActor(star);
					star.start();
					star.addAction(Actions.sequence(Actions.delay(3), Actions.run(new Runnable() {
						@Override
						public void run() {
							star.remove();
						}
					})));
				} else if (displayedScore >= levelState.star2 && starsShown == 1) {
					starsShown ++;
					starIcon2.setRegion(TextureAtlases.playScreenAtlas.findRegion("start1_active"));
					UiEffects.shakeRepeat(starIcon2, 0.2f, 0.2f, 2);
					final ParticleActor star = new ParticleActor("effects/staractive.xml", TextureAtlases.playScreenAtlas);
					star.setPosition(starIcon2.getX() + starIcon2.getWidth() / 2, starIcon2.getY() + starIcon2.getHeight() / 2);
					playGroup.addActor(star);
					star.start();
					star.addAction(Actions.sequence(Actions.delay(3), Actions.run(new Runnable() {
						@Override
						public void run() {
							star.remove();
						}
					})));
				} else if (displayedScore >= levelState.star3 && starsShown == 2) {
					starsShown ++;
					starIcon3.setRegion(TextureAtlases.playScreenAtlas.findRegion("start1_active"));
					UiEffects.shakeRepeat(starIcon3, 0.2f, 0.2f, 2);
					final ParticleActor star = new ParticleActor("effects/staractive.xml", TextureAtlases.playScreenAtlas);
					star.setPosition(starIcon3.getX() + starIcon3.getWidth() / 2, starIcon3.getY() + starIcon3.getHeight() / 2);
					playGroup.addActor(star);
					star.start();
					star.addAction(Actions.sequence(Actions.delay(3), Actions.run(new Runnable() {
						@Override
						public void run() {
							star.remove();
						}
					})));
				}
				// This polls the condition advanceView deferred. Once babyRow.getChildren().size
				// reads zero, the mission is finished here instead.
				if (pendingAskMove && babyRow.getChildren().size == 0) {
					pendingAskMove = false;
					finishMission();
				}
			}
		}
	}

	/**
	 * Plays the end-of-level celebration in effectGroup: the dancing fruit with its sound, a home
	 * sprite near the babe row, and a random baby from baby1 to baby3 in its super-happy pose.
	 */
	private void showDancingFruit() {
		final AnimatedActor fruit = UiEffects.createSpriteFromAtlas
				("dancing_fruit", TextureAtlases.playScreenAtlas);
		fruit.setPosition(getWidth() / 2 - 269, 300);
		fruit.playOnce();
		effectGroup.addActor(fruit);
		SoundManager.getInstance().playSound(SoundManager.SoundType.FruitDancing);
		
		AnimatedActor anim = UiEffects.createSpriteFromAtlas("home",
				TextureAtlases.homeScreenAtlas);
		anim.setAnimation("play");
		anim.setScale(0.45f);
		Vector2 v = babyRow.localToStageCoordinates(new Vector2(0, 0));
		anim.setPosition(getWidth() / 2 + 100 - 252,
				v.y - 50);
		effectGroup.addActor(anim);
		
		BabeActor a = new BabeActor("baby" + MathUtils.random(1, 3));
		float width = (getWidth() - 640.0f) / 2;
		a.setPosition(width + 200, v.y);
		a.becomeSuperHappy();
		effectGroup.addActor(a);
	}
	/**
	 * Half a second after a mission ends, either the next mission is set up on the same board, or,
	 * after the last one, the dancing fruit plays and gameBoard.startAutoMoves receives the moves
	 * left 1.3 later.
	 */
	private void finishMission() {
		playGroup.addAction(Actions
				.sequence(Actions.delay(0.5f), Actions.run(new Runnable() {
					@Override
					public void run() {
						if (levelState.hasNext()) {
							levelState.advance();
							board.resetLevel();
							setupTargets();
							startMonster();
						} else {
							showDancingFruit();
							playGroup.addAction(Actions.sequence(Actions.delay(1.3f), Actions.run(new Runnable() {
								@Override
								public void run() {
									gameBoard.startAutoMoves(movesLeft);
								}
							})));
						}
					}
				})));
	}
	/**
	 * Worm ClearAll missions skip the worm's setHappy(); gameBoard.playIntro() runs in every case.
	 */
	private void startMonster() {
		if (!isWormLevel) {
			dragonSprite.resetTimer();
			dragonSprite.returnToIdle();
			gameBoard.playIntro();
		} else {
			if (board.goal.missionType != Level.MissionType.ClearAll) {
				wormSprite.setHappy();
			}
			gameBoard.playIntro();
		}
	}
	protected void onLevelWon() {
		
	}
	protected void onExtraMovesDeclined() {
		if (board.goal.missionType == Level.MissionType.Kill) {
		}
	}
	/**
	 * The magic starts at the monster, half way across and a third of the way up, and stays
	 * invisible for time seconds. It then plays the obstacle sound, fades in, and over 0.4 seconds
	 * grows to full size and moves onto the 60-unit cell at board-local ax, ay. callback runs when
	 * it arrives.
	 */
	public void throwMagic(float ax, float ay, float time, final ActionCallback callback) {
		Actor a = wormSprite;
		if (!isWormLevel)
			a = dragonSprite;
		final RegionImage i = new RegionImage(TextureAtlases.mainIconEffectAtlas.findRegion("magic_point"));
		Vector2 v = a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 3));
			i.setPosition(v.x - i.getWidth() / 2, v.y - i.getHeight() / 2);
		i.setColor(1, 1, 1, 0);
		i.setScale(0.5f);
		Vector2 v1 = gameBoard.localToStageCoordinates(new Vector2(ax, ay));
		i.addAction(Actions.sequence(Actions.delay(time),
				Actions.run(new Runnable() {
			@Override
			public void run() {
				SoundManager.getInstance().playSound(SoundManager.SoundType.WormDragonObstacle);
			}
		}),
		Actions.alpha(1, 0.1f),
				Actions.parallel(Actions.scaleTo(1, 1, 0.2f), Actions.moveTo(v1.x + (60 - i.getWidth()) / 2, v1.y + (60 - i.getHeight()) / 2, 0.4f)),
				Actions.run(new Runnable() {
					
					@Override
					public void run() {
						i.remove();
						if (callback != null) {
							callback.onAction();
						}
					}
				})
				)
			);
		effectGroup.addActor(i);
	}
	/**
	 * The green point waits 2 + time seconds on babyRow's actions and only then is placed at the
	 * first babe. babies must not be empty when the delay ends. It flies to the board cell like
	 * throwMagic, and callback runs on arrival.
	 */
	public void throwFromBaby(final float ax, final float ay, final float time, final ActionCallback callback) {
		final RegionImage i = new RegionImage(TextureAtlases.mainIconEffectAtlas.findRegion("point"));
		i.setColor(0, 1, 0, 0);
		i.setScale(0.5f);
		effectGroup.addActor(i);
		babyRow.addAction(Actions.sequence(Actions.delay(2.0f + time), Actions.run(new Runnable() {
			@Override
			public void run() {
				BabeActor a = babies.get(0);
				Vector2 v = a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 3));
					i.setPosition(v.x - i.getWidth() / 2, v.y - i.getHeight() / 2);
				Vector2 v1 = gameBoard.localToStageCoordinates(new Vector2(ax, ay));
				i.addAction(Actions.sequence(
					Actions.alpha(1, 0.1f),
					Actions.parallel(Actions.scaleTo(1, 1, 0.2f), Actions.moveTo(v1.x + (60 - i.getWidth()) / 2, v1.y + (60 - i.getHeight()) / 2, 0.4f)),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							i.remove();
							if (callback != null) {
								callback.onAction();
							}
						}
					})
					)
				);
			}
		})));
	}
	/**
	 * Like throwMagic, but it flies between two actors, from a third of a's height to a third of
	 * b's height, centred on b.
	 */
	private void flyMagic(Actor a, Actor b, float time, final ActionCallback callback) {
		final RegionImage i = new RegionImage(TextureAtlases.mainIconEffectAtlas.findRegion("magic_point"));
		Vector2 v = a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 3));
			i.setPosition(v.x - i.getWidth() / 2, v.y - i.getHeight() / 2);
		i.setColor(1, 1, 1, 0);
		i.setScale(0.5f);
		Vector2 v1 = b.localToStageCoordinates(new Vector2(b.getWidth() / 2, b.getHeight() / 3));
		i.addAction(Actions.sequence(Actions.delay(time),
				Actions.alpha(1, 0.1f),
				Actions.parallel(Actions.scaleTo(1, 1, 0.2f), Actions.moveTo(v1.x - i.getWidth() / 2, v1.y - i.getHeight() / 2, 0.4f)),
				Actions.run(new Runnable() {
					
					@Override
					public void run() {
						i.remove();
						if (callback != null) {
							callback.onAction();
						}
					}
				})
				)
			);
		effectGroup.addActor(i);
	}
	/**
	 * A copy of the worm crawls from wormSprite's position to the 60-unit cell at board-local ax,
	 * ay over 1.6 seconds after time seconds, and callback runs on arrival. The real worm is
	 * hidden for the trip and is not shown again here. wormSprite must exist, so this is for worm
	 * levels.
	 */
	public void sendWorm(float ax, float ay, float time, final ActionCallback callback) {
		final AnimatedActor worm = UiEffects.createSprite("worm", "worm");
		Vector2 v = wormSprite.localToStageCoordinates(new Vector2(0, 0));
		worm.setPosition(v.x, v.y);
		SoundManager.getInstance().playSound(SoundManager.SoundType.WormMove);
		Vector2 v1 = gameBoard.localToStageCoordinates(new Vector2(ax, ay));
		worm.addAction(Actions.sequence(Actions.delay(time),
				Actions.run(new Runnable() {
			@Override
			public void run() {
			}
		}),
				Actions.moveTo(v1.x + (60 - worm.getWidth()) / 2, v1.y + (60 - worm.getHeight()) / 2, 1.6f),
				Actions.run(new Runnable() {
					
					@Override
					public void run() {
						worm.remove();
						if (callback != null) {
							callback.onAction();
						}
					}
				})
				)
			);
		effectGroup.addActor(worm);
		wormSprite.setVisible(false);
	}
	/**
	 * The back key and losing focus both try to pause, which works only in Wait.
	 */
	@Override
	public void onBack() {
		pause();
	}

	@Override
	public void onPause() {
		pause();
	}

	/**
	 * Type1 makes baby1 with a 0.1 duration, Type2 makes baby2 with 0.3, and any other type makes
	 * baby3 with 0.3. A value of 0 uses the short constructor with no target, which FruitClimb
	 * uses. The babe starts walking as soon as it is created.
	 */
	private BabeActor createBaby(Cell.CellType c, float x, float y, int value, String targetKey) {
		String babyName = "";
		float duration = 0;
		if (c == Cell.CellType.Type1) {
			babyName = "baby1";
			duration = 0.1f;
		} else if (c == Cell.CellType.Type2) {
			babyName = "baby2";
			duration = 0.3f;
		} else {
			babyName = "baby3";
			duration = 0.3f;
		}
		BabeActor a = null;
		if (value == 0) {
			a = new BabeActor(babyName);
		} else {
			a = new BabeActor(babyName, targetKey, value, duration);
		}
		a.setPosition(x, y);
		a.startWalk();
		return a;
	}
	/**
	 * Rebuilds the babe row and the parallel target lists for the current mission, then slides the
	 * row in from the right. The per-mission branches fill cells, values and keys in the same
	 * order, so one index links each babe to its label, its icon and its key.
	 */
	private void setupTargets() {
		babies.clear();
		collectedFlags.clear();
		hitCounts.clear();
		targetKeys.clear();
		targetLabels.clear();
		targetIcons.clear();
		babyRow.clear();
		float width = (getWidth() - 640.0f) / 2;
		babyRow.setX(width);
		// cells is a raw list so that the CollectType branch can take board.goal.collectTypes
		// directly. For CollectType, values is collectTargets itself, so babes start at the full
		// targets. Every other branch starts at the remaining amount.
		ArrayList cells = new ArrayList<>();
		ArrayList<Integer> values = new ArrayList<Integer>();
		if (board.goal.missionType == Level.MissionType.CollectType) {
			cells = board.goal.collectTypes;
			values = board.goal.collectTargets;
			for (Cell.CellType c : (ArrayList<Cell.CellType>) cells) {
				targetKeys.add(c.toString());
			}
		} else if (board.goal.missionType == Level.MissionType.ClearChain) {
			// Missions with a single target get a random babe type, from Type1 to Type3 inclusive.
			cells.add(Cell.typeFromCode(MathUtils.random(1, 3)));
			values.add(board.goal.clearChain - board.goal.chainProgress);
			targetKeys.add("chain3");
		} else if (board.goal.missionType == Level.MissionType.CellType) {
			cells.add(Cell.typeFromCode(MathUtils.random(1, 3)));
			values.add(board.goal.cellType - board.goal.cellTypeProgress);
			targetKeys.add("water");
		} else if (board.goal.missionType == Level.MissionType.ClearIce) {
			cells.add(Cell.typeFromCode(MathUtils.random(1, 3)));
			values.add(board.goal.clearIce - board.goal.iceProgress);
			targetKeys.add("ice2");
		} else if (board.goal.missionType == Level.MissionType.Kill) {
			cells.add(Cell.typeFromCode(MathUtils.random(1, 3)));
			values.add(board.goal.killMonster - board.goal.killMonsterProgress);
			targetKeys.add("worm");
		} else if (board.goal.missionType == Level.MissionType.ClearAll) {
			if (board.goal.clearChain > 0) {
				cells.add(Cell.CellType.Type1);
				values.add(board.goal.clearChain - board.goal.chainProgress);
				targetKeys.add("chain3");
			}
			if (board.goal.clearIce > 0) {
				cells.add(Cell.CellType.Type2);
				values.add(board.goal.clearIce - board.goal.iceProgress);
				targetKeys.add("ice2");
			}
			if (board.goal.clearBlocker > 0) {
				cells.add(Cell.CellType.Type3);
				values.add(board.goal.clearBlocker - board.goal.blockerProgress);
				targetKeys.add("blocker1");
			}
		} else if (board.goal.missionType == Level.MissionType.ClearBlockerSpecial) {
			cells.add(Cell.typeFromCode(MathUtils.random(1, 3)));
			values.add(board.goal.clearBlockerSpecial);
			targetKeys.add("blocker_special");
		} else if (board.goal.missionType == Level.MissionType.SuperChain) {
			cells.add(Cell.typeFromCode(MathUtils.random(1, 3)));
			values.add(board.goal.superChain - board.goal.superChainProgress);
			targetKeys.add("super_chain");
		} else if (board.goal.missionType == Level.MissionType.FindKey) {
			cells.add(Cell.typeFromCode(MathUtils.random(1, 3)));
			values.add(board.goal.findKey - board.goal.findKeyProgress);
			targetKeys.add("key");
		} else if (board.goal.missionType == Level.MissionType.CollectPower) {
			cells.add(Cell.typeFromCode(MathUtils.random(1, 3)));
			values.add(board.goal.collectPower - board.goal.collectPowerProgress);
			targetKeys.add("power");
		} else if (board.goal.missionType == Level.MissionType.KillDragon) {
			cells.add(Cell.typeFromCode(MathUtils.random(1, 3)));
			values.add(board.goal.kill - board.goal.killProgress);
			if (levelState.comboMission == Level.ComboMission.Mission7) {
				targetKeys.add("golden");
			} else {
				targetKeys.add("bullet");
			}
		} else if (board.goal.missionType == Level.MissionType.Stretch) {
			cells.add(Cell.typeFromCode(MathUtils.random(1, 3)));
			values.add(board.goal.stretch - board.goal.stretchProgress);
			targetKeys.add("stretch");
		} else if (board.goal.missionType == Level.MissionType.FruitClimb) {
			// FruitClimb makes one target-less babe per climbing fruit, taking the types from
			// collectTypes and then clearing that list. Only the first fruitClimb entries are
			// read.
			for (int i = 0; i < board.goal.fruitClimb; i++) {
				cells.add(board.goal.collectTypes.get(i));
				values.add(0);
				targetKeys.add("");
			}
			board.goal.collectTypes.clear();
		}
		// The row starts off-screen at the stage width, replacing the setX above, and the action
		// below slides it to 0.
		babyRow.setX(getWidth());
		float offsetX = 0;
		float extra = 0;
		// One babe starts at 270. Two babes start at 210 with a gap of 80, so two babes 100 wide
		// sit at 210 and 390. Three or more start at 154 with a gap of 50.
		if (cells.size() == 2) {
			offsetX = 210; extra = 80;
		} else if (cells.size() == 1) {
			offsetX = 270; extra = 80;
		} else {
			offsetX = 154; extra = 50;
		}
		Level.MissionType m = levelState.current().missionType;
		boolean water = false;
		if (m == Level.MissionType.CellType || m == Level.MissionType.CollectPower) {
			water = true;
		}
		for (int i = 0; i < cells.size(); i++) {
			BabeActor a =
					createBaby((Cell.CellType) cells.get(i), offsetX, 0, values.get(i), targetKeys.get(i));
			a.setPosition(offsetX, 0);
			babies.add(a);
			collectedFlags.add(false);
			hitCounts.add(0);
			// Growing missions start babes at 0.7, the base scale that updateBabyGrowth adds to.
			if (water) {
				a.applyScale(0.7f);
			}
			babyRow.addActor(a);
			// Flights in updateTarget land on the babe's food icon and update its own count label.
			targetIcons.add(a.getFood());
			targetLabels.add(a.getCountLabel());
			offsetX = a.getWidth() + offsetX + extra;
		}
		float delay = 1;
		if (board.goal.missionType == Level.MissionType.FruitClimb) {
			delay = 0;
		}
		// After 1 second, or none for FruitClimb, the row slides in over 2 seconds. The babes then
		// return to normal, and FindKey and FruitClimb play their magic.
		babyRow.addAction(Actions.sequence(Actions.delay(delay),
				Actions.moveTo(0, babyRow.getY(), 2),
				Actions.run(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < babies.size(); i++) {
					babies.get(i).returnToNormal();
				}
				if (board.goal.missionType == Level.MissionType.FindKey) {
					// FindKey sends one magic from the monster to the first babe, and every babe
					// is caged when it lands.
					flyMagic(isWormLevel ? wormSprite : dragonSprite, babies.get(0), 0, new ActionCallback() {
						@Override
						public void onAction() {
							for (int i = 0; i < babies.size(); i++) {
								babies.get(i).cage();
							}
						}
					});
				} else if (board.goal.missionType == Level.MissionType.FruitClimb) {
					// Last babe first, each babe's magic leaves 0.1 after the one before. On
					// arrival it flies on to the climb point with the same index; board.targets
					// shares indexes with babies.
					for (int i = babies.size() - 1; i >= 0; i--) {
						final int index = i;
						flyMagic(isWormLevel ? wormSprite : dragonSprite, babies.get(i), i * 0.1f, new ActionCallback() {
							@Override
							public void onAction() {
								SoundManager.getInstance().playSound(SoundManager.SoundType.WormDragonObstacle);
								final GridPoint p = board.targets.get(index);
								flyMagic(babies.get(index), gameBoard.getActorAt(p.row, p.col, true), 0, new ActionCallback() {
									@Override
									public void onAction() {
										gameBoard.refreshCell(p.row, p.col);
										SoundManager.getInstance().playSound(SoundManager.SoundType.HelpMe);
									}
								});
								babies.get(index).remove();
							}
						});
					}
				}
			}
		})
		));
		// Within playGroup the board is raised, then the boosters over it, and the babe row is
		// sent behind everything.
		gameBoard.toFront();
		boosterGroup.toFront();
		babyRow.toBack();
	}
	/**
	 * The hint is spoken by the first babe still in the row, and nothing happens if none is left.
	 * FruitClimb and any unlisted mission have no message.
	 */
	private void showMissionHint() {
		if (babies.size() > 0) {
			String message = null;
			BabeActor a = null;
			for (BabeActor b : babies) {
				if (b.hasParent()) {
					a = b;
					break;
				}
			}
			if (a == null) {
				return;
			}
			if (levelState.current().missionType == Level.MissionType.CollectType) {
				message = "mission_collect";
			} else if (levelState.current().missionType == Level.MissionType.ClearChain) {
				message = "mission_chain";
			} else if (levelState.current().missionType == Level.MissionType.CellType) {
				message = "mission_celltype";
			} else if (levelState.current().missionType == Level.MissionType.ClearIce) {
				message = "mission_ice";
			} else if (levelState.current().missionType == Level.MissionType.Kill) {
				message = "mission_kill";
			} else if (levelState.current().missionType == Level.MissionType.ClearAll) {
				message = "mission_clearall";
			} else if (levelState.current().missionType == Level.MissionType.ClearBlockerSpecial) {
				message = "mission_specialblocker";
			} else if (levelState.current().missionType == Level.MissionType.SuperChain) {
				message = "mission_superchain";
			} else if (levelState.current().missionType == Level.MissionType.FindKey) {
				message = "mission_findkey";
			} else if (levelState.current().missionType == Level.MissionType.CollectPower) {
				message = "mission_collectpower";
			} else if (levelState.current().missionType == Level.MissionType.KillDragon) {
				if (levelState.comboMission == Level.ComboMission.Mission7) {
					message = "mission_golden";
				} else {
					message = "mission_bullet";
				}
			} else if (levelState.current().missionType == Level.MissionType.Stretch) {
				message = "mission_stretch";
			}
			if (message != null) {
				a.say(LocalizedStrings.getInstance().get(message));
			}
		}
	}
	/**
	 * The worm slides from x 760 to 560 over 1.2 seconds, plays its smile and turns normal.
	 * startMonster follows 0.3 seconds later. Any previous worm is removed first.
	 */
	private void showWorm() {
		targetBg.setVisible(true);
		if (wormSprite != null)
			wormSprite.remove();
		wormSprite = new WormActor();
		wormSprite.setPosition(760, 600 + (getHeight() - 960) / 2);
		wormSprite.addAction(Actions.sequence(
					Actions.moveTo(560, wormSprite.getY(), 1.2f),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							SoundManager.getInstance().playSound(SoundManager.SoundType.WormSmile);
							wormSprite.setNormal();
						}
					}),
					Actions.delay(0.3f),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							startMonster();
						}
					})
				));
		playGroup.addActor(wormSprite);
	}
	/**
	 * The dragon flies in from the right edge to x 460, and startMonster runs on arrival. It is
	 * added behind the booster bar so that the boosters draw over it.
	 */
	private void showDragon() {
		targetBg.setVisible(false);
		if (dragonSprite != null)
			dragonSprite.remove();
		dragonSprite = new DragonActor();
		dragonSprite.setPosition(getWidth(), 590 + (getHeight() - 960) / 2);
		dragonSprite.flyTo(460, dragonSprite.getY(), new ActionCallback() {
			@Override
			public void onAction() {
				SoundManager.getInstance().playSound(SoundManager.SoundType.DragonSmile);
				startMonster();
			}
		});
		playGroup.addActorBefore(boosterGroup, dragonSprite);
	}
	/**
	 * Outside the tutorial, the bar is blurred and made untouchable. During the tutorial only the
	 * blur is added, with the granted booster raised above it, and touchDown enforces the
	 * restriction instead.
	 */
	public void lockBoosters() {
		if (board.goal.helpLocked) {
			showBoosterTutorial();
		} else {
			blurOverlay = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("blur"));
			blurOverlay.setSize(boosterGroup.getWidth(), boosterGroup.getHeight());
			boosterGroup.addActor(blurOverlay);
			boosterGroup.setTouchable(Touchable.disabled);
		}
	}
	/**
	 * During the tutorial this ends the tutorial for good. Otherwise it re-enables the bar and
	 * removes the blur.
	 */
	public void unlockBoosters() {
		if (board.goal.helpLocked) {
			endBoosterTutorial();
		} else {
			boosterGroup.setTouchable(Touchable.enabled);
			if (blurOverlay != null) {
				blurOverlay.remove();
				blurOverlay = null;
			}
		}
	}
	/**
	 * The overlay is added to the stage, and resetHud removes it at the next level.
	 */
	public void setOverlay(Group group) {
		overlayGroup = group;
		addActor(overlayGroup);
	}
 	/**
 	 * The blur is added after the boosters, so activeBooster is moved to the front to sit above
 	 * it.
 	 */
 	public void showBoosterTutorial() {
		if (board.goal.helpLocked) {
			blurOverlay = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("blur"));
			blurOverlay.setSize(boosterGroup.getWidth(), boosterGroup.getHeight());
			boosterGroup.addActor(blurOverlay);
			if (activeBooster != null) {
				activeBooster.toFront();
			}
		}
	}
	/**
	 * Clears helpLocked permanently and reloads the counts from preferences. A tutorial booster
	 * that was granted but not used is therefore dropped from the display.
	 */
	public void endBoosterTutorial() {
		if (board.goal.helpLocked) {
			board.goal.helpLocked = false;
			refreshBoosterCounts();
			if (blurOverlay != null) {
				blurOverlay.remove();
				blurOverlay = null;
			}
		}
	}
}
