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

import java.util.ArrayList;

public class PlayScreen extends BaseStage {
	
	/**
	 * This is the booster granted on its Story unlock level and the only pick allowed during the
	 * booster tutorial. It is null in other modes and on other levels.
	 */
	protected ItemCounterActor activeBooster;
	protected Group buttonGroup;
	protected ArrayList<TypewriterLabel> targetLabels;
	protected ArrayList<Actor> targetIcons;
	protected ArrayList<BabeActor> babies;
	protected ArrayList<Boolean> collectedFlags;
	protected ArrayList<Integer> hitCounts;
	protected ArrayList<String> targetKeys;
	protected Group babyRow;
	protected int starsShown;
	protected Group playGroup;
	protected boolean hasExtraMoves;
	protected double remainingMoves;
	protected double prevRemainingMoves;
	protected double displayedMoves;
	protected int movesLeft;
	protected int startMoves;
	protected int comboCount;
	protected boolean hasMoveLimit;
	protected Level levelState;
	protected Board board;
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
	private PageState previousState;
	private Group overlayGroup;
	protected int score;
	protected int displayedScore;
	protected RegionImage startIcon1;
	protected RegionImage startIcon2;
	protected RegionImage startIcon3;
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
	protected ItemCounterActor selectedBooster;
	protected boolean timerRunning = false;
	private boolean turnHadMatch = false;
	protected GameBoard gameBoard = null;
	private boolean turnAdvancePending = false;
	private boolean advanceStarted = false;
	private boolean pendingAskMove = false;

	@Override
	protected void onLoad() {
		ScreenManager.getInstance().getGame().loadData();
        System.currentTimeMillis();
        float layoutTop = (af() - 960.0f) * 2.0f / 3.0f + 628.0f;
        boolean useNewBg = FruitCartoonGame.assetManager.c("backgrounds/play_bg2.jpg");
        String bgPath = useNewBg ? "backgrounds/play_bg2.jpg" : "backgrounds/play_bg1.jpg";
        RegionActor bg = new RegionActor(new TextureRegion(FruitCartoonGame.assetManager.a(bgPath,
                Texture.class)));
        // The 760 by 1150 background is offset by half its difference from ae() and af(); with
        // ae() 640 the first offset is -60.
        bg.b(-(760.0f - ae()) / 2.0f,
                -(1150.0f - af()) / 2.0f);
        f(bg);
        if (useNewBg) {
        	RegionImage island = new RegionImage(TextureAtlases.playScreenAtlas.a("play2_island"));
        	island.b(bg.D() + 310, bg.E() + bg.G() - 79 - 183);
        	f(island);
			island.a(Actions.c(Actions.a(
					Actions.b(0f, 9f, 3f),
					Actions.b(0f, -9f, 3f)
					)));
        	RegionImage cloud = new RegionImage(TextureAtlases.playScreenAtlas.a("play2_cloud"));
        	cloud.b(bg.D() + 309, bg.E() + bg.G() - 61 - 205);
        	f(cloud);
        } else {
	        AnimatedActor anim = UiEffects.createSprite("Type4", "fruit");
	        anim.d(0.75f);
	        anim.b(bg.D() + 250, bg.E() + 930);
	        anim.b(7);
	        f(anim);
        }
        createBackgroundEffects();
        playGroup = new Group();
        playGroup.b((ae() - 640.0f) / 2.0f, 100.0f);
        f(playGroup);
        // The listener reads the booster fields only when touched, so it can be attached before
        // createHud creates them.
        setupBoosterInput();
	    babyRow = new Group();
	    babyRow.h(640.0f);
	    babyRow.b(0, 605.0f + (af() - 960.0f) / 2.0f);
	    playGroup.c(babyRow);
	    buttonGroup = new Group();
	    buttonGroup.f(270, 70);
	    buttonGroup.b(218, af() - buttonGroup.G() - 10 - playGroup.E());
	    playGroup.c(buttonGroup);
	    targetLabels = new ArrayList<TypewriterLabel>();
	    targetKeys = new ArrayList<String>();
	    babies = new ArrayList<BabeActor>();
	    targetIcons = new ArrayList<Actor>();
	    collectedFlags = new ArrayList<Boolean>();
	    hitCounts = new ArrayList<Integer>();
		effectGroup = new Group();
		f(effectGroup);
		createHud();
	}
	
	private void setupBoosterInput() {
		playGroup.a(Touchable.enabled);
		playGroup.c(new InputListener() {
			@Override
			public boolean a(InputEvent event, float x, float y, int pointer, int button) {
				// The hit tests run in a fixed order and the first match wins. Harvest is tested
				// only when harvestBooster.B() holds. Nothing is picked while gameBoard.l() holds.
				selectedBooster = null;
				String bName = "";
				String help = "";
				if (!gameBoard.l()) {
					if (hammerBooster.a(x, y)) {
						selectedBooster = hammerBooster;
						bName = "collect_fruit";
						help = "Hammer";
					} else if (bombBooster.a(x, y)) {
						selectedBooster = bombBooster;
						bName = "bomb";
						help = "Boom";
					} else if (thunderBooster.a(x, y)) {
						selectedBooster = thunderBooster;
						bName = "thunder";
						help = "Thunder";
					} else if (harvestBooster.B() && harvestBooster.a(x, y)) {
						selectedBooster = harvestBooster;
						bName = "harvest";
						help = "Color";
					} else if (superThunderBooster.a(x, y)) {
						selectedBooster = superThunderBooster;
						bName = "super_thunder";
						help = "ThunderV";
					} else if (novaBooster.a(x, y)) {
						selectedBooster = novaBooster;
						bName = "super_nova";
						help = "Nova";
					}
					// During the booster tutorial, any booster other than activeBooster is handed
					// back with b() and the touch is consumed.
					if (board.mission.boosterTutorial && activeBooster != selectedBooster && selectedBooster != null) {
						selectedBooster.b();
						selectedBooster = null;
						return true;
					}
					if (selectedBooster != null) {
						// booster still locked
						if (selectedBooster.e()) {
							int arrowType = 2;
							if (selectedBooster == novaBooster || selectedBooster == harvestBooster) {
								arrowType = 1;
							} else if (selectedBooster == bombBooster) {
								arrowType = 6;
							}
							// Only one help popup exists at a time; the old one is closed before
							// the new one is built.
							if (helpPopup != null) {
								helpPopup.d_();
								helpPopup = null;
							}
							helpPopup = new MissionPopup(PlayScreen.this, arrowType, LocalizedStrings.getInstance().get("help_lock_booster") + selectedBooster.d(), selectedBooster.D() + 5, -50.0f, 3, selectedBooster);
							helpPopup.closable = true;
							helpPopup.h();
							playGroup.c(helpPopup);
							selectedBooster = null;
						} else {
							// With stock left, the booster stays in selectedBooster and true is
							// returned, so the drag and release handlers below receive this touch.
							// Without stock the buy dialog opens and nothing is carried into the
							// drag.
							if (selectedBooster.a() > 0) {
								selectedBooster.R();
								return true;
							}
							// help doubles as the preference key the buy dialog reads back. It is
							// the same key the release handler and refreshBoosterCounts use, so
							// these strings must stay in step.
							showBuyBooster(bName, help, selectedBooster);
							selectedBooster = null;
						}
					}
				}
				return false;
			}
			
			@Override
			public void a(InputEvent event, float x, float y, int pointer) {
				if (selectedBooster != null) {
					// The dragged icon is offset from the finger by half its size; the hammer uses
					// a fixed offset instead.
					float dx = selectedBooster.c().G() / 2f;
					float dy = selectedBooster.c().F() / 2f;
					if (selectedBooster == hammerBooster) {
						dy = 5;
						dx = 10;
					}
					Vector2 v = selectedBooster.b(new Vector2(dy, dx));
					selectedBooster.c().b(x - v.d + playGroup.D(), y - v.e + playGroup.E());
				}
			}
			
			@Override
			public void b(InputEvent event, float x, float y, int pointer, int button) {
				if (selectedBooster != null) {
					if (!gameBoard.h()) {
						selectedBooster.b();
						selectedBooster = null;
						return;
					}
					final Vector2 tmp = gameBoard.a(new Vector2(playGroup.D() + x, playGroup.E() + y));
					final GridPoint p = gameBoard.a(tmp.d, tmp.e);
					Actor a = null;
					// Board coordinates must be strictly positive, and the grid point inside
					// rowCount by colCount, before a cell actor is fetched. A drop outside the
					// board falls through to the cancel branch at the end.
					if (tmp.d > 0 && tmp.e > 0 && p.row >= 0 && p.col >= 0 && p.row < board.rowCount && p.col < board.colCount) {
						a = gameBoard.a(p.row, p.col, true);
					}
					if (board.isInside(p.row, p.col) && a != null) {
						final Cell c = board.getCell(p.row, p.col);
						// A drop is rejected for harvest on an occupied non-fruit cell, for hammer
						// on a blocked cell, or, during the booster tutorial, for any cell outside
						// the first tutorial area. The booster is handed back with b() and no
						// count is stored.
						if (
							(selectedBooster == harvestBooster && c.occupied && !Cell.isFruitType(c.getType())) ||
							(selectedBooster == hammerBooster && c.isBlocked()) ||
							(board.mission.boosterTutorial && !board.mission.tutorialAreas.get(0).contains(p))
						) {
							selectedBooster.b();
							selectedBooster = null;
							onBoosterUsed();
							return;
						}
						// Dropping a booster starts the clock on a timed level, but unlike
						// onMoveMade this path does not call onTimerStarted.
						if (hasExtraMoves && !timerRunning) {
							timerRunning = true;
						}
						if (selectedBooster != null)
							selectedBooster.a(true);
						if (selectedBooster == hammerBooster) {
							// Steps are 60 units. The row index runs along the first axis and the
							// column index is flipped on the second. With colCount 9, row 2 and
							// col 0, the point is (150, 480).
							Vector2 tmp1 = gameBoard.b(new Vector2((p.row + 0.5f) * 60.0f, (board.colCount - 1 - p.col) * 60.0f));
							// Each branch stores a() under the key refreshBoosterCounts and
							// showBuyBooster read, taken after a(true) above has run.
							// preferences.a() is called once, after the chain.
							FruitCartoonGame.preferences.a("Hammer", selectedBooster.a());
							AnimatedActor shovel = new AnimatedActor("sprite/shovel.xml", TextureAtlases.dialogScreenAtlas);
							shovel.b(tmp1.d, tmp1.e);
							shovel.f();
							PlayScreen.this.f(shovel);
							// The hammer's cell effect is applied 0.35 later, after the shovel
							// sprite starts. p is final so the delayed runnable acts on the drop
							// cell.
							PlayScreen.this.a(Actions.a(Actions.c(0.35f), Actions.a(new Runnable() {
								@Override
								public void run() {
									gameBoard.a(p, Cell.SpecialType.Hammer);
								}
							})));
						} else if (selectedBooster == bombBooster) {
							FruitCartoonGame.preferences.a("Boom", selectedBooster.a());
							gameBoard.a(p, Cell.SpecialType.Boom);
						} else if (selectedBooster == thunderBooster) {
							FruitCartoonGame.preferences.a("Thunder", selectedBooster.a());
							gameBoard.a(p, Cell.SpecialType.ThunderH);
						} else if (selectedBooster == harvestBooster) {
							FruitCartoonGame.preferences.a("Color", selectedBooster.a());
							gameBoard.a(p, Cell.SpecialType.Special);
						} else if (selectedBooster == superThunderBooster) {
							FruitCartoonGame.preferences.a("ThunderV", selectedBooster.a());
							gameBoard.a(p, Cell.SpecialType.ThunderV);
						} else if (selectedBooster == novaBooster) {
							FruitCartoonGame.preferences.a("Nova", selectedBooster.a());
							gameBoard.a(p, Cell.SpecialType.Nova);
						}
						FruitCartoonGame.preferences.a();
						selectedBooster = null;
						onBoosterUsed();
					} else {
						selectedBooster.b();
						selectedBooster = null;
						onBoosterUsed();
					}
				}
			}
		});
	}
	
	protected void createHud() {
		targetBg = new RegionActor(TextureAtlases.playScreenAtlas.a("bg_target"));
		targetBg.f(70, 47);
		targetBg.b(560, 567 + (af() - 960) / 2);
		playGroup.c(targetBg);

		float offset = (af() - 960) / 2;
		moveBg = new RegionImage(TextureAtlases.playScreenAtlas.a("move_bg"));
		moveBg.f(moveBg.F() * 0.8f, moveBg.G() * 0.8f);
		moveBg.b(-24, offset + 600);
		playGroup.c(moveBg);
		Group moveGroup = new Group();
		
		moveIcon = new RegionImage(TextureAtlases.playScreenAtlas.a("move"));
		moveIcon.b_(1);
		moveIcon.d(0.55f);
		moveIcon.a(Actions.b(0.8f));
		moveIcon.b(13, -2);
		moveGroup.b(8, moveBg.E() + moveBg.G() - moveIcon.G() - 20);
		moveGroup.c(moveIcon);
		playGroup.c(moveGroup);
		float y = moveGroup.E();

		movesLabel = new TypewriterLabel("0", FontManager.getInstance().getFont("score_move"));
		movesLabel.h(moveBg.F());
		movesLabel.e(0.7f);
		movesLabel.b(1);
		Container moveCon = new Container(movesLabel);
		moveCon.f(movesLabel.F(), movesLabel.G());
		moveCon.e(true);
		moveCon.b_(1);
		playGroup.c(moveCon);
		moveCon.b(moveBg.D() + 22, y + (moveIcon.G() - movesLabel.G()) - 26);
		
		float startSetTop = af() - 102;
		RegionActor levelBg = new RegionActor(TextureAtlases.playScreenAtlas.a("bg_score"));
		levelBg.f(levelBg.F() * 0.85f, levelBg.G() * 0.85f);
		levelBg.b(0, startSetTop - levelBg.G());
		playGroup.c(levelBg);
		
		levelText = new RegionActor(TextureAtlases.playScreenAtlas.a("txt_level"));
		levelText.f(levelText.F() * 0.85f, levelText.G() * 0.85f);
		levelText.b(22, levelBg.E() + 45);
		levelText.c(GameData.pageCount != 0);
		playGroup.c(levelText);
		
		levelLabel = new TypewriterLabel("", FontManager.getInstance().getFont("play_level"));
		levelLabel.h(40);
		levelLabel.i(22);
		levelLabel.b(1);
		levelLabel.b(levelText.D(), levelText.E() - levelText.G() - 8);
		levelLabel.e(0.8f);
		playGroup.c(levelLabel);
		
		scoreLabel = new TypewriterLabel("0", FontManager.getInstance().getFont("play_score"));
		scoreLabel.h(98);
		scoreLabel.i(20);
		scoreLabel.b(1);
		scoreLabel.b(levelText.D() + 50, levelBg.E() + 20);
		playGroup.c(scoreLabel);
		
		RegionActor score = new RegionActor(TextureAtlases.playScreenAtlas.a("txt_score"));
		score.f(score.F() * 0.85f, score.G() * 0.85f);
		score.b(scoreLabel.D() + 15, scoreLabel.E() + scoreLabel.G());
		playGroup.c(score);
		
		float y1 = levelBg.E();
		scoreBg = new RegionActor(TextureAtlases.playScreenAtlas.a("score_process_bg"));
		scoreBg.f(scoreBg.F() * 0.85f, 0.85f * scoreBg.G());
		scoreBg.b(15, y1 - scoreBg.G() + 5);
		playGroup.c(scoreBg);
		
		scoreProgress = new GaugeView(new TextureRegion(TextureAtlases.playScreenAtlas.a("score_process_active")));
		scoreProgress.f(scoreBg.F(), scoreBg.G());
		scoreProgress.b(0f);
		scoreProgress.b(scoreBg.D(), scoreBg.E() - 2);
		playGroup.c(scoreProgress);
		
		startIcon1 = new RegionImage(TextureAtlases.playScreenAtlas.a("start1_active"));
		startIcon1.f(scoreBg.D() + scoreBg.F() / 3);
		startIcon1.g(scoreBg.E() + 3);
		playGroup.c(startIcon1);
		
		startIcon2 = new RegionImage(TextureAtlases.playScreenAtlas.a("start1_grey"));
		startIcon2.g(startIcon1.E());
		playGroup.c(startIcon2);
		
		startIcon3 = new RegionImage(TextureAtlases.playScreenAtlas.a("start1_grey"));
		startIcon3.g(startIcon1.E());
		playGroup.c(startIcon3);

		pauseButton = new BoosterButton(TextureAtlases.playScreenAtlas.a("btn_pause"));
		pauseButton.b(570, af() - 100 - pauseButton.G() - 2);

		playGroup.c(pauseButton);
		pauseButton.a(Actions.a(new Runnable() {
			@Override
			public void run() {
				pause();
			}
		}));
		
		shopButton = new BoosterButton(TextureAtlases.playScreenAtlas.a("btn_shop"));
		shopButton.b(pauseButton.D() - shopButton.F(), pauseButton.E());

		playGroup.c(shopButton);
		shopButton.a(Actions.a(new Runnable() {
			@Override
			public void run() {
				openShop();
			}
		}));
		createBoosterBar();
		pauseButton.R();
		shopButton.R();
	}
	private void createBackgroundEffects() {
		if (FruitCartoonGame.assetManager.c("backgrounds/play_bg1.jpg")) {
			ParticleActor p = new ParticleActor("effects/fall3.xml", TextureAtlases.playScreenAtlas);
			p.b(150, af() - 20);
	        f(p);
	        p.a();
		} else {
	        ParticleActor p = new ParticleActor("effects/fall2.xml", TextureAtlases.playScreenAtlas);
	        p.b(20, af() - 20);
	        f(p);
	        p.a();
	        p = new ParticleActor("effects/fall1.xml", TextureAtlases.playScreenAtlas);
	        p.b(ae() - 150, af() - 20);
	        f(p);
	        p.a();
		}
	}
	
	/**
	 * Buttons sit 104 apart from 33: hammer, thunder, super thunder, bomb, nova and harvest at 33,
	 * 137, 241, 345, 449 and 553.
	 */
	protected void createBoosterBar() {
		boosterGroup = new Group();
		boosterGroup.f(640, 90);
		boosterGroup.b(0, -101);
		hammerBooster = new ItemCounterActor(TextureAtlases.dialogScreenAtlas.a("collect_fruit"), 1.2f);
		hammerBooster.b(33, 18);
		hammerBooster.a("collect_fruit");
		boosterGroup.c(hammerBooster);
		float y = hammerBooster.E() - 25;
		addBoosterIconBackground(boosterGroup, hammerBooster, y);
		thunderBooster = new ItemCounterActor(TextureAtlases.dialogScreenAtlas.a("thunder"), 1.2f);
		thunderBooster.b(hammerBooster.D() + 104, 18);
		thunderBooster.a("thunder");
		boosterGroup.c(thunderBooster);
		addBoosterIconBackground(boosterGroup, thunderBooster, y);
		superThunderBooster = new ItemCounterActor(TextureAtlases.dialogScreenAtlas.a("super_thunder"), 1.2f);
		superThunderBooster.b(thunderBooster.D() + 104, 18);
		superThunderBooster.a("super_thunder");
		boosterGroup.c(superThunderBooster);
		addBoosterIconBackground(boosterGroup, superThunderBooster, y);
		bombBooster = new ItemCounterActor(TextureAtlases.dialogScreenAtlas.a("bomb"), 1.2f);
		bombBooster.b(superThunderBooster.D() + 104, 18);
		bombBooster.a("bomb");
		boosterGroup.c(bombBooster);
		addBoosterIconBackground(boosterGroup, bombBooster, y);
		novaBooster = new ItemCounterActor(TextureAtlases.dialogScreenAtlas.a("super_nova"), 1.2f);
		novaBooster.b(bombBooster.D() + 104, 18);
		novaBooster.a("super_nova");
		boosterGroup.c(novaBooster);
		addBoosterIconBackground(boosterGroup, novaBooster, y);
		harvestBooster = new ItemCounterActor(TextureAtlases.dialogScreenAtlas.a("harvest"), 1.2f);
		harvestBooster.b(104 + novaBooster.D(), 18);
		harvestBooster.a("harvest");
		boosterGroup.c(harvestBooster);
		addBoosterIconBackground(boosterGroup, harvestBooster, y);
		playGroup.c(boosterGroup);
	}
	
	private void addBoosterIconBackground(Group group, ItemCounterActor item, float y) {
		RegionImage i = new RegionImage(TextureAtlases.playScreenAtlas.a("bg_booster_icon"));
		i.b((item.F() - i.F()) / 2, y);
		item.a(0, i);
	}
	
	private void onBoosterUsed() {
	}
	
	/**
	 * Once the win dialog state is set this does nothing. State None lets c() keep updating the
	 * stage under the level-complete dialog.
	 */
	private void showLevelComplete() {
		if (state != PageState.WinDlg) {
			state = PageState.None;
			LevelCompleteDialog dialog = new LevelCompleteDialog(this);
			dialog.a(new ActionCallback() {
				@Override
				public void onAction() {
					showWinDialog();
				}
			});
			f(dialog);
		}
	}

	protected void showWinDialog() {
		state = PageState.WinDlg;
		if (wormSprite != null) {
			wormSprite.d_();
		}
		effectGroup.Y();
		timerRunning = false;
		winDialog = new WinDialog(this);
		winDialog.a(new ActionCallback() {
			@Override
			public void onAction() {
				winDialog = null;
			}
		});
		f(winDialog);
		SoundManager.getInstance().setMusic(SoundManager.MusicState.Play, false);
	}

	protected void showGameOver() {
		state = PageState.GameOver;
		timerRunning = false;
		gameOverDialog = new GameOverDialog(this);
		gameOverDialog.a(new ActionCallback() {
			@Override
			public void onAction() {
				gameOverDialog = null;
			}
		});
		f(gameOverDialog);
		SoundManager.getInstance().setMusic(SoundManager.MusicState.Play, false);
	}
	
	/**
	 * Only the Wait state can be paused; g() and d() both route here.
	 */
	public void pause() {
		if (state == PageState.Wait) {
			SoundManager.getInstance().setMusic(SoundManager.MusicState.Play, false);
			pauseDialog = new PauseDialog(this);
			pauseDialog.a(new ActionCallback() {
				@Override
				public void onAction() {
					pauseDialog = null;
				}
			});
			f(pauseDialog);
			state = PageState.Pause;
		}
	}
	
	public void resume() {
		state = PageState.Wait;
		SoundManager.getInstance().setMusic(SoundManager.MusicState.Play, true);
	}
	
	/**
	 * This opens only from Wait; startLevel relies on resetState having set Wait.
	 */
	public void showMissionDialog() {
		if (state == PageState.Wait) {
			state = PageState.Mission;
			missionDialog = new MissionRewardScreen(this);
			missionDialog.a(new ActionCallback() {
				@Override
				public void onAction() {
					missionDialog = null;
				}
			});
			f(missionDialog);
		}
	}
	
	/**
	 * setupTargets runs at once, while the monster's entrance calls startMonster when it arrives.
	 */
	public void startMission() {
		state = PageState.Wait;
		gameBoard.D();
		if (!isWormLevel) {
			showDragon();
		} else {
			showWorm();
		}
		setupTargets();
	}

	/**
	 * The entry state is saved and restored when the shop closes. The clock is stopped here and
	 * not restarted on close; the next matching move restarts it.
	 */
	public void openShop() {
		timerRunning = false;
		previousState = state;
		state = PageState.Shop;
		shopDialog = new ShopScreen(this);
		shopDialog.a(new ActionCallback() {
			@Override
			public void onAction() {
				state = PageState.Wait;
				shopDialog = null;
				state = previousState;
				refreshBoosterCounts();
			}
		});
		f(shopDialog);
	}
	
	/**
	 * caption is also the preference key both callbacks read the new count from. Any open buy
	 * dialog is replaced, and the state before this call is restored on close.
	 */
	public void showBuyBooster(final String name, final String caption,
                  final ItemCounterActor booster) {
		previousState = state;
		state = PageState.BuyBooster;
		if (buyBoosterDialog != null) {
			buyBoosterDialog.d_();
			buyBoosterDialog = null;
		}
		buyBoosterDialog = new BoosterShopDialog(name, caption, new ActionCallback() {
			@Override
			public void onAction() {
				booster.a(FruitCartoonGame.preferences.b(caption));
			}
		});
		buyBoosterDialog.a(new ActionCallback() {
			@Override
			public void onAction() {
				booster.a(FruitCartoonGame.preferences.b(caption));
				buyBoosterDialog = null;
				state = previousState;
			}
		});
		f(buyBoosterDialog);
	}
	
	public void resumeWithBoosters() {
		resume();
		refreshBoosterCounts();
		showShopHelp(0);
	}
	
	/**
	 * The shop tip appears at most once. It needs at least 10 coins, 3 launches and HelpShop
	 * unset, and the flag is saved as soon as the tip is built. time is the delay before it is
	 * added.
	 */
	private void showShopHelp(int time) {
		MissionPopup popup = null;
		if (FruitCartoonGame.preferences.b("Coin", 0) >= 10
				&& !FruitCartoonGame.preferences.b("HelpShop", false)
			&& FruitCartoonGame.preferences.b("launch_count", 0) >= 3) {
			popup = new MissionPopup(this, 4, LocalizedStrings.getInstance().get("shop_help"),
					5 + shopButton.D(),
					shopButton.E(), 3, shopButton);
			popup.j();
			FruitCartoonGame.preferences.a("HelpShop", true);
			FruitCartoonGame.preferences.a();
		}
		if (popup != null) {
			popup.closable = true;
			popup.h();
			final MissionPopup pp = popup;
			playGroup.a(Actions.a(Actions.c((float) time), Actions.a(new Runnable() {
				@Override
				public void run() {
					playGroup.c(pp);
				}
			})));
		}
	}
	
	/**
	 * moves here is not a move count but what remains of the mission target, which is passed to
	 * OutOfMoveDialog. ClearBlockerSpecial uses the live blocker count and CollectType sums every
	 * type. ClearAll sums only the sub-targets that are set: 7 of 10 chains and 4 of 4 ice gives
	 * 3.
	 */
	private void askExtraMoves() {
		int moves = 0;
		state = PageState.AskExtraMove;
		Level.MissionType type = board.mission.type;
		if (type == Level.MissionType.Kill) {
			moves = board.mission.killTarget - board.mission.killCount;
		} else if (type == Level.MissionType.SuperChain) {
			moves = board.mission.superChainTarget - board.mission.superChainCount;
		} else if (type == Level.MissionType.ClearChain) {
			moves = board.mission.chainTarget - board.mission.chainCount;
		} else if (type == Level.MissionType.ClearIce) {
			moves = board.mission.iceTarget - board.mission.iceCount;
		} else if (type == Level.MissionType.FindKey) {
			moves = board.mission.keyTarget - board.mission.keyCount;
		} else if (type == Level.MissionType.ClearBlockerSpecial) {
			moves = board.mission.specialBlockerCount;
		} else if (type == Level.MissionType.KillDragon) {
			moves = board.mission.dragonTarget - board.mission.dragonHits;
		} else if (type == Level.MissionType.Stretch) {
			moves = board.mission.stretchTarget - board.mission.stretchCount;
		} else if (type == Level.MissionType.CollectPower) {
			moves = board.mission.powerTarget - board.mission.powerCount;
		} else if (type == Level.MissionType.FruitClimb) {
			moves = board.mission.climbTarget - board.mission.climbCount;
		} else if (type == Level.MissionType.ClearBlocker) {
			moves = board.mission.blockerTarget - board.mission.blockerCount;
		} else if (type == Level.MissionType.CellType) {
			moves = board.mission.waterTarget - board.mission.waterCount;
		} else if (type == Level.MissionType.CollectType) {
			moves = 0;
			for (int i = 0; i < board.mission.collectTargets.size(); i++) {
				moves += board.mission.collectTargets.get(i) - board.mission.collectCounts.get(i);
			}
		} else if (type == Level.MissionType.ClearAll) {
			if (board.mission.chainTarget > 0) {
				moves += (board.mission.chainTarget - board.mission.chainCount);
			}
			if (board.mission.iceTarget > 0) {
				moves += (board.mission.iceTarget - board.mission.iceCount);
			}
			if (board.mission.blockerTarget > 0) {
				moves += (board.mission.blockerTarget - board.mission.blockerCount);
			}
		}
		extraMoveDialog = new OutOfMoveDialog(moves, board.mission.type, new ConfirmCallback() {
			@Override
			public void onConfirm() {
				state = PageState.Wait;
				movesLeft += 5;
				movesLabel.a("" + movesLeft);
				movesLabel.y().a(Actions.a(
						Actions.c(1.6f, 1.6f, 0.3f),
						Actions.c(1f, 1f, 0.1f)
						));
				gameBoard.i();
				for (BabeActor babe : babies) {
					if (babe.x()) {
						babe.b();
					}
				}
				extraMoveDialog = null;
			}

			@Override
			public void onCancelled() {
				state = PageState.Wait;
				onExtraMovesDeclined();
				playGroup.a(Actions.a(Actions.c(0.3f), Actions.a(new Runnable() {
					@Override
					public void run() {
						showGameOver();
					}
				})));
				extraMoveDialog = null;
			}
		});
		f(extraMoveDialog);
	}
	protected void onTimerStarted() {
	}
	/**
	 * Only the total changes here; c() counts the display up to it.
	 */
	protected void addScore(float x, float y, int delta) {
		score += delta;
	}

	/**
	 * Only timed levels show time bonuses. The label truncates the value, so 2.7 shows as "+2s",
	 * but the full 2.7 is added to remainingMoves when the label lands. Negative values carry
	 * their own minus sign.
	 */
	protected void addTimeBonus(float x, float y, final float v) {
		if (levelState.timeLimit != 0) {
			String prefix = v < 0 ? "" : "+";
			BitmapFont font = FontManager.getInstance().getFont("fntMission");
			final TypewriterLabel l = new TypewriterLabel(prefix +  (int) v + "s", font);
			l.e(0.8f);
			l.b(x, y);
			playGroup.c(l);
			UiEffects.flyTo(l, movesLabel.D(), movesLabel.E() - 30, Actions.a(new Runnable() {
				@Override
				public void run() {
					l.d_();
					remainingMoves += v;
				}
			}));
		}
	}

	protected void onMonsterKilled(CellView2 cell, Cell.CellType type) {
		if (board.mission.type == Level.MissionType.Kill) {
			board.mission.killCount++;
			updateTarget(cell, "worm", board.mission.killTarget - board.mission.killCount, false);
		}
	}
	public void onSuperChainBroken(CellView2 cell) {
		if (board.mission.type == Level.MissionType.SuperChain) {
			board.mission.superChainCount++;
			updateTarget(null, "super_chain", board.mission.superChainTarget - board.mission.superChainCount, false);
		}
	}
	/**
	 * Ice also counts in ClearAll, matching the sub-target setupTargets adds there.
	 */
	public void onIceCleared(CellView2 cell) {
		if (board.mission.type == Level.MissionType.ClearIce || board.mission.type == Level.MissionType.ClearAll) {
			board.mission.iceCount++;
			updateTarget(cell, "ice2", board.mission.iceTarget - board.mission.iceCount, false);
		}
	}
	/**
	 * The rescue counters fire once, when keyCount reaches keyTarget exactly.
	 */
	public void onKeyFound(Actor a) {
		if (board.mission.type == Level.MissionType.FindKey) {
			board.mission.keyCount++;
			if (board.mission.keyTarget == board.mission.keyCount) {
				ScreenManager.getInstance().getGame().showVideoAd();
				FruitCartoonGame.preferences.a("EventRescueFruitDragon", FruitCartoonGame.preferences.b("EventRescueFruitDragon", 0) + 1);
				FruitCartoonGame.preferences.a();
			}
			updateTarget(a, "key", board.mission.keyTarget - board.mission.keyCount, false);
			ScreenManager.getInstance().getGame().showInterstitial();
			SoundManager.getInstance().playSound(SoundManager.SoundType.BreakSuperChain);
		}
	}
	/**
	 * Special blockers can appear during play, so the remaining count can rise. The label shows
	 * specialBlockerCount itself rather than a target minus a count.
	 */
	public void onSpecialBlockerAdded() {
		if (board.mission.type == Level.MissionType.ClearBlockerSpecial) {
			board.mission.specialBlockerCount++;
			int index = 0;
			final int size = targetKeys.size();
			for (index = 0; index < size; index++) {
				if (targetKeys.get(index).equals("blocker_special"))
					break;
			}
			if (index >= size) {
				index = 0;
			}
			targetLabels.get(index).a("" + board.mission.specialBlockerCount);
			targetLabels.get(index).y().a(Actions.a(
					Actions.c(1.5f, 1.5f, 0.3f),
					Actions.b(1f, 1f)
					));
		}
	}
	public void onSpecialBlockerCleared(CellView2 cell) {
		if (board.mission.type == Level.MissionType.ClearBlockerSpecial) {
			board.mission.specialBlockerCount--;
			updateTarget(cell, "blocker_special", board.mission.specialBlockerCount, false);
		}
	}
	public void onStretch() {
		if (board.mission.type == Level.MissionType.Stretch) {
			board.mission.stretchCount++;
			updateTarget(null, "blocker_special", board.mission.stretchTarget - board.mission.stretchCount, false);
		}
	}
	public void requestViewAdvance() {
		// Only one view advance is requested per turn. turnAdvancePending stays set until the view
		// move in advanceView completes.
		if (!turnAdvancePending) {
			gameBoard.d();
			turnAdvancePending = true;
		}
	}
	public void onMoveFinished() {
		if (levelState.matchedMoves > 0) {
			for (int i = 0; i < babies.size(); i++) {
				// This runs only after at least one matching move this level. For each babe still
				// x(), three calls in a row without progress on its target trigger g() and restart
				// the count; other calls without progress use q(). Progress resets the count, and
				// the flag is cleared for the next call.
				if (babies.get(i).x()) {
					if (!collectedFlags.get(i)) {
						hitCounts.set(i, hitCounts.get(i) + 1);
						if (hitCounts.get(i) == 3) {
							babies.get(i).g();
							hitCounts.set(i, 0);
						} else {
							babies.get(i).q();
						}
					} else {
						hitCounts.set(i, 0);
					}
					collectedFlags.set(i, false);
				}
			}
		}
		// The five-moves warning fires when movesLeft is exactly 5 and the final mission is not
		// already complete. Mission3 levels speak through the first babe still x(); other levels
		// speak through the worm or the dragon.
		if (movesLeft == 5 && !turnHadMatch) {
			if (board.level.comboMission == Level.ComboMission.Mission3) {
				if (babies.size() > 0) {
					for (BabeActor a : babies) {
						if (a.x()) {
							a.g();
							a.a(LocalizedStrings.getInstance().get("5_move_remain"));
							break;
						}
					}
				}
			} else {
				if (isWormLevel) {
					wormSprite.a(LocalizedStrings.getInstance().get("5_move_remain_monster"));
					SoundManager.getInstance().playSound(SoundManager.SoundType.WormSmile);
				} else {
					dragonSprite.a_();
					dragonSprite.b();
					dragonSprite.a(LocalizedStrings.getInstance().get("5_move_remain_monster"));
					SoundManager.getInstance().playSound(SoundManager.SoundType.DragonSmile);
				}
				if (babies.size() > 0) {
					for (BabeActor a : babies) {
						if (a.x()) {
							a.g();
							break;
						}
					}
				}
			}
		}
	}
	/**
	 * Only CellType and CollectPower grow babes. The scale is 0.7 plus progress times 0.5 for
	 * water or 0.3 for power: 3 of 6 water gives 0.95, and full power gives 1.0.
	 */
	private void updateBabyGrowth() {
		Level.MissionType m = levelState.getMission().type;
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
					ratio = levelState.getMission().collectCounts.get(i) * 1f / levelState.getMission().collectTargets.get(i);
				} else if (m == Level.MissionType.CellType) {
					 ratio = levelState.getMission().waterCount * 1f / levelState.getMission().waterTarget;
				} else {
					ratio = levelState.getMission().powerCount * 1f / levelState.getMission().powerTarget;
				}
				babies.get(i).b(0.7f + value * ratio);
			}
		}
	}
	public void wormIdleAfter(float time) {
		if (isWormLevel) {
			wormSprite.a(Actions.a(Actions.c(time), Actions.a(new Runnable() {
				@Override
				public void run() {
					wormSprite.c();
				}
			})));
		}
	}
	public void monsterThrowObstacle(final float x, final float y, final ActionCallback callback) {
		if (isWormLevel) {
			wormSprite.b();
			wormSprite.a(Actions.a(
					Actions.c(0.5f),
					Actions.a(new Runnable() {
				@Override
				public void run() {
					throwMagic(x, y, 0.1f, callback);
				}
			}),
			Actions.c(0.5f),
			Actions.a(new Runnable() {
				@Override
				public void run() {
					wormSprite.c();
				}
			})
			));
			wormSprite.a(LocalizedStrings.getInstance().get("through_obstacle" + MathUtils.a(0, 2)));
			SoundManager.getInstance().playSound(SoundManager.SoundType.WormSmile);
		} else {
			dragonSprite.a_();
			dragonSprite.b();
			throwMagic(x, y, 0.1f, callback);
			dragonSprite.a(LocalizedStrings.getInstance().get("through_obstacle" + MathUtils.a(0, 2)));
			SoundManager.getInstance().playSound(SoundManager.SoundType.DragonSmile);
		}
	}
	public void showMissionHintAfter(float time) {
		if (babies.size() > 0) {
			babies.get(0).a(Actions.a(Actions.c(time), Actions.a(new Runnable() {
				@Override
				public void run() {
					showMissionHint();
				}
			})));
		}
	}
	protected void onWaterCollected(Actor a) {
		if (board.mission.type == Level.MissionType.CellType) {
			board.mission.waterCount++;
			updateTarget(a, "water", board.mission.waterTarget - board.mission.waterCount, false);
			FruitCartoonGame.preferences.a("EventFeedByWater", FruitCartoonGame.preferences.b("EventFeedByWater", 0) + 1);
			FruitCartoonGame.preferences.a();
			if (board.mission.waterTarget == board.mission.waterCount) {
				ScreenManager.getInstance().getGame().hideAds();
			}
		}
	}
	/**
	 * This finds the target slot by key; a key missing from targetKeys falls back to slot 0.
	 * collectedFlags marks the slot so onMoveFinished knows the target advanced during this move.
	 */
	private void updateTarget(Actor a, final String name, final int count, boolean highlight) {
		// Completing the last mission does three things. It calls the monster's a(), except on
		// Mission3 worm and Mission6 dragon levels. It sets turnHadMatch, which suppresses the
		// five-moves warning. It calls gameBoard.e() when no moves are left.
		if (board.isMissionComplete()) {
			gameBoard.d();
			if (!levelState.hasNextMission()) {
				if (isWormLevel) {
					if (levelState.comboMission != Level.ComboMission.Mission3)
						wormSprite.a();
				} else {
					if (levelState.comboMission != Level.ComboMission.Mission6)
						dragonSprite.a();
				}
				turnHadMatch = true;
				if (movesLeft == 0) {
					gameBoard.e();
				}
			}
		}
		int index = 0;
		final int size = targetKeys.size();
		for (index = 0; index < size; index++) {
			if (targetKeys.get(index).equals(name))
				break;
		}
		if (index >= size) {
			index = 0;
		}
		collectedFlags.set(index, true);
		// Without a source actor there is nothing to fly, so the label and babe update at once.
		// The bullet key is left alone here because onBulletFired updates slot 0 when its
		// projectile lands.
		if (a == null) {
			if (!name.equals("bullet")) {
				targetLabels.get(index).a("" + count);
				targetLabels.get(index).y().a(Actions.a(
						Actions.c(1.5f, 1.5f, 0.3f),
						Actions.b(1, 1)
						));
				BabeActor babe = babies.get(index);
				if (count <= 0) {
					babe.h();
					babe.i();
				} else {
					babe.f();
				}
			}
			return;
		}
		final Group fly = new Group();
		Actor ico = null;
		if (name.equals("worm")) {
			ico = new CellView2(new Cell(Cell.CellType.monster), false);
		} else {
			ico = new RegionImage(TextureAtlases.mainIconAtlas.a(name), a.F(), a.G());
		}
		if (highlight) {
			final RegionImage point = new RegionImage(TextureAtlases.mainIconEffectAtlas.a("point"));
			point.b(0, 1, 0, 1);
			point.b((ico.F() - point.F()) / 2, (ico.G() - point.G()) / 2);
			point.d(1.85f);
			point.a(Actions.c(Actions.a(
				Actions.c(1.75f, 1.75f, 0.15f),
				Actions.c(2, 2, 0.15f)
				)));
			fly.c(point);
		}
		fly.c(ico);
		fly.f(ico.F(), ico.G()); fly.b_(1);
		Vector2 corner = a.b(new Vector2(0, 0));
		fly.b(corner.d, corner.e);
		fly.b_(1);
		effectGroup.c(fly);
		Actor ico1 = targetIcons.get(index);
		Vector2 target = ico1.b(new Vector2(0, 0));
		final int index1 = index;
		UiEffects.flyTo(fly, target.d, target.e, ico1.F(), ico1.G(), Actions.a(new Runnable() {
			@Override
			public void run() {
				fly.d_();
				// Flights can land after setupTargets has rebuilt the lists for the next mission,
				// hence the bounds checks. The label only goes down: if flights carrying 4 and 3
				// land in the order 3 then 4, the second is ignored and the label stays at 3.
				if (index1 < targetLabels.size()) {
					int cur = Integer.parseInt(targetLabels.get(index1).l().toString());
					if (cur >= count) {
						targetLabels.get(index1).a("" + count);
						targetLabels.get(index1).y().a(Actions.a(
								Actions.c(1.5f, 1.5f, 0.3f),
								Actions.b(1, 1)
								));
					}
				}
				if (index1 < babies.size()) {
					final BabeActor babe = babies.get(index1);
					if (name.equals("water")) {
						babe.o();
					} else if (name.equals("power")) {
						babe.p();
					} else if (name.equals("key")) {
						babe.m();
					}
					// Water and power grow the babe through updateBabyGrowth once its b() callback
					// fires, so they skip the f() reaction used for other targets.
					boolean music = false;
					if (name.equals("water") || name.equals("power")) {
						music = true;
					}
					if (music) {
						babe.b(new ActionCallback() {
							@Override
							public void onAction() {
								updateBabyGrowth();
							}
						});
					}
					if (count <= 0) {
						// A finished key target waits 0.6 after n() before h(); other finished
						// targets wait 0.1.
						float delay = 0.1f;
						if (name.equals("key")) {
							babe.n();
							delay = 0.6f;
						}
						babe.a(Actions.a(Actions.c(delay), Actions.a(new Runnable() {
							@Override
							public void run() {
								babe.h();
							}
						})));
						babe.i();
					} else {
						if (!music) {
							babe.f();
						}
					}
				}
			}
		}));
	}
	/**
	 * Chains also count in ClearAll, matching the sub-target setupTargets adds there.
	 */
	protected void onChainCleared(CellView2 cell) {
		if (board.mission.type == Level.MissionType.ClearChain || board.mission.type == Level.MissionType.ClearAll) {
			board.mission.chainCount++;
			updateTarget(cell, "chain3", board.mission.chainTarget - board.mission.chainCount, false);
		}
	}
	protected void onPowerCollected(CellView2 cell, Cell.CellType t) {
		if (board.mission.type == Level.MissionType.CollectPower) {
			board.mission.powerCount++;
			updateTarget(cell, "power", board.mission.powerTarget - board.mission.powerCount, false);
		}
	}
	protected void onFruitCollected(CellView2 cell, Cell.CellType t, boolean special) {
		if (board.mission.type == Level.MissionType.CollectType) {
			// A fruit counts only while its type is below target, and a special cell counts 2.
			// Counts are capped at the target: with target 10 and 9 collected, a special makes 11,
			// stored as 10, so the remaining count never drops below 0. The event counter likewise
			// only rises while below target.
			int index = board.mission.collectTypes.indexOf(t);
			int current = board.mission.collectCounts.get(index);
			int max = board.mission.collectTargets.get(index);
			if (current < max) {
				FruitCartoonGame.preferences.a("EventCollectFruit", FruitCartoonGame.preferences.b("EventCollectFruit", 0) + 1);
				FruitCartoonGame.preferences.a();
				if (special) {
					board.mission.collectCounts.set(index, board.mission.collectCounts.get(index) + 2);
				} else {
					board.mission.collectCounts.set(index, board.mission.collectCounts.get(index) + 1);
				}
				if (board.mission.collectCounts.get(index) >= board.mission.collectTargets.get(index)) {
					board.mission.collectCounts.set(index, board.mission.collectTargets.get(index));
				}
				updateTarget(cell, t.toString(), board.mission.collectTargets.get(index) - board.mission.collectCounts.get(index), special);
			}
		}
	}
	/**
	 * Blockers also count in ClearAll, matching the sub-target setupTargets adds there.
	 */
	protected void onBlockerCleared(CellView2 cell) {
		if (board.mission.type == Level.MissionType.ClearBlocker || board.mission.type == Level.MissionType.ClearAll) {
			board.mission.blockerCount++;
			updateTarget(cell, "blocker1", board.mission.blockerTarget - board.mission.blockerCount, false);
		}
	}
	protected void onFruitClimbed(CellView2 cell) {
		if (board.mission.type == Level.MissionType.FruitClimb) {
			board.mission.climbCount++;
			ScreenManager.getInstance().getGame().showVideoAd();
			FruitCartoonGame.preferences.a("EventFruitClimbTop", FruitCartoonGame.preferences.b("EventFruitClimbTop", 0) + 1);
			FruitCartoonGame.preferences.a();
			SoundManager.getInstance().playSound(SoundManager.SoundType.Yeahhh);
			if (board.isMissionComplete()) {
				gameBoard.d();
				if (!levelState.hasNextMission()) {
					if (isWormLevel) {
						if (levelState.comboMission != Level.ComboMission.Mission3)
							wormSprite.a();
					} else {
						if (levelState.comboMission != Level.ComboMission.Mission6)
							dragonSprite.a();
					}
					turnHadMatch = true;
					if (movesLeft == 0) {
						gameBoard.e();
					}
				}
			}
			Actor tag = cell.a("ICON_TAG");
			if (tag instanceof BabeActor) {
				// use babe actor
				final BabeActor babe = (BabeActor) tag;
				babe.R();
				babe.c(false);
				Vector2 pointer = babe.b(new Vector2(0, 0));
				Vector2 v = babyRow.a(pointer);
				babe.b(v.d, v.e);
				babyRow.c(babe);
				babe.c(true);
				cell.d_();
				UiEffects.jumpTo(babe, 270, 0, babe.F(), babe.G(), Actions.a(new Runnable() {
					@Override
					public void run() {
						babe.h();
					}
				}));
			}
		}
	}
	/**
	 * The coin is saved before its animation starts; the flying sprite is only for show.
	 */
	protected void addCoin(float x, float y) {
		int coin = FruitCartoonGame.preferences.b("Coin", 0) + 1;
		FruitCartoonGame.preferences.a("Coin", coin);
		FruitCartoonGame.preferences.a();
		SoundManager.getInstance().playSound(SoundManager.SoundType.GetCoin);
		final RegionImage coin1 = new RegionImage(TextureAtlases.dialogScreenAtlas.a("coin"), 40, 43);
		coin1.b(gameBoard.D() + x + 60 - coin1.F() - 3, gameBoard.E() + y + 3);
		coin1.a(Actions.a(Actions.c(1.5f, 1.5f, 0.4f), Actions.a(shopButton.D() + 10, shopButton.E() + 10, 0.6f), Actions.a(new Runnable() {
			@Override
			public void run() {
				coin1.d_();
			}
		})));
		playGroup.c(coin1);
	}
	/**
	 * Only Mission6 dragon levels react to bullets here. The hit is counted at once, but the
	 * label, babe and dragon reactions wait until the bullet lands and read the mission counts at
	 * that moment.
	 */
	protected void onBulletFired(Actor a) {
		if (board.mission.type == Level.MissionType.KillDragon) {
			board.mission.dragonHits++;
			if (levelState.comboMission == Level.ComboMission.Mission6) {
				dragonSprite.b();
				updateTarget(null, "bullet", board.mission.dragonTarget - board.mission.dragonHits, false);
				final Group fly = new Group();
				Actor ico = new RegionImage(TextureAtlases.mainIconAtlas.a("bullet"), a.F(), a.G());
				fly.c(ico);
				fly.f(ico.F(), ico.G()); fly.b_(1);
				Vector2 corner = a.b(new Vector2(0, 0));
				fly.b(corner.d, corner.e);
				fly.b_(1);
				effectGroup.c(fly);
				Actor ico1 = dragonSprite;
				Vector2 tmp2 = ico1.b(new Vector2(ico1.F() / 2 - ico.F() / 2, ico1.G() / 3));
				UiEffects.flyTo(fly
						, tmp2.d, tmp2.e, a.F(), a.G(), Actions.a(new Runnable() {
					@Override
					public void run() {
						fly.d_();
						int count = board.mission.dragonTarget - board.mission.dragonHits;
						// As in updateTarget, the label only goes down.
						if (targetLabels.size() > 0 && Integer.parseInt(targetLabels.get(0).l().toString()) > count) {
							targetLabels.get(0).a("" + count);
							targetLabels.get(0).y().a(Actions.a(
									Actions.c(1.5f, 1.5f, 0.3f),
									Actions.b(1, 1)
									));
						}
						if (babies.size() > 0) {
							BabeActor babe = babies.get(0);
							if (count <= 0) {
								babe.h();
								babe.i();
							} else {
								babe.f();
							}
						}
						dragonSprite.d();
						SoundManager.getInstance().playSound(SoundManager.SoundType.Firework);
						if (board.mission.dragonHits >= board.mission.dragonTarget) {
							dragonSprite.e();
							SoundManager.getInstance().playSound(SoundManager.SoundType.DragonOrWormDie);
							ScreenManager.getInstance().getGame().showLeaderboard();
							FruitCartoonGame.preferences.a("EventBeatTheDragon", FruitCartoonGame.preferences.b("EventBeatTheDragon", 0) + 1);
							FruitCartoonGame.preferences.a();
						}
					}
				}));
			}
		}
	}
	/**
	 * Golden fruit advances dragonHits, the same counter bullets use.
	 */
	protected void onGoldenFound(Actor a) {
		if (board.mission.type == Level.MissionType.KillDragon) {
			board.mission.dragonHits++;
			ScreenManager.getInstance().getGame().showAds();
			FruitCartoonGame.preferences.a("EventFindGoldenFruit", FruitCartoonGame.preferences.b("EventFindGoldenFruit", 0) + 1);
			FruitCartoonGame.preferences.a();
			updateTarget(a, "golden", board.mission.dragonTarget - board.mission.dragonHits, false);
		}
	}
	protected void flyPointFromMoves(final Actor a, final ActionCallback callback) {
		// The point's travel duration is 0.0015 per unit of distance, with a floor of 0.085. For
		// 400 units it is 0.6; for 40 units it would be 0.06, so it is raised to 0.085. The
		// grow-in takes a quarter of that.
		final float k = 0.085f;
		final RegionImage move = new RegionImage(TextureAtlases.playScreenAtlas.a("pointer_circle"));
		move.b(movesLabel.y().D() + moveBg.F() / 2 - move.F() / 2, movesLabel.y().E() + movesLabel.G() / 2f - move.G() / 2);
		move.d(0);
		playGroup.a(movesLabel.y(), move);
		move.a(Actions.a(
				Actions.b(Actions.e(0, 0.15f),
				Actions.c(1.7f, 1.7f, 0.15f)
				),
				Actions.a(new Runnable() {
					@Override
					public void run() {
						move.d_();
					}
				})
				)
			);
		Vector2 v = movesLabel.b(new Vector2(movesLabel.F() / 2f, movesLabel.G() / 2f));
		final RegionImage mv = new RegionImage(TextureAtlases.mainIconEffectAtlas.a("point"));
		mv.b(v.d - mv.F() / 2, v.e - mv.G() / 2);
		mv.d(0.3f);
		mv.b_(1);
		effectGroup.c(mv);
		Vector2 v1 = a.b(new Vector2(0, 0));
		// This aims at the centre of the 60-unit square at a, not at its corner.
		v1.d += (60 - mv.F()) / 2;
		v1.e += (60 - mv.G()) / 2;
		float speed = (float) Math.sqrt(((v1.e - mv.E()) * (v1.e - mv.E()) + (v1.d - mv.D()) * (v1.d - mv.D()))) * 0.15f / 100;
		if (speed < k) {
			speed = k;
		}
		mv.a(Actions.a(
				Actions.b(
						Actions.c(1, 1, speed / 4), Actions.a(v1.d, v1.e, speed)),
						Actions.a(new Runnable() {
		
		@Override
		public void run() {
			mv.a(Actions.a(Actions.b(Actions.d(12, 12, 0.4f), Actions.e(0.1f, 0.3f)),
					Actions.a(new Runnable() {
						@Override
						public void run() {
							mv.d_();
						}
					})));
			// callback runs on arrival, alongside the fade-out rather than after it.
			if (callback != null) {
				callback.onAction();
			}
		}
	})));
	}
	/**
	 * A win needs the final mission complete. Otherwise every babe still x() reacts with e() and
	 * the extra-moves offer opens.
	 */
	protected void onOutOfMoves() {
		if (board.isMissionComplete() && !levelState.hasNextMission()) {
			onLevelWon();
			playGroup.a(Actions.a(Actions.c(0.3f), Actions.a(new Runnable() {
				@Override
				public void run() {
					showLevelComplete();
				}
			})));
		} else {
			for (BabeActor a : babies) {
				if (a.x()) {
					a.e();
				}
			}
			askExtraMoves();
		}
	}
	protected void advanceView() {
		// On non-Kill missions with more than one view point, the first call hands control to
		// gameBoard.g() and returns. The next call goes on to the view move or the mission end.
		// advanceStarted is cleared only when the view move finishes.
		if (!advanceStarted) {
			advanceStarted = true;
			if (board.mission.type != Level.MissionType.Kill && board.viewPoints.size() > 1) {
				gameBoard.g();
				return;
			}
		}
		// A pending view move takes the next entry in viewPoints. Offsets are 8 minus 60 per step.
		// The horizontal one loses another 8 unless the row is 0. The vertical one loses 8 only at
		// column 0 when the board has more columns than the view. For row 3 the horizontal offset
		// is 8 - 180 - 8 = -180.
		if (turnAdvancePending) {
			board.viewIndex++;
			GridPoint current = board.viewPoints.get(board.viewIndex);
			float x = 8.0f - current.row * 60.0f;
			float y = 8.0f - (board.colCount - board.viewSize - current.col) * 60.0f;
			float distHor = current.row != 0 ? x - 8.0f : x;
			float distVer = current.col == 0 && board.colCount > board.viewSize ? y - 8.0f : y;
			float speed = 1.5f;
			gameBoard.a(Actions.a(Actions.a(distHor, distVer, speed), Actions.a(new Runnable() {
				@Override
				public void run() {
					board.viewCol = board.viewPoints.get(board.viewIndex).col;
					board.viewRow = board.viewPoints.get(board.viewIndex).row;
					board.updateView();
					gameBoard.f();
					advanceStarted = false;
					turnAdvancePending = false;
				}
			}))
			);
		} else if (babyRow.Z().b != 0) {
			pendingAskMove = true;
		} else {
			finishMission();
		}
	}
	
	protected void scheduleGameOver() {
		playGroup.a(Actions.a(Actions.c(0.5f), Actions.a(new Runnable() {
			@Override
			public void run() {
				showGameOver();
			}
		})));
	}
	
	protected void onMoveMade(boolean matched) {
		if (hasMoveLimit) {
			// On move-limited levels movesLeft drops on every move, matched or not. gameBoard.c()
			// runs only when the move that reaches zero was a match. Timed levels instead start
			// the clock on the first matching move.
			movesLeft--;
			if (matched) {
				levelState.matchedMoves++;
				if (movesLeft == 0) {
					gameBoard.c();
				}
			}
		} else {
			if (hasExtraMoves && !timerRunning) {
				if (matched) {
					timerRunning = true;
					onTimerStarted();
				}
			}
		}
		if (hasMoveLimit) {
			movesLabel.a("" + movesLeft);
			movesLabel.y().a(Actions.a(
					Actions.c(1.3f, 1.3f, 0.2f),
					Actions.c(1f, 1f, 0.1f)
					));
			
		}
	}
	protected void onCombo(int combo) {
	}
	protected void showShopHelpDelayed() {
		showShopHelp(8);
	}
	protected void resetState() {
		hasExtraMoves = false;
		timerRunning = false;
		// A positive timeLimit makes the level timed, and remainingMoves is then counted down by
		// delta in c(). A positive moveLimit separately enables the move counter.
		remainingMoves = prevRemainingMoves = displayedMoves = levelState.timeLimit;
		if (levelState.timeLimit > 0) {
			hasExtraMoves = true;
		}
		levelState.matchedMoves = 0;
		turnAdvancePending = false;
		advanceStarted = false;
		pendingAskMove = false;
		// Combo missions 4, 5 and 6 use the dragon; every other value, null included, makes a worm
		// level.
		if (levelState.comboMission != Level.ComboMission.Mission4
				&& levelState.comboMission != Level.ComboMission.Mission5
				&& levelState.comboMission != Level.ComboMission.Mission6) {
			isWormLevel = true;
		} else {
			isWormLevel = false;
		}
		hasMoveLimit = false;
		startMoves = levelState.moveLimit;
		movesLeft = startMoves;
		if (levelState.moveLimit > 0) {
			hasMoveLimit = true;
		}
		score = 0;
		displayedScore = 0;
		if (babyRow != null){
			babyRow.v();
		}
		if (babies != null)
			babies.clear();
		if (wormSprite != null) {
			wormSprite.t();
		}
		if (dragonSprite != null) {
			dragonSprite.t();
		}
		effectGroup.v();
		playGroup.t();
		starsShown = 0;
		comboCount = 0;
        turnHadMatch = false;
		FruitCartoonGame.preferences.a("isDisplayVideo", true);
		FruitCartoonGame.preferences.a();
		state = PageState.Wait;
	}
	
	protected void resetHud() {
		if (pauseDialog != null && pauseDialog.x()) {
			pauseDialog.d_();
		}
		if (gameBoard != null) {
			gameBoard.d_();
		}
		if (boardLayer != null) {
			boardLayer.d_();
		}
		if (wormSprite != null) {
			wormSprite.d_();
		}
		if (dragonSprite != null) {
			dragonSprite.d_();
		}
		if (overlayGroup != null) {
			overlayGroup.d_();
		}
		playGroup.t();
		updateTimeLabel();
		levelLabel.a(Integer.toString(levelState.levelNumber));
		if (GameData.pageCount == 0) {
			levelLabel.a("");
		}
		if (blurOverlay != null) {
			blurOverlay.d_();
			blurOverlay = null;
		}
		startIcon1.a(TextureAtlases.playScreenAtlas.a("start1_grey"));
		startIcon2.a(TextureAtlases.playScreenAtlas.a("start1_grey"));

		startIcon3.a(TextureAtlases.playScreenAtlas.a("start1_grey"));
		
		// Each star marker sits at its threshold's share of star3Score * 1.1, the same total c()
		// uses for the bar fill. With bar width 300, star1Score 3000 and star3Score 10000, the
		// first marker is at 300 * 3000 / 11000, about 82 along the bar, minus 20.
		float total = levelState.star3Score * 1.1f;
		startIcon1.f(scoreProgress.D() + scoreProgress.F() * levelState.star1Score / total - 20);
		startIcon2.f(scoreProgress.D() + scoreProgress.F() * levelState.star2Score / total - 20);
		startIcon3.f(scoreProgress.D() + scoreProgress.F() * levelState.star3Score / total - 20);
		scoreProgress.c(0f);
		
		if (levelState.timeLimit == 0) {
			movesLabel.a("" + movesLeft);
		} else {
			movesLabel.a("" + (int) Math.floor(remainingMoves));
		}
		
		// refreshBoosterCounts must run before setupBoosterLocks. The latter adds the free booster
		// of an unlock level to the count just loaded, and that bonus exists only on the actor,
		// never in preferences.
		refreshBoosterCounts();
		setupBoosterLocks();
	}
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
		// Story unlock levels are hammer 6, thunder 8, super thunder 9, bomb 14, nova 20 and
		// harvest 25. Adventure locks the first four below level 2, and nova and harvest below 5;
		// novaLevel and superThunderLevel keep their defaults of 5 and 2 there. Any other mode
		// unlocks everything and passes level 0.
		if (levelState.gameMode == Level.GameMode.Story) {
			hammerLocked = levelState.levelNumber < 6;
			thunderLocked = levelState.levelNumber < 8;
			superThunderLocked = levelState.levelNumber < 9;
			bombLocked = levelState.levelNumber < 14;
			novaLocked = levelState.levelNumber < 20;
			harvestLocked = levelState.levelNumber < 25;
			harvestLevel = 25;
			superThunderLevel = 9;
			novaLevel = 20;
			hammerLevel = 6;
			thunderLevel = 8;
			bombLevel = 14;
		} else if (levelState.gameMode == Level.GameMode.Adventure) {
			boolean early = levelState.levelNumber < 2;
			thunderLocked = early;
			superThunderLocked = early;
			bombLocked = early;
			hammerLocked = early;
			novaLocked = levelState.levelNumber < 5;
			harvestLocked = levelState.levelNumber < 5;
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
		// Only Story mode grants a free booster, and only on the exact unlock level. The else-if
		// chain gives at most one, and that booster becomes activeBooster, the only one the
		// booster tutorial lets the player pick.
		if (levelState.gameMode == Level.GameMode.Story) {
			if (levelState.levelNumber == hammerLevel) {
				hammerBooster.a(hammerBooster.a() + 1);
				activeBooster = hammerBooster;
			} else if (levelState.levelNumber == thunderLevel) {
				thunderBooster.a(thunderBooster.a() + 1);
				activeBooster = thunderBooster;
			} else if (levelState.levelNumber == superThunderLevel) {
				superThunderBooster.a(superThunderBooster.a() + 1);
				activeBooster = superThunderBooster;
			} else if (levelState.levelNumber == bombLevel) {
				bombBooster.a(bombBooster.a() + 1);
				activeBooster = bombBooster;
			} else if (levelState.levelNumber == novaLevel) {
				novaBooster.a(novaBooster.a() + 1);
				activeBooster = novaBooster;
			} else if (levelState.levelNumber == harvestLevel) {
				harvestBooster.a(harvestBooster.a() + 1);
				activeBooster = harvestBooster;
			}
		}
		hammerBooster.b(hammerLocked);
		hammerBooster.b(hammerLevel);
		bombBooster.b(bombLocked);
		bombBooster.b(bombLevel);
		thunderBooster.b(thunderLocked);
		thunderBooster.b(thunderLevel);
		superThunderBooster.b(superThunderLocked);
		superThunderBooster.b(superThunderLevel);
		novaBooster.b(novaLocked);
		novaBooster.b(novaLevel);
		harvestBooster.b(harvestLocked);
		harvestBooster.b(harvestLevel);
	}
	
	public void refreshBoosterCounts() {
		int hammer = FruitCartoonGame.preferences.b("Hammer", 0);
		hammerBooster.a(hammer);
		int boom = FruitCartoonGame.preferences.b("Boom", 0);
		bombBooster.a(boom);
		int thunder = FruitCartoonGame.preferences.b("Thunder", 0);
		thunderBooster.a(thunder);
		int superThunder = FruitCartoonGame.preferences.b("ThunderV", 0);
		superThunderBooster.a(superThunder);
		int nova = FruitCartoonGame.preferences.b("Nova", 0);
		novaBooster.a(nova);
		int color = FruitCartoonGame.preferences.b("Color", 0);
		harvestBooster.a(color);
	}
	
	protected void createLevel() {
		levelState = new Level();
	}
	public void startLevel() {
		// The order matters. createLevel supplies levelState, and resetState derives moves, timer
		// and worm or dragon from it. resetHud reads those values and disposes of the previous
		// board before the new Board and GameBoard are built.
		createLevel();
		resetState();
		resetHud();
		if (levelState.comboMission == Level.ComboMission.Mission4
				|| levelState.comboMission == Level.ComboMission.Mission5
				|| levelState.comboMission == Level.ComboMission.Mission6) {
			SoundManager.getInstance().setMusic(SoundManager.MusicState.Play, true, true, true);
		} else {
			SoundManager.getInstance().setMusic(SoundManager.MusicState.Play, true, false, true);
		}
		board = new Board();
		board.load(levelState);
		boardLayer = new ClippedGroup();
		gameBoard = new GameBoard(board);
		gameBoard.a();
		// Each listener method only forwards to the handler called in its body, whatever the
		// method's own name. For example, setTint's three floats reach addTimeBonus as x, y and
		// the bonus value.
		gameBoard.a(new ActorActions() {

			@Override
			public void moveBy(float distance, float duration, int strength) {
				PlayScreen.this.addScore(distance, duration, strength);
			}

			@Override
			public void drawCell(CellView2 cell, Cell.CellType type) {
				PlayScreen.this.onMonsterKilled(cell, type);
			}

			@Override
			public void addActor(Actor a) {
				PlayScreen.this.onWaterCollected(a);
			}

			@Override
			public void draw(CellView2 cell) {
				PlayScreen.this.onChainCleared(cell);
			}

			@Override
			public void eraseCell(CellView2 cell, Cell.CellType type) {
				PlayScreen.this.onPowerCollected(cell, type);
			}

			@Override
			public void drawCellOutlined(CellView2 cell, Cell.CellType type, boolean special) {
				PlayScreen.this.onFruitCollected(cell, type, special);
			}

			@Override
			public void setPosition(float x, float y) {
				PlayScreen.this.addCoin(x, y);
			}

			@Override
			public void onActivate() {
				PlayScreen.this.onOutOfMoves();
			}

			@Override
			public void onDeactivate() {
				PlayScreen.this.scheduleGameOver();
			}

			@Override
			public void setTint(float r, float g, float b) {
				PlayScreen.this.addTimeBonus(r, g, b);
			}

			@Override
			public void setDuration(int combo) {
				PlayScreen.this.onCombo(combo);
			}

			@Override
			public void flash(CellView2 cell) {
				PlayScreen.this.onBlockerCleared(cell);
			}

			@Override
			public void onReset() {
				PlayScreen.this.showShopHelpDelayed();
			}

			@Override
			public void setVisible(boolean matched) {
				PlayScreen.this.onMoveMade(matched);
			}

			@Override
			public void erase(CellView2 cell) {
				PlayScreen.this.onFruitClimbed(cell);
			}

			@Override
			public void removeActor(Actor a) {
				PlayScreen.this.onBulletFired(a);
			}

			@Override
			public void showActor(Actor a) {
				PlayScreen.this.onGoldenFound(a);
			}

			@Override
			public void highlight(CellView2 cell) {
				PlayScreen.this.onSuperChainBroken(cell);
			}

			@Override
			public void unhighlight(CellView2 cell) {
				PlayScreen.this.onIceCleared(cell);
			}

			@Override
			public void hideActor(Actor a) {
				PlayScreen.this.onKeyFound(a);
			}

			@Override
			public void addActorThen(Actor a, ActionCallback callback) {
				PlayScreen.this.flyPointFromMoves(a, callback);
			}

			@Override
			public void onDispose() {
				PlayScreen.this.advanceView();
			}

			@Override
			public void tintTo(float r, float g, float b, ActionCallback callback) {
				PlayScreen.this.throwMagic(r, g, b, callback);
			}

			@Override
			public void scaleTo(float r, float g, float b, ActionCallback callback) {
				PlayScreen.this.throwFromBaby(r, g, b, callback);
			}

			@Override
			public void rotateTo(float ax, float ay, float duration, ActionCallback callback) {
				PlayScreen.this.sendWorm(ax, ay, duration, callback);
			}

			@Override
			public void onHide() {
				PlayScreen.this.onSpecialBlockerAdded();
			}

			@Override
			public void shake(CellView2 cell) {
				PlayScreen.this.onSpecialBlockerCleared(cell);
			}

			@Override
			public void onClick() {
				PlayScreen.this.onStretch();
			}

			@Override
			public void onDrag() {
				PlayScreen.this.requestViewAdvance();
			}

			@Override
			public void onTap() {
				PlayScreen.this.onMoveFinished();
			}

			@Override
			public void setAlpha(float time) {
				PlayScreen.this.wormIdleAfter(time);
			}

			@Override
			public void animateMove(float ax, float ay, ActionCallback callback) {
				PlayScreen.this.monsterThrowObstacle(ax, ay, callback);
			}

			@Override
			public void setOrigin(float time) {
				PlayScreen.this.showMissionHintAfter(time);
			}

			@Override
			public void onRelease() {
				PlayScreen.this.lockBoosters();
			}

			@Override
			public void onCancel() {
				PlayScreen.this.unlockBoosters();
			}

		});
		// The clip area is viewSize steps of 60 plus 16, and each direction where the board
		// exceeds the view loses 8. With viewSize 9 that gives 556, or 548 along a scrolling
		// direction.
		float x = board.viewSize * 60.0f + 16.0f;
		float y = board.viewSize * 60.0f + 16.0f;
		if (board.colCount > board.viewSize) {
			y -= 8.0f;
		}
		if (board.rowCount > board.viewSize) {
			x -= 8.0f;
		}
		boardLayer.b(42, -8 + (af() - 960) / 3);
		boardLayer.f(x, y);
		playGroup.a(pauseButton, boardLayer);
		boardLayer.c(gameBoard);
		// Play starts on the last view point, using the same 60-per-step, 8-margin offsets as
		// advanceView. With colCount 12, viewSize 9 and column 0, the vertical offset is 8 - 180 =
		// -172.
		board.viewIndex = board.viewPoints.size() - 1;
		GridPoint current = board.viewPoints.get(board.viewIndex);
		board.viewRow = current.row;
		board.viewCol = current.col;
		float dx = 8.0f - current.row * 60.0f;
		float x1 = (current.row != 0) ? dx - 8.0f : dx;
		float dy = 8.0f - (board.colCount - board.viewSize - current.col) * 60.0f;
		gameBoard.b(x1, dy);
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

	protected void updateTimeLabel() {
		if (levelState.timeLimit > 0) {
			movesLabel.a("" + MathUtils.f((float) displayedMoves));
		}
	}

	/**
	 * While a dialog state is active and its dialog field is set, only that dialog receives delta.
	 * super.c is skipped, so the board, the score count-up and the timer all stand still until the
	 * dialog's close callback clears the field or the state changes.
	 */
	@Override
	public void c(final float delta) {
		if (state == PageState.Pause && pauseDialog != null) {
			pauseDialog.a(delta);
		} else if (state == PageState.Shop && shopDialog != null) {
			shopDialog.a(delta);
		} else if (state == PageState.AskExtraMove && extraMoveDialog != null) {
			extraMoveDialog.a(delta);
		} else if (state == PageState.BuyBooster && buyBoosterDialog != null) {
			buyBoosterDialog.a(delta);
		} else if (state == PageState.WinDlg && winDialog != null) {
			winDialog.a(delta);
		} else if (state == PageState.GameOver && gameOverDialog != null) {
			gameOverDialog.a(delta);
		} else {
			super.c(delta);
			if (disposed && scoreLabel != null) {
				if (displayedScore < score) {
					// The shown score closes 5% of the remaining gap each frame, at least 5
					// points, and never passes score. With score 1000 and displayedScore 0 the
					// first step is 50. With a gap of 60 the step is 3, raised to 5. With a gap of
					// 4 the else branch snaps to score.
					int add = (int) ((score - displayedScore) * 0.05);
					if (add < 5)
						add = 5;
					if (displayedScore + add <= score) {
						displayedScore += add;
					} else {
						displayedScore = score;
					}
				}
				scoreLabel.a("" + displayedScore);
				// The bar uses the same scale as the star markers placed in resetHud: full width
				// is star3Score * 1.1, so the third star sits at about 91%. With star3Score 10000,
				// a displayed score of 5500 gives 50.
				scoreProgress.b(displayedScore * 100f / (levelState.star3Score * 1.1f));
				
				// The clock runs only in Wait state, after timerRunning was set by the first
				// matching move or a booster drop. Pause, shop and every other state freeze it.
				if (timerRunning && hasExtraMoves && state == PageState.Wait) {
					remainingMoves -= delta;
					// timerRunning is cleared before onTimeUp and gameBoard.c(), so this branch is
					// entered once. displayedMoves is zeroed so updateTimeLabel below shows 0.
					if (remainingMoves <= 0) {
						timerRunning = false;
						displayedMoves = 0;
						onTimeUp();
						gameBoard.c();
					} else {
						if (remainingMoves > 10.0) {
						}
						// displayedMoves moves toward remainingMoves by at most
						// GameConfig.fontSize * delta per frame and snaps once closer than that. A
						// bonus added in addTimeBonus therefore counts up on the label rather than
						// jumping.
						if (displayedMoves + GameConfig.fontSize * delta < remainingMoves) {
							displayedMoves += GameConfig.fontSize * delta;
						} else if (displayedMoves - GameConfig.fontSize * delta > remainingMoves) {
							displayedMoves -= GameConfig.fontSize * delta;
						} else {
							displayedMoves = remainingMoves;
						}
					}
					updateTimeLabel();
				}
				// The else-if chain and the starsShown gate light at most one star per frame,
				// strictly in order. A large score jump lights the second and third stars on the
				// following frames.
				if (displayedScore >= levelState.star1Score && starsShown == 0) {
					starsShown ++;
					startIcon1.a(TextureAtlases.playScreenAtlas.a("start1_active"));
					UiEffects.bounce(startIcon1, 0.2f, 0.2f, 2);
					final ParticleActor star = new ParticleActor("effects/staractive.xml", TextureAtlases.playScreenAtlas);
					star.b(startIcon1.D() + startIcon1.F() / 2, startIcon1.E() + startIcon1.G() / 2);
					playGroup.c(star);
					star.a();
					star.a(Actions.a(Actions.c(3), Actions.a(new Runnable() {
						@Override
						public void run() {
							star.d_();
						}
					})));
				} else if (displayedScore >= levelState.star2Score && starsShown == 1) {
					starsShown ++;
					startIcon2.a(TextureAtlases.playScreenAtlas.a("start1_active"));
					UiEffects.bounce(startIcon2, 0.2f, 0.2f, 2);
					final ParticleActor star = new ParticleActor("effects/staractive.xml", TextureAtlases.playScreenAtlas);
					star.b(startIcon2.D() + startIcon2.F() / 2, startIcon2.E() + startIcon2.G() / 2);
					playGroup.c(star);
					star.a();
					star.a(Actions.a(Actions.c(3), Actions.a(new Runnable() {
						@Override
						public void run() {
							star.d_();
						}
					})));
				} else if (displayedScore >= levelState.star3Score && starsShown == 2) {
					starsShown ++;
					startIcon3.a(TextureAtlases.playScreenAtlas.a("start1_active"));
					UiEffects.bounce(startIcon3, 0.2f, 0.2f, 2);
					final ParticleActor star = new ParticleActor("effects/staractive.xml", TextureAtlases.playScreenAtlas);
					star.b(startIcon3.D() + startIcon3.F() / 2, startIcon3.E() + startIcon3.G() / 2);
					playGroup.c(star);
					star.a();
					star.a(Actions.a(Actions.c(3), Actions.a(new Runnable() {
						@Override
						public void run() {
							star.d_();
						}
					})));
				}
				// This polls the condition advanceView deferred. Once babyRow.Z().b reads zero,
				// the mission is finished here instead.
				if (pendingAskMove && babyRow.Z().b == 0) {
					pendingAskMove = false;
					finishMission();
				}
			}
		}
	}

	private void showDancingFruit() {
		final AnimatedActor fruit = UiEffects.createSpriteFromAtlas
				("dancing_fruit", TextureAtlases.playScreenAtlas);
		fruit.b(ae() / 2 - 269, 300);
		fruit.f();
		effectGroup.c(fruit);
		SoundManager.getInstance().playSound(SoundManager.SoundType.FruitDancing);
		
		AnimatedActor anim = UiEffects.createSpriteFromAtlas("home",
				TextureAtlases.homeScreenAtlas);
		anim.a("play");
		anim.d(0.45f);
		Vector2 v = babyRow.b(new Vector2(0, 0));
		anim.b(ae() / 2 + 100 - 252,
				v.e - 50);
		effectGroup.c(anim);
		
		BabeActor a = new BabeActor("baby" + MathUtils.a(1, 3));
		float width = (ae() - 640.0f) / 2;
		a.b(width + 200, v.e);
		a.c();
		effectGroup.c(a);
	}
	/**
	 * Half a second after a mission ends, either the next mission is set up on the same board, or,
	 * after the last one, the dancing fruit plays and gameBoard.a receives the moves left 1.3
	 * later.
	 */
	private void finishMission() {
		playGroup.a(Actions
				.a(Actions.c(0.5f), Actions.a(new Runnable() {
					@Override
					public void run() {
						if (levelState.hasNextMission()) {
							levelState.nextMission();
							board.resetMission();
							setupTargets();
							startMonster();
						} else {
							showDancingFruit();
							playGroup.a(Actions.a(Actions.c(1.3f), Actions.a(new Runnable() {
								@Override
								public void run() {
									gameBoard.a(movesLeft);
								}
							})));
						}
					}
				})));
	}
	/**
	 * Worm ClearAll missions skip the worm's b(); gameBoard.b() runs in every case.
	 */
	private void startMonster() {
		if (!isWormLevel) {
			dragonSprite.a_();
			dragonSprite.b();
			gameBoard.b();
		} else {
			if (board.mission.type != Level.MissionType.ClearAll) {
				wormSprite.b();
			}
			gameBoard.b();
		}
	}
	protected void onLevelWon() {
		
	}
	protected void onExtraMovesDeclined() {
		if (board.mission.type == Level.MissionType.Kill) {
		}
	}
	public void throwMagic(float ax, float ay, float time, final ActionCallback callback) {
		Actor a = wormSprite;
		if (!isWormLevel)
			a = dragonSprite;
		final RegionImage i = new RegionImage(TextureAtlases.mainIconEffectAtlas.a("magic_point"));
		Vector2 v = a.b(new Vector2(a.F() / 2, a.G() / 3));
			i.b(v.d - i.F() / 2, v.e - i.G() / 2);
		i.b(1, 1, 1, 0);
		i.d(0.5f);
		Vector2 v1 = gameBoard.b(new Vector2(ax, ay));
		i.a(Actions.a(Actions.c(time),
				Actions.a(new Runnable() {
			@Override
			public void run() {
				SoundManager.getInstance().playSound(SoundManager.SoundType.WormDragonObstacle);
			}
		}),
		Actions.e(1, 0.1f),
				Actions.b(Actions.c(1, 1, 0.2f), Actions.a(v1.d + (60 - i.F()) / 2, v1.e + (60 - i.G()) / 2, 0.4f)),
				Actions.a(new Runnable() {
					
					@Override
					public void run() {
						i.d_();
						if (callback != null) {
							callback.onAction();
						}
					}
				})
				)
			);
		effectGroup.c(i);
	}
	public void throwFromBaby(final float ax, final float ay, final float time, final ActionCallback callback) {
		final RegionImage i = new RegionImage(TextureAtlases.mainIconEffectAtlas.a("point"));
		i.b(0, 1, 0, 0);
		i.d(0.5f);
		effectGroup.c(i);
		babyRow.a(Actions.a(Actions.c(2.0f + time), Actions.a(new Runnable() {
			@Override
			public void run() {
				BabeActor a = babies.get(0);
				Vector2 v = a.b(new Vector2(a.F() / 2, a.G() / 3));
					i.b(v.d - i.F() / 2, v.e - i.G() / 2);
				Vector2 v1 = gameBoard.b(new Vector2(ax, ay));
				i.a(Actions.a(
					Actions.e(1, 0.1f),
					Actions.b(Actions.c(1, 1, 0.2f), Actions.a(v1.d + (60 - i.F()) / 2, v1.e + (60 - i.G()) / 2, 0.4f)),
					Actions.a(new Runnable() {
						@Override
						public void run() {
							i.d_();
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
	private void flyMagic(Actor a, Actor b, float time, final ActionCallback callback) {
		final RegionImage i = new RegionImage(TextureAtlases.mainIconEffectAtlas.a("magic_point"));
		Vector2 v = a.b(new Vector2(a.F() / 2, a.G() / 3));
			i.b(v.d - i.F() / 2, v.e - i.G() / 2);
		i.b(1, 1, 1, 0);
		i.d(0.5f);
		Vector2 v1 = b.b(new Vector2(b.F() / 2, b.G() / 3));
		i.a(Actions.a(Actions.c(time),
				Actions.e(1, 0.1f),
				Actions.b(Actions.c(1, 1, 0.2f), Actions.a(v1.d - i.F() / 2, v1.e - i.G() / 2, 0.4f)),
				Actions.a(new Runnable() {
					
					@Override
					public void run() {
						i.d_();
						if (callback != null) {
							callback.onAction();
						}
					}
				})
				)
			);
		effectGroup.c(i);
	}
	public void sendWorm(float ax, float ay, float time, final ActionCallback callback) {
		final AnimatedActor worm = UiEffects.createSprite("worm", "worm");
		Vector2 v = wormSprite.b(new Vector2(0, 0));
		worm.b(v.d, v.e);
		SoundManager.getInstance().playSound(SoundManager.SoundType.WormMove);
		Vector2 v1 = gameBoard.b(new Vector2(ax, ay));
		worm.a(Actions.a(Actions.c(time),
				Actions.a(new Runnable() {
			@Override
			public void run() {
			}
		}),
				Actions.a(v1.d + (60 - worm.F()) / 2, v1.e + (60 - worm.G()) / 2, 1.6f),
				Actions.a(new Runnable() {
					
					@Override
					public void run() {
						worm.d_();
						if (callback != null) {
							callback.onAction();
						}
					}
				})
				)
			);
		effectGroup.c(worm);
		wormSprite.c(false);
	}
	@Override
	public void onBack() {
		pause();
	}

	@Override
	public void onPause() {
		pause();
	}

	/**
	 * value 0 selects the plain constructor, as FruitClimb targets do.
	 */
	private BabeActor createBaby(Cell.CellType c, float x, float y, int value, String b) {
		String babyName = "";
		float c1 = 0;
		if (c == Cell.CellType.Type1) {
			babyName = "baby1";
			c1 = 0.1f;
		} else if (c == Cell.CellType.Type2) {
			babyName = "baby2";
			c1 = 0.3f;
		} else {
			babyName = "baby3";
			c1 = 0.3f;
		}
		BabeActor a = null;
		if (value == 0) {
			a = new BabeActor(babyName);
		} else {
			a = new BabeActor(babyName, b, value, c1);
		}
		a.b(x, y);
		a.a();
		return a;
	}
	/**
	 * babies, targetKeys, targetLabels and targetIcons are rebuilt together and share indexes, so
	 * every branch adds one key per entry in cells. For CollectType, cells and values are the
	 * mission's own lists, not copies.
	 */
	private void setupTargets() {
		babies.clear();
		targetKeys.clear();
		targetLabels.clear();
		targetIcons.clear();
		babyRow.v();
		float width = (ae() - 640.0f) / 2;
		babyRow.f(width);
		ArrayList cells = new ArrayList<>();
		ArrayList<Integer> values = new ArrayList<Integer>();
		if (board.mission.type == Level.MissionType.CollectType) {
			cells = board.mission.collectTypes;
			values = board.mission.collectTargets;
			for (Cell.CellType c : (ArrayList<Cell.CellType>) cells) {
				targetKeys.add(c.toString());
			}
		} else if (board.mission.type == Level.MissionType.ClearChain) {
			cells.add(Cell.typeFromCode(MathUtils.a(1, 3)));
			values.add(board.mission.chainTarget - board.mission.chainCount);
			targetKeys.add("chain3");
		} else if (board.mission.type == Level.MissionType.CellType) {
			cells.add(Cell.typeFromCode(MathUtils.a(1, 3)));
			values.add(board.mission.waterTarget - board.mission.waterCount);
			targetKeys.add("water");
		} else if (board.mission.type == Level.MissionType.ClearIce) {
			cells.add(Cell.typeFromCode(MathUtils.a(1, 3)));
			values.add(board.mission.iceTarget - board.mission.iceCount);
			targetKeys.add("ice2");
		} else if (board.mission.type == Level.MissionType.Kill) {
			cells.add(Cell.typeFromCode(MathUtils.a(1, 3)));
			values.add(board.mission.killTarget - board.mission.killCount);
			targetKeys.add("worm");
		} else if (board.mission.type == Level.MissionType.ClearAll) {
			if (board.mission.chainTarget > 0) {
				cells.add(Cell.CellType.Type1);
				values.add(board.mission.chainTarget - board.mission.chainCount);
				targetKeys.add("chain3");
			}
			if (board.mission.iceTarget > 0) {
				cells.add(Cell.CellType.Type2);
				values.add(board.mission.iceTarget - board.mission.iceCount);
				targetKeys.add("ice2");
			}
			if (board.mission.blockerTarget > 0) {
				cells.add(Cell.CellType.Type3);
				values.add(board.mission.blockerTarget - board.mission.blockerCount);
				targetKeys.add("blocker1");
			}
		} else if (board.mission.type == Level.MissionType.ClearBlockerSpecial) {
			cells.add(Cell.typeFromCode(MathUtils.a(1, 3)));
			values.add(board.mission.specialBlockerCount);
			targetKeys.add("blocker_special");
		} else if (board.mission.type == Level.MissionType.SuperChain) {
			cells.add(Cell.typeFromCode(MathUtils.a(1, 3)));
			values.add(board.mission.superChainTarget - board.mission.superChainCount);
			targetKeys.add("super_chain");
		} else if (board.mission.type == Level.MissionType.FindKey) {
			cells.add(Cell.typeFromCode(MathUtils.a(1, 3)));
			values.add(board.mission.keyTarget - board.mission.keyCount);
			targetKeys.add("key");
		} else if (board.mission.type == Level.MissionType.CollectPower) {
			cells.add(Cell.typeFromCode(MathUtils.a(1, 3)));
			values.add(board.mission.powerTarget - board.mission.powerCount);
			targetKeys.add("power");
		} else if (board.mission.type == Level.MissionType.KillDragon) {
			cells.add(Cell.typeFromCode(MathUtils.a(1, 3)));
			values.add(board.mission.dragonTarget - board.mission.dragonHits);
			if (levelState.comboMission == Level.ComboMission.Mission7) {
				targetKeys.add("golden");
			} else {
				targetKeys.add("bullet");
			}
		} else if (board.mission.type == Level.MissionType.Stretch) {
			cells.add(Cell.typeFromCode(MathUtils.a(1, 3)));
			values.add(board.mission.stretchTarget - board.mission.stretchCount);
			targetKeys.add("stretch");
		} else if (board.mission.type == Level.MissionType.FruitClimb) {
			// Each climb target gets one babe with no count shown, typed from collectTypes, which
			// is cleared after being read.
			for (int i = 0; i < board.mission.climbTarget; i++) {
				cells.add(board.mission.collectTypes.get(i));
				values.add(0);
				targetKeys.add("");
			}
			board.mission.collectTypes.clear();
		}
		babyRow.f(ae());
		float offsetX = 0;
		float extra = 0;
		// Spacing depends on the number of targets. One target starts at 270; two start at 210
		// with 80 after each babe's width; three or more start at 154 with 50.
		if (cells.size() == 2) {
			offsetX = 210; extra = 80;
		} else if (cells.size() == 1) {
			offsetX = 270; extra = 80;
		} else {
			offsetX = 154; extra = 50;
		}
		Level.MissionType m = levelState.getMission().type;
		boolean water = false;
		if (m == Level.MissionType.CellType || m == Level.MissionType.CollectPower) {
			water = true;
		}
		for (int i = 0; i < cells.size(); i++) {
			BabeActor a =
					createBaby((Cell.CellType) cells.get(i), offsetX, 0, values.get(i), targetKeys.get(i));
			a.b(offsetX, 0);
			babies.add(a);
			collectedFlags.add(false);
			hitCounts.add(0);
			if (water) {
				a.b(0.7f);
			}
			babyRow.c(a);
			targetIcons.add(a.j());
			targetLabels.add(a.k());
			offsetX = a.F() + offsetX + extra;
		}
		// The row action starts after 1, or at once for FruitClimb. The runnable runs only after
		// the row's action of duration 2.
		float delay = 1;
		if (board.mission.type == Level.MissionType.FruitClimb) {
			delay = 0;
		}
		babyRow.a(Actions.a(Actions.c(delay),
				Actions.a(0, babyRow.E(), 2),
				Actions.a(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < babies.size(); i++) {
					babies.get(i).b();
				}
				if (board.mission.type == Level.MissionType.FindKey) {
					flyMagic(isWormLevel ? wormSprite : dragonSprite, babies.get(0), 0, new ActionCallback() {
						@Override
						public void onAction() {
							for (int i = 0; i < babies.size(); i++) {
								babies.get(i).l();
							}
						}
					});
				} else if (board.mission.type == Level.MissionType.FruitClimb) {
					// Last babe first, each babe's magic leaves 0.1 after the one before. On
					// arrival it flies on to the climb point with the same index; climbPoints
					// shares indexes with babies.
					for (int i = babies.size() - 1; i >= 0; i--) {
						final int index = i;
						flyMagic(isWormLevel ? wormSprite : dragonSprite, babies.get(i), i * 0.1f, new ActionCallback() {
							@Override
							public void onAction() {
								SoundManager.getInstance().playSound(SoundManager.SoundType.WormDragonObstacle);
								final GridPoint p = board.climbPoints.get(index);
								flyMagic(babies.get(index), gameBoard.a(p.row, p.col, true), 0, new ActionCallback() {
									@Override
									public void onAction() {
										gameBoard.a(p.row, p.col);
										SoundManager.getInstance().playSound(SoundManager.SoundType.HelpMe);
									}
								});
								babies.get(index).d_();
							}
						});
					}
				}
			}
		})
		));
		gameBoard.R();
		boosterGroup.R();
		babyRow.S();
	}
	private void showMissionHint() {
		if (babies.size() > 0) {
			String message = null;
			BabeActor a = null;
			for (BabeActor b : babies) {
				if (b.x()) {
					a = b;
					break;
				}
			}
			if (a == null) {
				return;
			}
			if (levelState.getMission().type == Level.MissionType.CollectType) {
				message = "mission_collect";
			} else if (levelState.getMission().type == Level.MissionType.ClearChain) {
				message = "mission_chain";
			} else if (levelState.getMission().type == Level.MissionType.CellType) {
				message = "mission_celltype";
			} else if (levelState.getMission().type == Level.MissionType.ClearIce) {
				message = "mission_ice";
			} else if (levelState.getMission().type == Level.MissionType.Kill) {
				message = "mission_kill";
			} else if (levelState.getMission().type == Level.MissionType.ClearAll) {
				message = "mission_clearall";
			} else if (levelState.getMission().type == Level.MissionType.ClearBlockerSpecial) {
				message = "mission_specialblocker";
			} else if (levelState.getMission().type == Level.MissionType.SuperChain) {
				message = "mission_superchain";
			} else if (levelState.getMission().type == Level.MissionType.FindKey) {
				message = "mission_findkey";
			} else if (levelState.getMission().type == Level.MissionType.CollectPower) {
				message = "mission_collectpower";
			} else if (levelState.getMission().type == Level.MissionType.KillDragon) {
				if (levelState.comboMission == Level.ComboMission.Mission7) {
					message = "mission_golden";
				} else {
					message = "mission_bullet";
				}
			} else if (levelState.getMission().type == Level.MissionType.Stretch) {
				message = "mission_stretch";
			}
			if (message != null) {
				a.a(LocalizedStrings.getInstance().get(LocalizedStrings.getInstance().get(message)));
			}
		}
	}
	/**
	 * targetBg is shown only on worm levels. startMonster runs 0.3 after the worm's slide ends.
	 */
	private void showWorm() {
		targetBg.c(true);
		if (wormSprite != null)
			wormSprite.d_();
		wormSprite = new WormActor();
		wormSprite.b(760, 600 + (af() - 960) / 2);
		wormSprite.a(Actions.a(
					Actions.a(560, wormSprite.E(), 1.2f),
					Actions.a(new Runnable() {
						@Override
						public void run() {
							SoundManager.getInstance().playSound(SoundManager.SoundType.WormSmile);
							wormSprite.c();
						}
					}),
					Actions.c(0.3f),
					Actions.a(new Runnable() {
						@Override
						public void run() {
							startMonster();
						}
					})
				));
		playGroup.c(wormSprite);
	}
	private void showDragon() {
		targetBg.c(false);
		if (dragonSprite != null)
			dragonSprite.d_();
		dragonSprite = new DragonActor();
		dragonSprite.b(ae(), 590 + (af() - 960) / 2);
		dragonSprite.a(460, dragonSprite.E(), new ActionCallback() {
			@Override
			public void onAction() {
				SoundManager.getInstance().playSound(SoundManager.SoundType.DragonSmile);
				startMonster();
			}
		});
		playGroup.a(boosterGroup, dragonSprite);
	}
	/**
	 * During the booster tutorial the bar stays touchable so activeBooster can be picked, and the
	 * touch handler rejects the rest. Otherwise the bar is covered and made untouchable.
	 */
	public void lockBoosters() {
		if (board.mission.boosterTutorial) {
			showBoosterTutorial();
		} else {
			blurOverlay = new RegionActor(TextureAtlases.dialogScreenAtlas.a("blur"));
			blurOverlay.f(boosterGroup.F(), boosterGroup.G());
			boosterGroup.c(blurOverlay);
			boosterGroup.a(Touchable.disabled);
		}
	}
	public void unlockBoosters() {
		if (board.mission.boosterTutorial) {
			endBoosterTutorial();
		} else {
			boosterGroup.a(Touchable.enabled);
			if (blurOverlay != null) {
				blurOverlay.d_();
				blurOverlay = null;
			}
		}
	}
	public void setOverlay(Group group) {
		overlayGroup = group;
		f(overlayGroup);
	}
 	public void showBoosterTutorial() {
		if (board.mission.boosterTutorial) {
			blurOverlay = new RegionActor(TextureAtlases.dialogScreenAtlas.a("blur"));
			blurOverlay.f(boosterGroup.F(), boosterGroup.G());
			boosterGroup.c(blurOverlay);
			if (activeBooster != null) {
				activeBooster.R();
			}
		}
	}
	/**
	 * The tutorial ends once: the flag is cleared and the counts are reloaded from preferences,
	 * replacing the in-memory count that held the free booster.
	 */
	public void endBoosterTutorial() {
		if (board.mission.boosterTutorial) {
			board.mission.boosterTutorial = false;
			refreshBoosterCounts();
			if (blurOverlay != null) {
				blurOverlay.d_();
				blurOverlay = null;
			}
		}
	}
}
