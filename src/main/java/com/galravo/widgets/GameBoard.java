/*
 * Draws a match-three board as a scene2d Group and runs its turn cycle against a Board model.
 * initBoard builds the background tiles and five child layers, fills the fruitActors and
 * itemActors grids from model.chains, and installs the drag listener that starts a swap. From
 * there act walks the BoardState machine: Match, Effect, Fall, AfterFall, CheckBoard, PrepareWait
 * and back to Wait. Clearing goes through clearCell, which sets off thunder, boom and
 * special-point effects whose callbacks call clearCell again; the machine waits for animationLayer
 * and explosionLayer to empty before filling and falling. Any method that moves, creates or
 * removes a fruit must keep fruitActors in step with the model cell it shows, and initBoard must
 * run before playIntro, which uses its layers.
 */
package com.galravo.widgets;

import com.galravo.sprite.AnimatedActor;
import com.galravo.core.GameConfig;
import com.galravo.core.TextureAtlases;
import com.galravo.core.UiEffects;
import com.galravo.dialog.MissionPopup;
import com.galravo.effect.BigBoomEffect;
import com.galravo.effect.BoomEffect;
import com.galravo.effect.HorizontalThunder;
import com.galravo.effect.DiagonalThunder;
import com.galravo.effect.ParticleBurst;
import com.galravo.effect.SpriteAnimation;
import com.galravo.effect.VerticalThunder;
import com.galravo.effect.CrossThunder;
import com.galravo.fruitcartoon.FruitCartoonGame;
import com.galravo.level.Board;
import com.galravo.level.Cell;
import com.galravo.level.GameListener;
import com.galravo.level.GridPoint;
import com.galravo.level.Level.ComboMission;
import com.galravo.level.Level.GameMode;
import com.galravo.level.Level.MissionType;
import com.galravo.level.MatchList;
import com.galravo.level.Matches;
import com.galravo.manager.FontManager;
import com.galravo.manager.ScreenManager;
import com.galravo.manager.SoundManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;

/**
 * Scene group for a Board model. It keeps one actor per cell in fruitActors and itemActors. The
 * per-frame override act(float) runs the swap, match, fall and check cycle as a state machine.
 */
public class GameBoard extends Group {
	/**
	 * Holds hint arrows, fall arrows, key bursts and the story overlay; story steps also lift
	 * their hint cells here so they draw above the overlay.
	 */
	private Group arrowLayer;
	/**
	 * Temporary parent for actors in motion. Effect, Fall, MoveFruitClimb and the refresh states
	 * wait until it has no children, so every animation that parks an actor here must hand it back
	 * to tileLayer or remove it.
	 */
	private Group animationLayer;
	/**
	 * Floating score labels and praise banners; the Finish state waits until it is empty before
	 * reporting the end of moves.
	 */
	private Group scoreLayer;
	/**
	 * Thunder and boom effects; Effect waits for this layer as well as animationLayer to be empty
	 * before the board refills.
	 */
	private Group explosionLayer;
	/**
	 * True while a banner is on screen; showBanner re-queues itself every 0.5 s until it clears.
	 */
	private boolean bannerShowing;
	private MissionPopup storyOverlay;
	private Group panel;
	private boolean congratsShown;
	private boolean extraShown;
	/**
	 * Cell under the touch-down point. CheckBoard sets both drag points to (-1, -1) for a cascade,
	 * which is how resolveMatchChains tells a player swap from a chain reaction.
	 */
	private GridPoint dragStart;
	private GridPoint dragEnd;
	/**
	 * Overlay actors for cells whose bonus is not None, indexed [x][y]; they are added at index 0
	 * of tileLayer so they draw under the fruits.
	 */
	private CellView[][] itemActors;
	/**
	 * Fruit actor per cell, indexed [x][y]; null means the cell has no actor. The grid must follow
	 * the model whenever cells swap, fall or clear.
	 */
	private CellView2[][] fruitActors;
	/**
	 * Scratch grid used by animateFall to record landing cells before they are copied into
	 * fruitActors.
	 */
	private CellView2[][] fallingActors;
	private Group tileLayer;
	/**
	 * Matches being resolved this step. hitNeighbours, sendSpecialPoint and triggerItem consult it
	 * to leave cells that are already part of a match alone.
	 */
	private MatchList matchChains = new MatchList();
	private Matches hintChain = new Matches();
	private GameListener.ActorActions listener = null;
	/**
	 * Starts at 1, rises by one for each cascade found in CheckBoard and drops back to 1 in
	 * PrepareWait. A 3-match on the first cascade after a swap scores 50 * 2 = 100.
	 */
	private int comboMultiplier = 1;
	/**
	 * Set by requestAutoMove; while true, PrepareWait routes to AutoMove instead of waiting for a
	 * drag.
	 */
	private boolean autoMoveRequested = false;
	/**
	 * True while the run is firing existing specials rather than converting remaining moves into
	 * new ones.
	 */
	private boolean autoMoveActive = false;
	/**
	 * Set by requestAutoMove and cleared in PrepareWait; while the run is active and this is
	 * false, AfterFall skips power collection and fruit climbing.
	 */
	private boolean autoMoveDone = false;
	/**
	 * Moves still to be turned into specials during AutoMove, one per 0.05 s step.
	 */
	private int remainingMoves = 0;
	/**
	 * Water sprites still in flight during playIntro. They live on the stage, not in
	 * animationLayer, so advanceToNextGoal also waits for this to reach zero.
	 */
	private int pendingEffects = 0;
	/**
	 * 2 while a Power item is active, otherwise 1; multiplies every score added by matches and
	 * clears.
	 */
	private int scoreMultiplier = 1;
	/**
	 * Points earned this turn, counted only while a listener is set; showPraise reads it and
	 * PrepareWait resets it.
	 */
	private int score = 0;
	/**
	 * Seconds of power left; when it runs out scoreMultiplier returns to 1.
	 */
	private double powerTimer = 0.0;
	/**
	 * Time since the last power shake; the whole board shakes every 0.07 s while power lasts.
	 */
	private double powerTick = 0.0;
	/**
	 * Countdown to the next hint-arrow pass: 2 s after construction, then 15 s between passes.
	 */
	private double hintTimer = 0.0;
	/**
	 * Countdown to the next idle wiggle of a random fruit.
	 */
	private double shakeTimer = 0.0;
	/**
	 * True after a player swap that made a match; PrepareWait consumes it to decide whether
	 * onMoveFinished fires.
	 */
	private boolean swapped = false;
	private BoardState pendingState = BoardState.None;
	private boolean idleFlag = false;
	/**
	 * Set by stopUserMove; PrepareWait then parks the board in StopUserMove instead of returning
	 * to Wait.
	 */
	private boolean userMoveStopped = false;
	/**
	 * Set by advanceToNextGoal so the next PrepareWait shows the shop help instead of spawning a
	 * special blocker.
	 */
	private boolean refreshPending = false;
	/**
	 * Nonzero blocks both special and random blocker spawns at the next PrepareWait, which resets
	 * it to 0. Boosters, goal changes and cleared special blockers raise it.
	 */
	private int blockerSpawnCount = 0;
	/**
	 * Taken from model.canContinue(false) when a worm dies; decides whether magic points go to
	 * model.targets first.
	 */
	private boolean hasRemainingTargets = false;
	/**
	 * dirX and dirY together give the four orthogonal neighbour offsets: (0, 1), (-1, 0), (0, -1),
	 * (1, 0).
	 */
	private int[] dirX = {0, -1, 0, 1};
	private int[] dirY = {1, 0, -1, 0};
	private Board model;
	/**
	 * Time spent in the current state; nearly every transition resets it to 0 so each state's
	 * delay is measured from entry.
	 */
	private double stateTimer;
	/**
	 * Time spent waiting for a drag; after 5 s a hint wiggles and the timer restarts.
	 */
	private double idleTimer;
	/**
	 * Set by hitWorm when a worm's hits reach 0; the next PrepareWait places the magic points
	 * instead of returning to Wait.
	 */
	private boolean wormKilled;
	/**
	 * Magic point sprites that drift after a worm dies, until placeRemainingItems flies each one
	 * to a cell.
	 */
	private ArrayList<Actor> magicPointActors;
	/**
	 * Particle template shared by every clear burst created in clearCell.
	 */
	private ParticleEffect effectLoader;
	private BoardState state;

	/**
	 * Sizes the group at 60 pixels per cell, so a 9 by 9 model gives a 540 by 540 board. The state
	 * starts at Init, which act does not handle, so the board stays idle until playIntro and the
	 * goal flow move it on.
	 */
	public GameBoard(Board model) {
		this.model = model;
		stateTimer = 0.0;
		idleTimer = 0.0;
		userMoveStopped = false;
		wormKilled = false;
		// With the shake countdown at its maximum, act never shakes a fruit before initBoard sets
		// a real 5 to 7 s delay.
		shakeTimer = Double.MAX_VALUE;
		hintTimer = 2.0;
		magicPointActors = new ArrayList<>();
		hasRemainingTargets = false;

		effectLoader = new ParticleEffect();
		effectLoader.loadWithAtlas(UiEffects.readText("effects/dis.xml"),
				FruitCartoonGame.assetManager.get("sprite/item_anim.pak", TextureAtlas.class));

		stateTimer = 0.0;
		state = BoardState.Init;

		setSize(model.width * 60.0F, model.height * 60.0F);
	}

	// Phases of the board's update cycle.
	enum BoardState {
		/**
		 * None and Init are handled by no branch of act, so the board idles in them until some
		 * method or callback assigns another state.
		 */
		None, Init, Wait, PrepareWait, CheckBoard, AfterFall, Swap, Match, Effect, Fall, MatchFail, RefreshBoard,
		RefreshBoardBegin, RefreshBoardFinish, RefreshFail, AutoMove, Finish, ExcuteAfterFall, MoveFruitClimb, StopUserMove
	}

	/**
	 * Builds a CellView2 for the model cell at (x, y) placed at pixel (px, py); the caller must
	 * store it in fruitActors and add it to a layer.
	 */
	private CellView2 createFruitActor(int x, int y, float px, float py, boolean existed) {
		CellView2 fruit = new CellView2(model.getCell(x, y), existed);
		fruit.setPosition(px, py);
		return fruit;
	}

	public void initBoard() {
		// Background tiles are added to this group before the layers, and the layer order below is
		// the draw order, so explosions end up on top.
		buildBackground();
		tileLayer = new Group();
		addActor(tileLayer);

		arrowLayer = new Group();
		addActor(arrowLayer);

		animationLayer = new Group();
		addActor(animationLayer);

		scoreLayer = new Group();
		addActor(scoreLayer);

		explosionLayer = new Group();
		addActor(explosionLayer);

		itemActors = new CellView[model.width][model.height];
		fruitActors = new CellView2[model.width][model.height];
		fallingActors = new CellView2[model.width][model.height];

		// Only cells listed in model.chains get actors; a cell outside every chain stays empty in
		// both grids.
		for (int i = 0, listSize = model.chains.size(); i < listSize; ++i) {
			ArrayList<GridPoint> list = model.chains.get(i);
			for (int j = 0, listSize2 = list.size(); j < listSize2; ++j) {
				// GridPoint.row holds the x column and col holds the y row. y is flipped when
				// converting to pixels, so with height 9 the cell at y = 0 sits at py = 480, the
				// top row.
				int x = list.get(j).row, y = list.get(j).col;
				float px = 0.0F + x * 60.0F, py = 0.0F + (model.height - 1 - y) * 60.0F;
				// Null and Hole cells get neither an overlay nor a fruit actor.
				if (model.getCell(x, y) != null && (model.getCell(x, y).isType(Cell.CellType.Hole) == false)) {
					if (model.getCell(x, y).bonus != Cell.BonusType.None) {
						CellView item = new CellView(model.getCell(x, y));
						item.setPosition(px, py);
						item.setSize(60.0F, 60.0F);
						tileLayer.addActorAt(0, item);
						itemActors[x][y] = item;
					}
					// sqEmpty cells get no fruit actor, only the possible overlay above.
					if (model.getCell(x, y).isType(Cell.CellType.sqEmpty) == false) {
						CellView2 fruit = createFruitActor(x, y, px, py, true);
						fruitActors[x][y] = fruit;
						tileLayer.addActor(fruit);
					}
				}
			}
		}

		setTouchable(Touchable.enabled);
		addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				dragStart = screenToCell(x, y);
				// Returning false means scene2d sends no drag events for this touch, so a press
				// outside the matrix never starts a swap.
				if (!model.isInMatrix(dragStart.row, dragStart.col)) {
					return false;
				}
				if (model.getCell(dragStart.row, dragStart.col).getType() == Cell.CellType.monster) {
				}
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				// Drags only count while the board is waiting; during cascades the finger is
				// ignored.
				if (state == BoardState.Wait) {
					if (!model.isInMatrix(dragStart.row, dragStart.col)) {
						return;
					}
					// The idle hint is cleared on a real drag, but the story hint stays while help
					// is active.
					if (!model.goal.hasHelp) {
						clearHint();
					}
					dragEnd = screenToCell(x, y);
					// Clamp the drag target to the adjacent cell along the drag axis.
					if (dragStart.row == dragEnd.row) {
						if (dragStart.col > dragEnd.col) {
							dragEnd.col = dragStart.col - 1;
						} else if (dragStart.col < dragEnd.col) {
							dragEnd.col = dragStart.col + 1;
						}
					} else if (dragStart.col == dragEnd.col) {
						if (dragStart.row > dragEnd.row) {
							dragEnd.row = dragStart.row - 1;
						} else if (dragStart.row < dragEnd.row) {
							dragEnd.row = dragStart.row + 1;
						}
					}
					// A diagonal drag changes neither coordinate, so dragEnd stays under the
					// finger and canSwapCells decides whether that cell is allowed.
					if (!model.isInMatrix(dragEnd.row, dragEnd.col) || dragStart.isSamePosition(dragEnd)) {
						return;
					}
					// The target actor is read before fruitActors is swapped below, so it still
					// refers to the fruit at dragEnd.
					Actor actorEnd = getActorAt(dragEnd.row, dragEnd.col, true);
					stateTimer = 0.0;
					if (!model.canSwapCells(dragStart, dragEnd)) {
						return;
					}
					// During a tutorial step only the pair named by the story may be swapped.
					if (!canSwapForStory()) {
						return;
					}
					// The story overlay is closed and helpIndex advanced before the model is
					// touched.
					advanceStory();
					// The model is changed first so matchPair sees the swapped cells; the call
					// with the pair reversed in the no-match branch puts them back.
					model.linkCells(dragStart.row, dragStart.col, dragEnd.row, dragEnd.col);
					matchChains = model.matchPair(dragStart, dragEnd, true);
					if (!matchChains.isEmpty()) {
						swapped = true;
						// A new player turn starts here, so the per-turn score used for praise
						// banners is reset.
						score = 0;
						state = BoardState.Swap;
						if (listener != null) {
							listener.onMoveMade(true);
						}
						((CellView2) getActorAt(dragStart.row, dragStart.col, true)).swapWith((CellView2) actorEnd, Actions.run(new Runnable() {
							@Override
							public void run() {
								stateTimer = 0.0;
								state = BoardState.Match;
							}
						}));
						CellView2 temp = fruitActors[dragStart.row][dragStart.col];
						fruitActors[dragStart.row][dragStart.col] = fruitActors[dragEnd.row][dragEnd.col];
						fruitActors[dragEnd.row][dragEnd.col] = temp;
					} else {
						model.linkCells(dragEnd.row, dragEnd.col, dragStart.row, dragStart.col);
						// While story help is active a failed swap plays no bounce and the state
						// stays Wait.
						if (!model.goal.hasHelp) {
							state = BoardState.MatchFail;
							((CellView2) getActorAt(dragStart.row, dragStart.col, true)).swapAndRefresh((CellView2) actorEnd, Actions.run(new Runnable() {
								@Override
								public void run() {
									// If an auto move was requested during the bounce, the
									// callback leaves the state alone so the auto run is not
									// overwritten by Wait.
									if (!autoMoveRequested) {
										stateTimer = 0.0;
										state = BoardState.Wait;
									}
								}
							}));
						}
					}
				}
			}
		});

		// CollectPower levels show animated arrows at the exit of each fall path.
		if (model.level.current().missionType == MissionType.CollectPower) {
			showFallArrows();
		}
		// The first idle wiggle comes 5 to 7 s after setup; act then picks 1.3 to 2 s between
		// wiggles.
		shakeTimer = MathUtils.random(5.0F, 7.0F);
	}

	/**
	 * Draws a checkerboard of cell tiles for every playable chain cell and then border pieces on
	 * the non-playable cells around them; all pieces go straight into this group, under every
	 * layer.
	 */
	private void buildBackground() {
		for (int i = 0, listSize = model.chains.size(); i < listSize; ++i) {
			ArrayList<GridPoint> list = model.chains.get(i);
			for (int j = 0, listSize2 = list.size(); j < listSize2; ++j) {
				int x = list.get(j).row, y = list.get(j).col;
				float px = 0.0F + x * 60.0F, py = 0.0F + (model.height - 1 - y) * 60.0F;
				if (!isPlayable(x, y)) {
					continue;
				}
				RegionActor tile;
				// The tile colour follows the parity of x + y: (0, 0) and (1, 1) get cell_white,
				// (1, 0) gets cell_black. Holes always use cell_hole.
				if (x % 2 == 0 && y % 2 == 0 || x % 2 == 1 && y % 2 == 1) {
					if (model.getCell(x, y).isHole()) {
						tile = new RegionActor(TextureAtlases.playScreenAtlas.findRegion("cell_hole"));
					} else {
						tile = new RegionActor(TextureAtlases.playScreenAtlas.findRegion("cell_white"));
					}
				} else {
					if (model.getCell(x, y).isHole()) {
						tile = new RegionActor(TextureAtlases.playScreenAtlas.findRegion("cell_hole"));
					} else {
						tile = new RegionActor(TextureAtlases.playScreenAtlas.findRegion("cell_black"));
					}
				}
				tile.setPosition(px, py);
				tile.setSize(60.0F, 60.0F);
				// A hole tile is turned 90 degrees when the previous point of its chain has a
				// different y, that is when the chain enters it vertically.
				if (model.getCell(x, y).isHole() && j > 0 && list.get(j - 1).col != y) {
					tile.setOrigin(Align.center);
					tile.rotateBy(90.0F);
				}
				addActor(tile);
			}
		}
		RegionActor corner1, corner2, corner3, corner4;
		RegionActor top, right, left, bottom;
		float cs = 60.0F;
		float bp = 8.0F; // Border padding
		float corner = 30.0F;
		// The scan covers one extra ring around the board, from -1 to width and -1 to height, so
		// outer borders are drawn on cells outside the model.
		for (int x = -1; x <= model.width; x++) {
			for (int y = -1; y <= model.height; y++) {
				float px = x * cs + 0.0F, py = (model.height - 1 - y) * cs + 0.0F;
				boolean v1, v2, v3, v4, v5, v6, v7, v8;
				if (isPlayable(x, y)) {
					continue;
				}
				// v1 to v8 are the eight neighbours clockwise from the top-left on screen; y - 1
				// is the row drawn above, since y is flipped when converted to pixels.
				v1 = isPlayable(x - 1, y - 1);
				v2 = isPlayable(x, y - 1);
				v3 = isPlayable(x + 1, y - 1);
				v4 = isPlayable(x + 1, y);
				v5 = isPlayable(x + 1, y + 1);
				v6 = isPlayable(x, y + 1);
				v7 = isPlayable(x - 1, y + 1);
				v8 = isPlayable(x - 1, y);

				// Outer corners go where only the diagonal neighbour is playable and both cells
				// beside it are not.
				if (!v8 && v1 && !v2) {
					corner3 = new RegionActor(TextureAtlases.playScreenAtlas.findRegion("border_corner3"));
					corner3.setPosition(px - corner, py + cs - bp);
					addActor(corner3);
				}
				if (!v2 && v3 && !v4) {
					corner4 = new RegionActor(TextureAtlases.playScreenAtlas.findRegion("border_corner4"));
					corner4.setPosition(px + cs - bp, py + cs - bp);
					addActor(corner4);
				}
				if (!v4 && v5 && !v6) {
					corner1 = new RegionActor(TextureAtlases.playScreenAtlas.findRegion("border_corner1"));
					corner1.setPosition(px - bp + cs, py - corner);
					addActor(corner1);
				}
				if (!v6 && v7 && !v8) {
					corner2 = new RegionActor(TextureAtlases.playScreenAtlas.findRegion("border_corner2"));
					corner2.setPosition(px - corner, py - corner);
					addActor(corner2);
				}
				// When both orthogonal neighbours on a side are playable an inner corner piece
				// fills the notch; otherwise straight edge pieces are placed for each playable
				// diagonal pairing.
				if (v8 && v2) {
					corner3 = new RegionActor(TextureAtlases.playScreenAtlas.findRegion("corner3"));
					corner3.setPosition(px - 0.0F, py + corner + 0.0F);
					addActor(corner3);
				} else {
					if (v1 && v2) {
						bottom = new RegionActor(TextureAtlases.playScreenAtlas.findRegion("border_bottom2"));
						bottom.setPosition(px, py + cs - bp);
						addActor(bottom);
					}
					if (v8 && v1) {
						right = new RegionActor(TextureAtlases.playScreenAtlas.findRegion("border_right2"));
						right.setPosition(px - 0.0F, py + corner);
						addActor(right);
					}
				}
				if (v2 && v4) {
					corner4 = new RegionActor(TextureAtlases.playScreenAtlas.findRegion("corner4"));
					corner4.setPosition(px + corner + 0.0F, py + corner + 0.0F);
					addActor(corner4);
				} else {
					if (v2 && v3) {
						bottom = new RegionActor(TextureAtlases.playScreenAtlas.findRegion("border_bottom2"));
						bottom.setPosition(px + corner, py + cs - bp);
						addActor(bottom);
					}
					if (v3 && v4) {
						left = new RegionActor(TextureAtlases.playScreenAtlas.findRegion("border_left2"));
						left.setPosition(px + cs - bp, py + corner);
						addActor(left);
					}
				}
				if (v4 && v6) {
					corner1 = new RegionActor(TextureAtlases.playScreenAtlas.findRegion("corner1"));
					corner1.setPosition(px + corner + 0.0F, py - 0.0F);
					addActor(corner1);
				} else {
					if (v4 && v5) {
						left = new RegionActor(TextureAtlases.playScreenAtlas.findRegion("border_left2"));
						left.setPosition(px + cs - bp, py);
						addActor(left);
					}
					if (v5 && v6) {
						top = new RegionActor(TextureAtlases.playScreenAtlas.findRegion("border_top2"));
						top.setPosition(px + corner, py - 0.0F);
						addActor(top);
					}
				}
				if (v6 && v8) {
					corner2 = new RegionActor(TextureAtlases.playScreenAtlas.findRegion("corner2"));
					corner2.setPosition(px - 0.0F, py - 0.0F);
					addActor(corner2);
				} else {
					if (v6 && v7) {
						top = new RegionActor(TextureAtlases.playScreenAtlas.findRegion("border_top2"));
						top.setPosition(px, py - 0.0F);
						addActor(top);
					}
					if (v7 && v8) {
						right = new RegionActor(TextureAtlases.playScreenAtlas.findRegion("border_right2"));
						right.setPosition(px - 0.0F, py);
						addActor(right);
					}
				}
			}
		}
	}

	/**
	 * Makes the overlay actor agree with the cell's bonus: created under the fruits when a bonus
	 * appears, updated while it lasts, removed and nulled when the bonus is None.
	 */
	private void updateItemActor(int x, int y) {
		Actor actor = getActorAt(x, y, false);
		if (model.getCell(x, y).bonus != Cell.BonusType.None) {
			if (actor == null) {
				CellView item = new CellView(model.getCell(x, y));
				actor = item;
				item.setPosition(x * 60.0F, (model.height - 1 - y) * 60.0F);
				tileLayer.addActorAt(0, actor);
				itemActors[x][y] = item;
			}
			((CellView) actor).updateCell(model.getCell(x, y));
		} else if (actor != null) {
			actor.remove();
			itemActors[x][y] = null;
		}
	}

	/**
	 * Creates a fruit actor when the cell is not empty and none exists, then refreshes it from the
	 * cell. It never removes an actor; clearing code does that.
	 */
	private void updateFruitActor(int x, int y) {
		Actor actor = getActorAt(x, y, true);
		if (actor == null && model.getCell(x, y).isEmpty() == false) {
			CellView2 fruit = createFruitActor(x, y, x * 60.0F, (model.height - 1 - y) * 60.0F, true);
			fruitActors[x][y] = fruit;
			tileLayer.addActor(fruit);
			actor = fruit;
		}
		if (actor != null) {
			((CellView2) actor).refresh(model.getCell(x, y));
		}
	}

	/**
	 * Plays the opening animation: each visible chain cell's actor is lifted into animationLayer
	 * and a thrown or flying effect brings it in, staggered per kind. The last callback to finish
	 * calls advanceToNextGoal, which starts the turn cycle.
	 */
	public void playIntro() {
		if (model.level.comboMission == ComboMission.Mission6 && model.level.current().missionType != MissionType.CollectPower) {
			removeFallArrows();
		}
		// Counts visible chain cells to spread the intro over about 2.5 s. With 40 visible cells
		// each step is 0.0625 s; with 5 cells the 0.5 s result is capped at 0.25. A count of 0
		// gives float infinity, which the cap also turns into 0.25.
		int cellCount = 0;
		for (int i = 0, listSize = model.chains.size(); i < listSize; ++i) {
			ArrayList<GridPoint> list = model.chains.get(i);
			for (int j = 0, listSize2 = list.size(); j < listSize2; ++j) {
				int x = list.get(j).row, y = list.get(j).col;
				cellCount += model.getCell(x, y).visible ? 1 : 0;
			}
		}
		float duration = 2.5F / cellCount;
		if (duration > 0.25F) {
			duration = 0.25F;
		}

		pendingEffects = 0;
		if (model.goal.missionType == MissionType.CellType) {
			SoundManager.getInstance().playSound(SoundManager.SoundType.RainLong);
		}

		// Three separate stagger counters: index0 for baby throws (and later worms), index1 for
		// magic throws, index2 for water sprites.
		int index0 = 0, index1 = 0, index2 = 0;
		for (int i = 0, listSize = model.chains.size(); i < listSize; ++i) {
			ArrayList<GridPoint> list = model.chains.get(i);
			for (int j = 0, listSize2 = list.size(); j < listSize2; ++j) {
				final int x = list.get(j).row, y = list.get(j).col;
				final Cell cell = model.getCell(x, y);
				// Already hidden cells are skipped; one still flagged as animating is reset and
				// redrawn in place.
				if (cell.visible == false) {
					if (cell.animating) {
						cell.animating = false;
						updateFruitActor(x, y);
					}
					continue;
				}

				// visible is cleared so the Kill pass below skips this cell; monsters set it back
				// so that pass can still pick them up.
				cell.visible = false;
				if (model.isInMatrix(x, y) == false) {
					updateItemActor(x, y);
					updateFruitActor(x, y);
					continue;
				} else if (cell.isMonster()) {
					cell.visible = true;
					continue;
				}
				// The actor is lifted into animationLayer, so the last callback can detect the end
				// by that layer being empty; cells without an actor are skipped.
				Actor actor = getActorAt(x, y, true);
				if (actor != null) {
					animationLayer.addActor(actor);
				} else {
					continue;
				}
				if (!cell.isFruit) {
					float ox = x * 60.0F, oy = (model.height - 1 - y) * 60.0F;
					// Not Stretch and not a water cell on a CellType mission gets a baby throw; a
					// Normal bonus on a CellType mission gets a water sprite; what remains, a
					// Stretch bonus, gets a magic throw.
					if (cell.bonus != Cell.BonusType.Stretch && (cell.bonus != Cell.BonusType.Normal || model.goal.missionType != MissionType.CellType)) {
						listener.throwFromBaby(ox, oy, index0 * duration, new GameListener.ActionCallback() {
							@Override
							public void onAction() {
								updateItemActor(x, y);
								updateFruitActor(x, y);
								tileLayer.addActor(getActorAt(x, y, true));
								// Each callback puts its actor back in tileLayer; the one that
								// leaves animationLayer empty with no water in flight starts the
								// goal flow.
								if (animationLayer.getChildren().size == 0 && pendingEffects == 0) {
									advanceToNextGoal();
								}
							}
						});
						index0++;
					} else if (cell.bonus == Cell.BonusType.Normal) {
						// Water sprites live on the stage, not in animationLayer, so they are
						// counted here to hold off advanceToNextGoal until they land.
						pendingEffects++;
						final AnimatedActor water = UiEffects.createSprite("water", "item_anim");
						water.setSpeed(0);
						water.setScale(0.65F);
						Vector2 position = localToStageCoordinates(new Vector2(ox, oy));
						// The sprite starts at the stage's right edge at the cell's stage height,
						// waits its stagger, flies in over 0.3 s and only then starts playing at
						// speed 15; playThen's callback runs when that playback ends.
						water.setPosition(getStage().getWidth(), position.y);
						getStage().addActor(water);
						water.playThen(new GameListener.ActionCallback() {
							@Override
							public void onAction() {
								updateItemActor(x, y);
								updateFruitActor(x, y);
								tileLayer.addActor(getActorAt(x, y, true));
								pendingEffects--;
								if (animationLayer.getChildren().size == 0 && pendingEffects == 0) {
									advanceToNextGoal();
								}
							}
						});
						water.addAction(Actions.sequence(Actions.delay(index2 * duration), Actions.moveTo(position.x, position.y, 0.3F), Actions.run(new Runnable() {
							@Override
							public void run() {
								water.setSpeed(15);
							}
						})));
						index2++;
					} else {
						listener.throwMagic(ox, oy, index1 * duration, new GameListener.ActionCallback() {
							@Override
							public void onAction() {
								updateItemActor(x, y);
								updateFruitActor(x, y);
								Cell iceCell = model.getCell(x, y);
								// A cell that still has ice, chain or a blocker after its magic
								// throw gets a second baby throw that finishes through
								// refreshCell.
								if (iceCell.iceHp <= 0 && iceCell.chainHp <= 0 && !iceCell.isType(Cell.CellType.blocker)) {
									tileLayer.addActor(getActorAt(x, y, true));
									if (animationLayer.getChildren().size == 0 && pendingEffects == 0) {
										advanceToNextGoal();
									}
								} else {
									listener.throwFromBaby(x * 60.0F, (model.height - 1 - y) * 60.0F, 0.3F, new GameListener.ActionCallback() {
										@Override
										public void onAction() {
											refreshCell(x, y);
										}
									});
								}
							}
						});
						index1++;
					}
				}
			}
		}

		// On Kill missions monsters are sent in a second pass; index0 is bumped first so the first
		// worm starts one 0.2 s slot after the last baby throw.
		if (model.goal.missionType == MissionType.Kill) {
			index0++;
			for (int i = 0, listSize = model.chains.size(); i < listSize; ++i) {
				ArrayList<GridPoint> list = model.chains.get(i);
				for (int j = 0, listSize2 = list.size(); j < listSize2; ++j) {
					final int x = list.get(j).row, y = list.get(j).col;
					final Cell cell = model.getCell(x, y);
					if (cell.visible == false) {
						continue;
					}
					cell.visible = false;
					if (cell.isMonster() == false) {
						continue;
					}
					float oy = (model.height - 1 - y) * 60.0F;
					animationLayer.addActor(getActorAt(x, y, true));
					listener.sendWorm(x * 60.0F, oy, index0 * 0.2F, new GameListener.ActionCallback() {
						@Override
						public void onAction() {
							updateFruitActor(x, y);
							tileLayer.addActor(getActorAt(x, y, true));
							if (animationLayer.getChildren().size == 0 && pendingEffects == 0) {
								advanceToNextGoal();
							}
						}
					});
					index0++;
				}
			}
		}
		// The worms go idle after the last scheduled worm slot.
		listener.wormIdleAfter(index0 * 0.2F);
		userMoveStopped = false;
		stateTimer = 0.0;
		state = BoardState.Init;
		// When nothing was animated no callback would ever fire, so the goal flow is started after
		// a fixed 1.2 s.
		if (index0 == 0 && index1 == 0 && index2 == 0) {
			addAction(Actions.sequence(Actions.delay(1.2F), Actions.run(new Runnable() {
				@Override
				public void run() {
					advanceToNextGoal();
				}
			})));
		}
	}

	/**
	 * Callback target for intro throws: refreshes the cell, returns its actor to tileLayer and
	 * starts the goal flow once all intro animations have ended.
	 */
	public void refreshCell(int x, int y) {
		updateFruitActor(x, y);
		tileLayer.addActor(getActorAt(x, y, true));
		if (animationLayer.getChildren().size == 0 && pendingEffects == 0) {
			advanceToNextGoal();
		}
	}

	/**
	 * A cell is playable when it is inside the model and is not a blocked hole; an open hole still
	 * counts as playable.
	 */
	private boolean isPlayable(int x, int y) {
		return x >= 0 && x < model.width && y >= 0 && y < model.height && ((model.getCell(x, y).isType(Cell.CellType.Hole) && model.getCell(x, y).blocked) == false);
	}

	/**
	 * Starts the goal flow: the hint is shown and blocker spawning is held off for the next
	 * PrepareWait. On a level with several spawn points the whole board pans through them before
	 * CheckBoard runs; otherwise CheckBoard follows at once.
	 */
	private void advanceToNextGoal() {
		listener.showMissionHintAfter(0.0F);
		userMoveStopped = false;
		blockerSpawnCount = 1;
		if (model.spawnPoints.size() > 1 && model.goal.missionType != MissionType.CollectType) {
			SequenceAction sequenceAction = new SequenceAction();
			// The pan walks from startIndex toward the other end of spawnPoints, one point per 1.5
			// s move.
			int start = model.startIndex, direction = model.startIndex == 0 ? 1 : -1;
			for (int i = start + direction; i >= 0 && i < model.spawnPoints.size(); i += direction) {
				GridPoint spawnPoint = model.spawnPoints.get(i);
				// A spawn point at x = 2 gives ox = 8 - 120 - 8 = -120; the extra 8 is skipped for
				// x = 0. With height 18, size 9 and y = 9, oy = 8 - 0 = 8.
				float ox = 8.0F - spawnPoint.row * 60.0F;
				if (spawnPoint.row != 0) {
					ox -= 8.0F;
				}
				float oy = 8.0F - (model.height - model.size - spawnPoint.col) * 60.0F;
				sequenceAction.addAction(Actions.moveTo(ox, spawnPoint.col == 0 && model.height > model.size ? oy - 8.0F : oy, 1.5F));
			}
			addAction(Actions.sequence(Actions.delay(0.3F), sequenceAction, Actions.run(new Runnable() {
				@Override
				public void run() {
					// After the pan the start flips to the other end, and the visible window is
					// re-anchored there; the point's row becomes offsetCol and its col offsetRow,
					// matching the x, y order of GridPoint.
					model.startIndex = model.startIndex == 0 ? model.spawnPoints.size() - 1 : 0;
					model.offsetRow = model.spawnPoints.get(model.startIndex).col;
					model.offsetCol = model.spawnPoints.get(model.startIndex).row;
					model.refreshKillTargets();
					refreshPending = true;
					state = BoardState.CheckBoard;
				}
			})));
		} else {
			model.refreshKillTargets();
			refreshPending = true;
			state = BoardState.CheckBoard;
		}
	}

	/**
	 * Wiggles the first two points of a found hint. It only runs while waiting with no finger
	 * down; otherwise the idle timer restarts so the hint comes 5 s after the touch ends.
	 */
	private void showHint() {
		if (!Gdx.input.isTouched() && state == BoardState.Wait) {
			Matches hints = model.searchHint(false);
			if (!hints.isEmpty()) {
				hintChain = hints;
				for (int i = 0; i < hintChain.size() && i <= 1; i++) {
					Actor actor = getActorAt(hintChain.get(i).row, hintChain.get(i).col, true);
					if (actor instanceof CellView2) {
						actor.addAction(UiEffects.wiggle(0.4F, 3));
					}
				}
			}
		} else {
			idleTimer = 0.0;
		}
	}

	/**
	 * Looks only at the last point of each chain, the exit cell. The first power cell found there
	 * is collected and the method returns true, so AfterFall goes back through Effect and the next
	 * call collects the next one.
	 */
	private boolean collectPowerCell() {
		if (model.goal.missionType != MissionType.CollectPower) {
			return false;
		}
		boolean found = false;
		for (int i = 0, listSize = model.chains.size(); i < listSize; ++i) {
			ArrayList<GridPoint> list = model.chains.get(i);
			int x = list.get(list.size() - 1).row;
			int y = list.get(list.size() - 1).col;
			if (model.getCell(x, y).isPower()) {
				found = true;
				if (listener != null) {
					Cell.CellType type = model.getCell(x, y).getType();
					model.triggerCell(x, y);
					Actor actor = getActorAt(x, y, true);
					if (actor != null) {
						listener.onPowerCollected((CellView2) actor, type);
						SoundManager.getInstance().playSound(SoundManager.SoundType.GetCoin);
						actor.remove();
						ScreenManager.getInstance().getGame().countFruitBabyGrown();
						// Each collected power also bumps a persistent counter in the game
						// preferences.
						int powerIndex = FruitCartoonGame.preferences.getInt("EventGivePowerByNutrient", 0);
						FruitCartoonGame.preferences.putInt("EventGivePowerByNutrient", powerIndex + 1);
						FruitCartoonGame.preferences.save();
					}
					fruitActors[x][y] = null;
					if (model.canContinue(true) && listener != null) {
						listener.requestViewAdvance();
					}
				}
				break;
			}
		}
		return found;
	}

	/**
	 * Undoes the wiggle on the two hinted actors, restoring rotation and full opacity, and
	 * restarts the idle timer.
	 */
	private void clearHint() {
		idleTimer = 0.0;
		for (int i = 0; i < hintChain.size() && i <= 1; i++) {
			Actor actor = getActorAt(hintChain.get(i).row, hintChain.get(i).col, true);
			if (actor instanceof CellView2) {
				actor.clearActions();
				actor.setRotation(0.0F);
				actor.setColor(1.0F, 1.0F, 1.0F, 1.0F);
			}
		}
		hintChain.clear();
	}

	/**
	 * One frame of the turn cycle. Actions run first, so a callback that changes state is seen in
	 * the same frame. Each state waits for its delay or for layers to empty, does one step and
	 * picks the next state.
	 */
	@Override
	public void act(float tpf) {
		if (state == BoardState.AutoMove) {
			// The auto run at the end of a level runs at double speed, actions included.
			tpf *= 2.0F;
		}
		super.act(tpf);
		if (state == BoardState.Wait) {
			// After 5 s of waiting the hint wiggles, unless the story help is active.
			if ((idleTimer += tpf) >= 5.0 && model.goal.hasHelp == false) {
				idleTimer = 0.0;
				showHint();
			}
			// Hint arrows along the level paths replay every 15 s while waiting.
			if ((hintTimer -= tpf) <= 0.0) {
				showHintArrows();
				hintTimer = 15.0;
			}
		} else if (state == BoardState.Match) {
			if ((stateTimer += tpf) >= 0.05F) {
				resolveMatchChains();
				stateTimer = 0.0;
				state = BoardState.Effect;
			}
		} else if (state == BoardState.Effect && !animationLayer.hasChildren() && !explosionLayer.hasChildren()) {
			if ((stateTimer += tpf) >= 0.05F) {
				model.fillEmpty();
				animateFall();
				stateTimer = 0.0;
				state = BoardState.Fall;
			}
		} else if (state == BoardState.Fall && !animationLayer.hasChildren()) {
			if ((stateTimer += tpf) >= 0.05F) {
				// Specials marked triggerPending during matching fire now; the board then goes
				// back to Effect so their clears also finish before the next fall.
				if (firePendingTriggers()) {
					stateTimer = 0.0;
					state = BoardState.Effect;
				} else {
					stateTimer = 0.0;
					state = BoardState.AfterFall;
				}
			}
		} else if (state == BoardState.AfterFall) {
			// During the auto run AfterFall goes straight to CheckBoard. Otherwise power
			// collection comes first, then fruit climbing, which returns 1 for moves to wait on, 2
			// for fruits that left the board and 0 for nothing.
			if (autoMoveRequested && !autoMoveDone) {
				state = BoardState.CheckBoard;
			} else if (collectPowerCell()) {
				stateTimer = 0.0;
				state = BoardState.Effect;
			} else {
				int result = moveFruitsUpClimb();
				if (result == 1) {
					state = BoardState.MoveFruitClimb;
				} else if (result == 2) {
					state = BoardState.Effect;
				} else {
					state = BoardState.CheckBoard;
				}
			}
		} else if (state == BoardState.MoveFruitClimb && animationLayer.getChildren().size == 0) {
			state = BoardState.CheckBoard;
		} else if (state == BoardState.CheckBoard) {
			// With a 0.0 threshold the check runs on the first frame in this state.
			if ((stateTimer += tpf) >= 0.0) {
				matchChains = model.scanMatches(true);
				if (matchChains.isEmpty() == false) {
					// The drag points are reset so resolveMatchChains treats these as cascade
					// matches and picks special-tile cells from fallen ones.
					dragStart = dragEnd = new GridPoint(-1, -1);
					comboMultiplier++;
					stateTimer = 0.0;
					state = BoardState.Match;
				} else if (model.findHint().isEmpty()) {
					stateTimer = 0.0;
					state = BoardState.RefreshBoard;
				} else {
					stateTimer = 0.0;
					state = BoardState.PrepareWait;
				}
			}
		} else if (state == BoardState.RefreshBoard) {
			// A shuffle that gives up after its rounds leads to RefreshFail, which reports game
			// over after 0.3 s.
			if ((stateTimer += tpf) >= 0.2F) {
				stateTimer = 0.0;
				if (shuffleBoard()) {
					state = BoardState.RefreshBoardBegin;
				} else {
					state = BoardState.RefreshFail;
				}
			}
		} else if (state == BoardState.RefreshBoardBegin) {
			// The shuffle gathers actors at the centre for about 1.2 s (0.3 + 0.05 + 4 * 0.2 +
			// 0.05); this waits for that before sending them to their new cells.
			if ((stateTimer += tpf) >= 0.5 && animationLayer.getChildren().size == 0) {
				animateRefresh();
				stateTimer = 0.0;
				state = BoardState.RefreshBoardFinish;
			}
		} else if (state == BoardState.RefreshBoardFinish) {
			if ((stateTimer += tpf) >= 0.3F && animationLayer.getChildren().size == 0) {
				stateTimer = 0.0;
				state = BoardState.PrepareWait;
			}
		} else if (state == BoardState.RefreshFail) {
			if ((stateTimer += tpf) >= 0.3F && listener != null) {
				listener.scheduleGameOver();
				state = BoardState.None;
			}
		} else if (state == BoardState.PrepareWait) {
			stateTimer = 0.0;
			// Per-turn values reset here: the combo goes back to 1, and swapped is consumed so
			// onMoveFinished fires only after a player swap.
			comboMultiplier = 1;
			autoMoveDone = false;
			boolean wasSwapped = swapped;
			swapped = false;
			if (autoMoveRequested) {
				score = 0;
				state = BoardState.AutoMove;
			} else if (wormKilled) {
				wormKilled = false;
				state = BoardState.None;
				placeRemainingItems();
			} else {
				if (listener != null && wasSwapped) {
					listener.onMoveFinished();
				}
				showPraise();
				score = 0;
				// A pending stop request parks the board and lets the view move on instead of
				// accepting another drag.
				if (userMoveStopped) {
					state = BoardState.StopUserMove;
					if (listener != null) {
						listener.advanceView();
					}
				} else {
					boolean spawnSuccess;
					// refreshPending is set by advanceToNextGoal. That turn calls showShopHelpDelayed
					// instead of spawning a special blocker.
					if (refreshPending) {
						refreshPending = false;
						listener.showShopHelpDelayed();
						spawnSuccess = false;
					} else {
						spawnSuccess = spawnBlockerSpecial();
					}
					// If spawnBlockerSpecial placed a blocker but the board still has moves it
					// returns false and this branch runs; its blockerSpawnCount of 1 then stops
					// the random blocker, so the board goes to Wait. When a random blocker is
					// thrown, its callback sets the state instead.
					if (!spawnSuccess) {
						if (spawnRandomBlocker() == false) {
							state = BoardState.Wait;
						}
						blockerSpawnCount = 0;
						if (model.goal.hasHelp) {
							showStory();
						}
					}
				}
			}
		} else if (state == BoardState.AutoMove) {
			// Each 0.05 s step either converts one remaining move into a special or, once moves
			// are used up, fires every special on the board. The Effect pass that follows comes
			// back here through PrepareWait, and when nothing is left the run ends in Finish.
			if ((stateTimer += tpf) >= 0.05F) {
				if (autoMoveActive) {
					if (!animationLayer.hasChildren()) {
						// pulseSpecials returns false when no special is left, which ends the
						// firing phase; with no moves left the next step goes to Finish.
						if (pulseSpecials()) {
							stateTimer = 0.0;
							state = BoardState.Effect;
						} else {
							autoMoveActive = false;
						}
					}
				} else if (remainingMoves > 0) {
					remainingMoves--;
					SoundManager.getInstance().playSound(SoundManager.SoundType.MoveRemain);
					if (listener != null) {
						listener.onMoveMade(false);
					}
					animateMoveRemain();
					// After the last conversion the run switches to firing the specials just made.
					if (remainingMoves == 0) {
						autoMoveActive = true;
					}
					stateTimer = 0.0;
				} else {
					stateTimer = 0.0;
					state = BoardState.Finish;
				}
			}
		} else if (state == BoardState.Finish) {
			// Out-of-moves is reported only after every score label has faded.
			if ((stateTimer += tpf) >= 0.3F && scoreLayer.hasChildren() == false && listener != null) {
				listener.onOutOfMoves();
				state = BoardState.None;
			}
		} else if (state == BoardState.StopUserMove && autoMoveRequested) {
			stateTimer = 0.0;
			state = BoardState.AutoMove;
		}
		// The power shake and countdown run in every state, not only while waiting.
		if (scoreMultiplier > 1) {
			powerTimer -= tpf;
			if (powerTimer <= 0.0) {
				scoreMultiplier = 1;
			}
			if ((powerTick += tpf) > 0.07F) {
				powerTick = 0.0;
				shakeFruits();
			}
		}

		if ((shakeTimer -= tpf) <= 0.0) {
			shakeRandomFruit();
			shakeTimer = MathUtils.random(1.3F, 2.0F);
		}
	}

	/**
	 * Wiggles one plain matchable fruit in the visible window. It draws random cells and gives up
	 * after 20 draws, so on a board with few candidates no fruit may move this time.
	 */
	private void shakeRandomFruit() {
		int count = 0;
		Actor actor;
		while (true) {
			int x = MathUtils.random(model.offsetCol, model.offsetCol + model.size - 1);
			int y = MathUtils.random(model.offsetRow, model.offsetRow + model.size - 1);
			Cell cell = model.getCell(x, y);
			count++;
			if (count > 20) {
				return;
			}
			// Fruits, color bombs and non-matchable cells are never wiggled.
			if (Cell.isMatchable(cell.getType()) == false || cell.isFruit || cell.isType(Cell.CellType.icon_special)) {
				continue;
			}
			actor = getActorAt(x, y, true);
			if (actor != null) {
				break;
			}
		}
		((CellView2) actor).activateIcon();
	}

	/**
	 * On ClearBlockerSpecial missions, grows the special blocker by one cell into a neighbouring
	 * plain fruit or empty cell. It returns true only when it spawned and the board is left
	 * without a move, in which case it has already switched to RefreshBoard.
	 */
	private boolean spawnBlockerSpecial() {
		boolean spawned = false;
		if (blockerSpawnCount == 0 && model.goal.missionType == MissionType.ClearBlockerSpecial) {
			boolean breakLoop = false;
			GridPoint blockerPoint = null;
			for (int i = model.offsetRow, listSize = model.offsetRow + model.size; i < listSize && breakLoop == false; ++i) {
				for (int j = model.offsetCol, listSize2 = model.offsetCol + model.size; j < listSize2 && breakLoop == false; ++j) {
					// Every special blocker with a usable neighbour becomes the candidate; a 1 in
					// 3 roll stops the scan there, otherwise later blockers override earlier ones.
					if (model.getCell(j, i).isType(Cell.CellType.blockerSpecial)) {
						for (int k = 0; k < 4; k++) {
							int x2 = dirX[k] + j;
							int y2 = dirY[k] + i;
							if (!model.isInMatrix(x2, y2)) {
								continue;
							}
							Cell cell2 = model.getCell(x2, y2);
							// A neighbour qualifies when it is an unblocked plain matchable fruit
							// with specialKind 1 and is not a color bomb, or when it is empty; the
							// || binds after all the && terms.
							if (Cell.isMatchable(cell2.getType()) && !cell2.isType(Cell.CellType.icon_special) && cell2.specialKind == 1 && !cell2.blocked || cell2.isEmpty()) {
								blockerPoint = new GridPoint(j, i);
								if (MathUtils.random(1, 3) == 1) {
									breakLoop = true;
								}
								break;
							}
						}
					}
				}
			}
			if (blockerPoint != null) {
				GridPoint point = null;
				// The neighbour is chosen the same way: a 1 in 3 roll takes the current one,
				// otherwise the last qualifying neighbour wins.
				for (int k = 0; k < 4; k++) {
					int x2 = blockerPoint.row + dirX[k];
					int y2 = blockerPoint.col + dirY[k];
					if (!model.isInMatrix(x2, y2)) {
						continue;
					}
					Cell cell2 = model.getCell(x2, y2);
					if (Cell.isMatchable(cell2.getType()) && !cell2.isType(Cell.CellType.icon_special) && cell2.specialKind == 1 && !cell2.blocked || cell2.isEmpty()) {
						point = new GridPoint(x2, y2);
						if (MathUtils.random(1, 3) == 1) {
							break;
						}
					}
				}
				if (point != null) {
					Cell cell = model.getCell(point.row, point.col);
					cell.setType(Cell.CellType.blockerSpecial);
					model.markDirty();
					Actor actor = getActorAt(point.row, point.col, true);
					// An existing fruit actor is repainted as the blocker; an empty cell gets a
					// new actor.
					if (actor != null) {
						((CellView2) actor).setItem(cell);
						((CellView2) actor).deactivateIcon();
					} else {
						CellView2 fruit = createFruitActor(point.row, point.col, point.row * 60.0F, (model.height - 1 - point.col) * 60.0F, false);
						fruitActors[point.row][point.col] = fruit;
						tileLayer.addActor(fruit);
					}
					if (listener != null) {
						listener.onSpecialBlockerAdded();
					}
					blockerSpawnCount = 1;
					spawned = true;
				}
			}
		}
		if (spawned && model.findHint().isEmpty()) {
			state = BoardState.RefreshBoard;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Occasionally has the monster throw one obstacle onto a plain fruit. It returns true only
	 * when a throw started, after setting state None so the throw's callback can choose Wait or
	 * RefreshBoard.
	 */
	private boolean spawnRandomBlocker() {
		if (blockerSpawnCount > 0 || model.level.comboMission == ComboMission.Mission3 || model.level.current().missionType == MissionType.KillDragon) {
			return false;
		}
		// Random blockers appear on DailyReward levels and on levels above 5.
		if (model.level.mode == GameMode.DailyReward || model.level.level > 5) {
			int chance = 20;
			if (FruitCartoonGame.preferences.getCurrentMode() != 0) {
				if (model.level.level < 50) {
					chance = 30;
				} else if (model.level.level < 100) {
					chance = 25;
				}
			}

			// The roll succeeds in one case out of chance: with chance 20 only a 10 wins, with 25
			// only a 12.
			if (MathUtils.random(1, chance) == chance / 2) {
				// At most size * size * 10 random draws, 810 on a 9-wide window; if none finds a
				// plain fruit, nothing is thrown.
				for (int tries = 0; tries < model.size * model.size * 10; tries++) {
					final int x = MathUtils.random(model.offsetCol, model.offsetCol + model.size - 1);
					final int y = MathUtils.random(model.offsetRow, model.offsetRow + model.size - 1);
					Cell cell = model.getCell(x, y);

					if (Cell.isMatchable(cell.getType()) && cell.iceHp <= 0 && cell.chainHp <= 0 && cell.superChainHp <= 0 && !cell.isFruit) {
						model.addRandomObstacle(x, y);
						model.markDirty();
						// On ClearChain missions a new chain is turned into ice, and on ClearIce
						// missions new ice into a chain, so the obstacle added is never the kind
						// the mission counts.
						if (model.level.current().missionType == MissionType.ClearChain && cell.chainHp > 0) {
							cell.iceHp = cell.chainHp;
							cell.chainHp = 0;
						} else if (model.level.current().missionType == MissionType.ClearIce && cell.iceHp > 0) {
							cell.chainHp = cell.iceHp;
							cell.iceHp = 0;
						}
						// The cell is hidden until the throw lands and its callback redraws it.
						cell.visible = false;
						state = BoardState.None;
						if (listener != null) {
							listener.monsterThrowObstacle(x * 60.0F, (model.height - 1 - y) * 60.0F, new GameListener.ActionCallback() {
								@Override
								public void onAction() {
									updateFruitActor(x, y);
									if (model.findHint().isEmpty()) {
										state = BoardState.RefreshBoard;
									} else {
										state = BoardState.Wait;
									}
								}
							});
						}
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Builds the fall animation for every touched cell from the fallPath the model left behind,
	 * then moves landed actors into fruitActors. It must run right after model.fillEmpty, and
	 * cell.fallPath, matched, fallDelay and tag are reset for the next turn.
	 */
	private void animateFall() {
		// Landing slots are cleared first so that only actors which actually land are copied back
		// at the end; fruits that do not move keep their entries.
		for (int i = 0, listSize = model.chains.size(); i < listSize; ++i) {
			ArrayList<GridPoint> list = model.chains.get(i);
			for (int j = 0, listSize2 = list.size(); j < listSize2; ++j) {
				fallingActors[list.get(j).row][list.get(j).col] = null;
			}
		}
		ParallelAction parallelAction = null;
		for (int i = 0, listSize = model.chains.size(); i < listSize; ++i) {
			ArrayList<GridPoint> list = model.chains.get(i);
			// Each chain is walked from its last point back to the first.
			for (int j = list.size() - 1; j >= 0; --j) {
				int x = list.get(j).row, y = list.get(j).col;
				Cell cell = model.getCell(x, y);
				if (cell.touched) {
					// fallPath.get(0) is where the falling content starts. The final entry is the cell
					// it lands in, and the landing code below needs at least two entries.
					GridPoint start = cell.fallPath.get(0);
					Actor actor;
					// A matched cell gets a fresh actor at the path start, because its old actor
					// was cleared. cell.fallDelay feeds the first step of that actor's sequence.
					if (cell.matched) {
						actor = createFruitActor(x, y, start.row * 60.0F, 60.0F * (model.height - 1 - start.col), false);
					} else {
						// A surviving fruit is taken from where it started, and that slot is
						// emptied so it cannot be seen twice.
						actor = getActorAt(start.row, start.col, true);
						fruitActors[start.row][start.col] = null;
					}
					if (actor instanceof CellView2) {
						animationLayer.addActor(actor);
						SequenceAction sequenceAction = Actions.sequence();
						if (cell.matched) {
							sequenceAction.addAction(Actions.alpha(0.0F));
							sequenceAction.addAction(Actions.delay(cell.fallDelay));
							parallelAction = Actions.parallel(Actions.alpha(1.0F, 0.0425F));
						} else if (cell.fallPath.get(0).connector != null && cell.fallPath.get(0).connector.exit) {
							float portalX = cell.fallPath.get(0).connector.offsetX;
							float portalY = cell.fallPath.get(0).connector.offsetY;
							parallelAction = Actions.parallel(Actions.sequence(Actions.alpha(0.0F, 0.0425F)),
									Actions.moveTo(60.0F * (cell.fallPath.get(0).row + portalX),
									(model.height - 1 - (cell.fallPath.get(0).col + portalY)) * 60.0F, 0.0425F));
							sequenceAction.addAction(parallelAction);
						}
						for (int k = 1, pathSize = cell.fallPath.size(); k < pathSize; k++) {
							if (cell.fallPath.get(k).connector != null && cell.fallPath.get(k).connector.entry) {
								// Coming out of a portal: jump to the exit, then grow into the cell.
								float portalX = cell.fallPath.get(k).connector.offsetX;
								float portalY = cell.fallPath.get(k).connector.offsetY;
								sequenceAction.addAction(Actions.moveTo(60.0F * (cell.fallPath.get(k).row + portalX),
										(model.height - 1 - (cell.fallPath.get(k).col + portalY)) * 60.0F));
								parallelAction = Actions.parallel(Actions.alpha(1.0F, 0.0425F),
										Actions.moveTo(60.0F * cell.fallPath.get(k).row,
										(model.height - 1 - cell.fallPath.get(k).col) * 60.0F, 0.0425F));
								sequenceAction.addAction(parallelAction);
							} else {
								// A straight step takes 0.085 s per cell, so a drop of 3 cells
								// lasts 0.255 s; a step that changes both axes takes 0.085 s.
								float duration;
								if (cell.fallPath.get(k).row == cell.fallPath.get(k - 1).row) {
									duration = Math.abs(cell.fallPath.get(k).col - cell.fallPath.get(k - 1).col) * 0.085F;
								} else if (cell.fallPath.get(k).col == cell.fallPath.get(k - 1).col) {
									duration = Math.abs(cell.fallPath.get(k).row - cell.fallPath.get(k - 1).row) * 0.085F;
								} else {
									duration = 0.085F;
								}
								// For a new fruit the first move is added to the fade-in parallel,
								// so it fades in while it falls.
								if (k == 1 && cell.matched) {
									parallelAction.addAction(Actions.moveTo(60.0F * cell.fallPath.get(k).row,
											(model.height - 1 - cell.fallPath.get(k).col) * 60.0F, duration));
									sequenceAction.addAction(parallelAction);
								} else {
									sequenceAction.addAction(Actions.moveTo(60.0F * cell.fallPath.get(k).row,
											(model.height - 1 - cell.fallPath.get(k).col) * 60.0F, duration));
									// Passing a portal exit mid-path, the actor fades out into the
									// portal before the next step jumps it to the entry.
									if (cell.fallPath.get(k).connector != null && cell.fallPath.get(k).connector.exit && k < cell.fallPath.size() - 1) {
										float portalX = cell.fallPath.get(k).connector.offsetX;
										float portalY = cell.fallPath.get(k).connector.offsetY;
										parallelAction = Actions.parallel(Actions.sequence(Actions.alpha(0.0F, 0.0425F)),
												Actions.moveTo(60.0F * (cell.fallPath.get(k).row + portalX),
												(model.height - 1 - (cell.fallPath.get(k).col + portalY)) * 60.0F, 0.0425F));
										sequenceAction.addAction(parallelAction);
									}
								}
							}
						}
						// If the last step kept the same x the landing was a vertical drop and the
						// squash is wide and flat; a sideways landing is squashed tall and narrow.
						if (cell.fallPath.get(cell.fallPath.size() - 1).row == cell.fallPath.get(cell.fallPath.size() - 2).row) {
							sequenceAction.addAction(Actions.parallel(Actions.sequence(Actions.moveBy(0.0F, 3.0F, 0.03F, Interpolation.pow5Out),
									Actions.moveBy(0.0F, -3.0F, 0.03F, Interpolation.pow5In)),
									Actions.sequence(Actions.scaleTo(1.3F, 0.75F, 0.1F), Actions.scaleTo(0.9F, 1.1F, 0.05F),
									Actions.scaleTo(1.0F, 1.0F, 0.05F))));
						} else {
							sequenceAction.addAction(Actions.parallel(Actions.sequence(Actions.moveBy(0.0F, 3.0F, 0.03F, Interpolation.pow5Out),
									Actions.moveBy(0.0F, -3.0F, 0.03F, Interpolation.pow5In)),
									Actions.sequence(Actions.scaleTo(0.75F, 1.3F, 0.08F), Actions.scaleTo(1.1F, 0.9F, 0.05F),
									Actions.scaleTo(1.0F, 1.0F, 0.05F))));
						}

						// The landing slot is recorded here and the actor returns to tileLayer
						// when its sequence ends, which lets the Fall state see animationLayer
						// empty.
						fallingActors[cell.fallPath.get(cell.fallPath.size() - 1).row][cell.fallPath.get(cell.fallPath.size() - 1).col] = (CellView2) actor;
						final Actor actor2 = actor;
						sequenceAction.addAction(Actions.run(new Runnable() {
							@Override
							public void run() {
								tileLayer.addActor(actor2);
							}
						}));
						actor.addAction(sequenceAction);
					}
					cell.matched = false;
					cell.fallDelay = 0.0F;
					cell.fallPath.clear();
				}
				// The super-chain tag set by linkSuperChain is cleared for every chain cell, so
				// clearCell can break those cells' super chains again next turn.
				cell.tag = null;
			}
		}
		for (int i = 0, listSize = model.chains.size(); i < listSize; ++i) {
			ArrayList<GridPoint> list = model.chains.get(i);
			for (int j = 0, listSize2 = list.size(); j < listSize2; ++j) {
				int x = list.get(j).row, y = list.get(j).col;
				if (fallingActors[x][y] != null) {
					fruitActors[x][y] = fallingActors[x][y];
				}
			}
		}
	}

	/**
	 * Scores and clears every match in matchChains. A two-cell entry is a swap of two specials;
	 * three cells clear plainly; four or more make a special tile or send a special point,
	 * depending on matches.getIndex().
	 */
	private void resolveMatchChains() {
		model.clearFlags();
		SoundManager.getInstance().playSound(SoundManager.SoundType.MatchFruits);
		for (int i = 0, listSize = matchChains.size(); i < listSize; ++i) {
			Matches matches = matchChains.get(i);
			final int matchSize = matches.size();
			// On SuperChain missions matches of three or more send their cells toward a
			// super-chained cell first.
			if (matchSize > 2) {
				linkSuperChain(matches);
			}
			markStretch(matches, false);
			if (matchSize == 2) {
				Cell.CellType t1 = model.getCell(dragStart.row, dragStart.col).getType();
				Cell.CellType t2 = model.getCell(dragEnd.row, dragEnd.col).getType();
				if (t1 != Cell.CellType.icon_special && t2 != Cell.CellType.icon_special) {
					int v1 = model.getCell(dragStart.row, dragStart.col).specialKind;
					int v2 = model.getCell(dragEnd.row, dragEnd.col).specialKind;
					// Both specialKinds are reset to 1 before the clear, so clearCell does not
					// fire them on its own; the combined effect below replaces them.
					model.getCell(dragStart.row, dragStart.col).specialKind = 1;
					model.getCell(dragEnd.row, dragEnd.col).specialKind = 1;
					clearCell(dragEnd.row, dragEnd.col, false, false, 400, true, true);
					if (fruitActors[dragStart.row][dragStart.col] != null) {
						fruitActors[dragStart.row][dragStart.col].deactivateIcon();
					}
					// Combination table: 5 with 5 or 4 fires nova, vertical and horizontal; 5 with
					// 3 nova and vertical; 5 with 2 nova and horizontal; 4 with 4 a big boom; 4
					// with 3 a cross thunder; 4 with 2 a wide horizontal; any other pair a
					// horizontal plus a vertical thunder.
					if (v1 == 5 || v2 == 5) {
						if (v1 == v2) {
							thunderNova(dragEnd.row, dragEnd.col, t2);
							thunderVertical(dragEnd.row, dragEnd.col, t2);
							thunderHorizontal(dragEnd.row, dragEnd.col, t2);
						} else {
							if (v1 == 4 || v2 == 4) {
								thunderNova(dragEnd.row, dragEnd.col, t2);
								thunderVertical(dragEnd.row, dragEnd.col, t2);
								thunderHorizontal(dragEnd.row, dragEnd.col, t2);
							} else if (v1 == 3 || v2 == 3) {
								thunderNova(dragEnd.row, dragEnd.col, t2);
								thunderVertical(dragEnd.row, dragEnd.col, t2);
							} else if (v1 == 2 || v2 == 2) {
								thunderNova(dragEnd.row, dragEnd.col, t2);
								thunderHorizontal(dragEnd.row, dragEnd.col, t2);
							}
						}
					} else if (v1 == 4 || v2 == 4) {
						if (v1 == v2) {
							explodeBigBoom(dragEnd);
						} else {
							if (v1 == 3 || v2 == 3) {
								thunderWideVertical(dragEnd.row, dragEnd.col, t2);
							} else if (v1 == 2 || v2 == 2) {
								thunderWideHorizontal(dragEnd.row, dragEnd.col, t2);
							}
						}
					} else {
						thunderHorizontal(dragEnd.row, dragEnd.col, t2);
						thunderVertical(dragEnd.row, dragEnd.col, t2);
					}
				} else {
					// With a color bomb in the pair, the bomb is passed first and its partner
					// decides the target type.
					if (t1 == Cell.CellType.icon_special) {
						activateTile(dragStart, dragEnd);
					} else {
						activateTile(dragEnd, dragStart);
					}
				}
			} else {
				// The middle cell is the default anchor for score and special creation: index 1 of
				// a 3-match, index 2 of a 5-match.
				int start = matchSize / 2;
				int bonus;
				Cell.CellType type = model.getCell(matches.get(0).row, matches.get(0).col).getType();
				if (matchSize >= 4) {
					// Pick the cell that becomes the special tile: the swapped cell, or a fallen one on cascades.
					for (int j = 0; j < matchSize; j++) {
						GridPoint gp = matches.get(j);
						Cell cell = model.getCell(gp.row, gp.col);
						if ((gp.isSamePosition(dragStart) || gp.isSamePosition(dragEnd) || (cell.touched && dragStart.row == -1)) && (cell.blocked == false) && cell.isFruit == false) {
							start = j;
							break;
						}
					}
					// A fruit cell can't become a special, so the anchor moves to the first
					// non-fruit cell of the match.
					GridPoint gp = matches.get(start);
					if (model.getCell(gp.row, gp.col).isFruit) {
						for (int j = 0; j < matchSize; j++) {
							GridPoint gp2 = matches.get(j);
							if (model.getCell(gp2.row, gp2.col).isFruit == false) {
								start = j;
								break;
							}
						}
					}
					gp = matches.get(start);
					Cell cell = model.getCell(gp.row, gp.col);
					if (cell.isFruit && matches.getIndex() != -1) {
						start = -1;
					}
					// The anchor's old specialKind is read before it may be overwritten, so a
					// special that is reused as the new tile's cell still fires below.
					int value = cell.specialKind;
					// A getIndex() of 6 makes an icon_special worth 200. Values 4 and 5 are stored
					// as the cell's specialKind and score 150, other values above 1 score 100. An index of
					// 1 or less sends a special point elsewhere instead.
					if (matches.getIndex() > 1) {
						// An anchor of -1 means no cell could take the special, so the match just
						// scores 100 and clears below.
						if (start >= 0) {
							if (matches.getIndex() == 6) {
								cell.setType(Cell.CellType.icon_special);
								bonus = 200;
							} else {
								// specialKind picks the effect in clearCell: 2 gives a
								// horizontal thunder, 3 a vertical one, 4 a boom and 5 a nova.
								cell.specialKind = matches.getIndex();
								bonus = matches.getIndex() != 4 && matches.getIndex() != 5 ? 100 : 150;
							}
							createSpecialTile(matches, start);
						} else {
							bonus = 100;
						}
					} else {
						if (type != Cell.CellType.sqEmpty) {
							SoundManager.getInstance().playSound(SoundManager.SoundType.MakeThunderX);
							sendSpecialPoint(gp.row, gp.col, true, type);
						}
						for (int k = 0; k < matches.size(); k++) {
							clearCell(matches.get(k).row, matches.get(k).col, false, true, 0, true, true);
						}
						bonus = 100;
					}
					if (value > 1 && matches.getIndex() > 1) {
						if (value == 2) {
							thunderHorizontal(gp.row, gp.col, type);
						} else if (value == 3) {
							thunderVertical(gp.row, gp.col, type);
						} else if (value == 4) {
							explodeBoom(gp);
						} else if (value == 5) {
							thunderNova(gp.row, gp.col, type);
						}
						// The reused anchor is flagged so firePendingTriggers clears it after the
						// fall, and createSpecialTile pulses it meanwhile.
						cell.triggerPending = true;
					}
				} else {
					bonus = 50;
				}
				// Points scale by combo and power: a 4-match with index 2 on the second cascade
				// under power scores 100 * 2 * 2 = 400.
				bonus *= comboMultiplier;
				addScore(scoreMultiplier * bonus, matches.get(Math.max(start, 0)).row, matches.get(Math.max(start, 0)).col, type);
				// 3-matches and matches with no anchor clear every cell here; the others were
				// cleared by createSpecialTile or the special-point branch.
				if (matchSize == 3 || start == -1) {
					for (int k = 0; k < matchSize; k++) {
						GridPoint gp = matches.get(k);
						clearCell(gp.row, gp.col, false, true, 0, true, true);
					}
				}
			}
		}
	}

	/**
	 * Flies a point sprite from (x, y) to a random same-typed plain fruit outside the current
	 * matches, which then becomes a horizontal or vertical thunder special. Blocked cells are
	 * candidates only when once is false.
	 */
	private void sendSpecialPoint(int x, int y, final boolean once, final Cell.CellType type) {
		int targetX = -1;
		int targetY = -1;
		boolean found = false;
		for (int i = model.offsetCol, listSize = model.offsetCol + model.size; i < listSize && !found; i++) {
			// break search leaves the inner loop at once; the outer loop then stops through its
			// !found test.
			search:
			for (int j = model.offsetRow, listSize2 = model.offsetRow + model.size; j < listSize2 && !found; j++) {
				Cell cell = model.getCell(i, j);
				// Candidates have the same type, are not fruit, have specialKind 1, are unblocked when
				// once is set, and are outside every current match.
				if (type == cell.getType() && !cell.isFruit && cell.specialKind == 1 && (!once || !cell.blocked)) {
					boolean inMatch = false;
					for (int k = 0; k < matchChains.size(); k++) {
						if (matchChains.get(k).containsPoint(model.getCell(i, j).origin)) {
							inMatch = true;
							break;
						}
					}
					if (!inMatch) {
						// Each candidate has a 1 in 4 chance of being taken at once; otherwise the
						// last candidate scanned is used.
						if (MathUtils.random(1, 4) == 2) {
							found = true;
							targetY = j;
							targetX = i;
							break search;
						}
						targetY = j;
						targetX = i;
					}
				}
			}
		}
		if (targetX != -1) {
			final RegionImage point = new RegionImage(TextureAtlases.mainIconEffectAtlas.findRegion("point"));
			point.setPosition(x * 60.0F + (60.0F - point.getWidth()) / 2.0F, (model.height - 1 - y) * 60.0F + (60.0F - point.getHeight()) / 2.0F);
			point.setScale(0.3F);
			final int capX = targetX;
			final int capY = targetY;
			point.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(1.0F, 1.0F, 0.1F),
					Actions.moveTo(targetX * 60.0F + (60.0F - point.getWidth()) / 2.0F,
					(model.height - 1 - targetY) * 60.0F + (60.0F - point.getHeight()) / 2.0F, 0.4F)), Actions.run(new Runnable() {
				@Override
				public void run() {
					// If the target emptied during the flight, the point is sent again from there.
					// Otherwise the target gets specialKind 2 or 3 by MathUtils.random(2, 3).
					if (model.getCell(capX, capY).isEmpty()) {
						sendSpecialPoint(capX, capY, once, type);
					} else {
						model.getCell(capX, capY).specialKind = MathUtils.random(2, 3);
						updateFruitActor(capX, capY);
					}
					point.remove();
				}
			})));
			animationLayer.addActor(point);
		} else if (!once) {
			sendSpecialPoint(x, y, false, type);
		}
	}

	/**
	 * Morphs a match of four or more into a special tile at centerIndex: copies of the other cells
	 * slide into the centre and fade, the centre actor pops into its new look, and every cell is
	 * cleared, the centre with animate false so its actor survives.
	 */
	private void createSpecialTile(Matches matches, int centerIndex) {
		SoundManager.getInstance().playSound(SoundManager.SoundType.MakeSpecial);
		final GridPoint center = matches.get(centerIndex);
		model.getCell(center.row, center.col);
		int maxDistance = 0;
		for (int i = 0; i < matches.size(); i++) {
			if (i != centerIndex) {
				GridPoint gp = matches.get(i);
				final CellView2 ghost = new CellView2(model.getCell(gp.row, gp.col), false);
				ghost.setPosition(gp.row * 60.0F, (model.height - 1 - gp.col) * 60.0F);
				animationLayer.addActor(ghost);
				float dx;
				float dy;
				int distance;
				// Matches lie on one line, so each ghost moves along a single axis; screen y is
				// flipped, hence the negated dy.
				if (gp.row != center.row) {
					dx = 60.0F * (center.row - gp.row);
					dy = 0.0F;
					distance = Math.abs(center.row - gp.row);
				} else {
					dx = 0.0F;
					dy = -(center.col - gp.col) * 60.0F;
					distance = Math.abs(center.col - gp.col);
				}
				if (maxDistance < distance) {
					maxDistance = distance;
				}
				// Each ghost travels 0.15 s per cell and fades over the last 0.15 s: one two cells
				// away moves for 0.3 s and starts fading at 0.15 s.
				MoveByAction moveAction = Actions.moveBy(dx, dy, distance * 0.15F, Interpolation.linear);
				distance--;
				ghost.addAction(Actions.parallel(moveAction,
						Actions.sequence(Actions.delay(distance * 0.15F), Actions.alpha(0.0F, 0.15F), Actions.run(new Runnable() {
					@Override
					public void run() {
						ghost.remove();
					}
				}))));
			}
		}
		Actor actor = getActorAt(center.row, center.col, true);
		if (actor != null) {
			final CellView2 fruit = (CellView2) actor;
			animationLayer.addActor(fruit);
			final Cell cell = model.getCell(center.row, center.col);
			// highlighted marks the cell as mid-morph; clearCell then defers any clear of it by
			// setting clearPending.
			cell.highlighted = true;
			// The centre actor changes look after maxDistance * 0.08 s, before the farthest ghost
			// arrives.
			fruit.addAction(Actions.sequence(Actions.delay(maxDistance * 0.08F), Actions.run(new Runnable() {
				@Override
				public void run() {
					fruit.setItem(cell);
					fruit.addAction(Actions.sequence(Actions.scaleBy(0.25F, 0.25F, 0.1F, Interpolation.pow5), Actions.delay(0.1F),
							Actions.scaleBy(-0.25F, -0.25F, 0.05F, Interpolation.pow5), Actions.run(new Runnable() {
						@Override
						public void run() {
							cell.highlighted = false;
							// clearPending was set when clearCell hit this cell in mid-morph. The
							// deferred clear runs here, after setItem.
							if (cell.clearPending) {
								cell.clearPending = false;
								clearCell(center.row, center.col, false, true, 0, true, true);
							} else if (cell.triggerPending) {
								UiEffects.pulse(fruit, 0.1F);
							}
							// The fruit goes back to tileLayer only if nothing else has taken it
							// out of animationLayer meanwhile.
							if (fruit.getParent() == animationLayer) {
								tileLayer.addActor(fruit);
							}
						}
					})));
				}
			})));
		}
		// The centre is passed with animate false so its actor, fruitActors entry and model cell
		// are kept for the new special.
		for (int i = 0; i < matches.size(); i++) {
			clearCell(matches.get(i).row, matches.get(i).col, false, true, 0, false, i != centerIndex);
		}
	}

	/**
	 * Applies one hit to a cell. A protective layer takes the hit first: ice, then chain, then
	 * super chain, then blocker; only an unprotected matchable cell is cleared. minimize skips
	 * neighbour hits, onSwap lets a stored special fire, bonus adds points, sync allows the
	 * particle burst and animate removes the actor and clears the model cell.
	 */
	private void clearCell(int x, int y, boolean minimize, boolean onSwap, int bonus, boolean sync, boolean animate) {
		Cell cell = model.getCell(x, y);
		// An actor still in animationLayer is returned to tileLayer first, so later removals and
		// layer waits see it in its normal place.
		if (fruitActors[x][y] != null && fruitActors[x][y].getParent() == animationLayer) {
			tileLayer.addActor(fruitActors[x][y]);
		}
		// A marked Stretch cell reports its stretch when it is hit.
		if (cell.marked) {
			releaseChain(x, y);
		}
		if (cell.iceHp > 0) {
			breakIce(x, y, true);
		} else if (cell.chainHp > 0) {
			breakChain(x, y);
		} else if (cell.superChainHp > 0) {
			// A cell tagged by linkSuperChain is skipped, because the flying back sprite already
			// breaks one layer for it.
			if (cell.tag == null) {
				breakSuperChain(x, y);
			}
		} else if (cell.blockerHp > 0) {
			breakBlocker(x, y, true);
		} else if (Cell.isMatchable(cell.getType())) {
			collectBonus(x, y);
			if (cell.isFruit) {
				// On FruitClimb missions a hit fruit is powered, and moveFruitsUpClimb moves it up
				// after the fall.
				cell.powered = model.goal.missionType == MissionType.FruitClimb;
				if (cell.powered && fruitActors[x][y] != null) {
					Actor icon = fruitActors[x][y].findTagged("ICON_TAG");
					if (icon instanceof BabeActor) {
						((BabeActor) icon).laugh();
						SoundManager.getInstance().playSound(SoundManager.SoundType.FruitClimb);
					}
				}
			} else {
				int value = cell.specialKind;
				Actor actor = getActorAt(x, y, true);
				if (actor instanceof CellView2) {
					// A special tile still being formed is cleared once its animation ends.
					if (animate && (value > 1 || cell.isType(Cell.CellType.icon_special)) && cell.highlighted) {
						cell.clearPending = true;
						return;
					}

					int index = model.goal.collectTypes.indexOf(cell.getType());
					// A collectable type still below its target flies to the goal counter instead
					// of bursting.
					if (index >= 0 && model.goal.collectProgress.get(index).intValue() < model.goal.collectTargets.get(index).intValue()) {
						if (listener != null) {
							listener.onFruitCollected((CellView2) actor, cell.getType(), cell.bonus == Cell.BonusType.X2);
						}
					} else if (cell.isType(Cell.CellType.icon_special) == false && sync && animate) {
						ParticleActor effect = new ParticleActor(effectLoader);
						effect.setPosition((x + 0.5F) * 60.0F, (model.height - 1 - y + 0.5F) * 60.0F);
						animationLayer.addActor(effect);
						effect.start();
					}
					if (animate) {
						((CellView2) actor).removeAnimated();
					}
				}
				if (onSwap && animate) {
					if (value > 1) {
						// Spent before it fires, so a neighbour's effect that reaches back here does not fire it again.
						cell.specialKind = 1;
						if (value == 2) {
							thunderHorizontal(x, y, cell.getType());
						} else if (value == 3) {
							thunderVertical(x, y, cell.getType());
						} else if (value == 4) {
							explodeBoom(new GridPoint(x, y));
						} else if (value == 5) {
							thunderNova(x, y, cell.getType());
						}
						bonus += 200;
					} else if (cell.isType(Cell.CellType.icon_special)) {
						activateTile(new GridPoint(x, y), new GridPoint(-1, -1));
					}
				}
				// sqEmpty cells give no score, hit no neighbours and trigger no items.
				if (!cell.isType(Cell.CellType.sqEmpty)) {
					if (bonus > 0) {
						addScore(comboMultiplier * bonus * scoreMultiplier, x, y, cell.getType());
					}
					if (!minimize) {
						hitNeighbours(x, y);
					}
					if (animate) {
						triggerItem(x, y);
					}
					if (animate) {
						model.triggerCell(x, y);
					}
				}
				// Only an animated clear empties the actor slot; a non-animated clear keeps the
				// actor for reuse.
				if (animate) {
					fruitActors[x][y] = null;
				}
			}
		} else if (cell.hits > 0) {
			hitWorm(x, y);
		} else if (cell.isEmpty() && cell.bonusValue > 0) {
			collectBonus(x, y);
		}
	}

	/**
	 * Hits obstacles next to a cleared cell. revealed marks a neighbour already hit this turn, so
	 * one touching several cleared cells still loses a single layer; iced neighbours inside a
	 * current match are left for their own direct clear.
	 */
	private void hitNeighbours(int x, int y) {
		for (int i = 0; i < 4; i++) {
			int x2 = dirX[i] + x, y2 = dirY[i] + y;
			if (model.isInMatrix(x2, y2) && model.hasBlocker(x2, y2) && !model.getCell(x2, y2).revealed) {
				if (model.getCell(x2, y2).iceHp > 0) {
					if (!matchChains.containsPoint(new GridPoint(x2, y2))) {
						breakIce(x2, y2, false);
					}
				} else {
					breakBlocker(x2, y2, false);
				}
			}
		}
	}

	/**
	 * Takes one point of a water or key bonus. When it reaches 0 the bonus becomes None, a hidden
	 * key is reported and the overlay is removed.
	 */
	private boolean collectBonus(int x, int y) {
		Cell cell = model.getCell(x, y);
		if (cell.bonusValue > 0 && (cell.bonus == Cell.BonusType.FindKey || cell.bonus == Cell.BonusType.Normal)) {
			if (cell.bonus == Cell.BonusType.FindKey) {
				// The burst sprite name carries the remaining count, so a cell at 2 plays
				// "find_key2".
				ParticleBurst effect = new ParticleBurst(TextureAtlases.mainIconEffectAtlas.findRegions("find_key" + cell.bonusValue));
				effect.setPosition((x + 0.5F) * 60.0F, (model.height - 1 - y + 0.5F) * 60.0F);
				effect.burst();
				arrowLayer.addActor(effect);
			}
			cell.bonusValue--;
			if (cell.bonus == Cell.BonusType.Normal) {
				SoundManager.getInstance().playSound(SoundManager.SoundType.CollectWater);
			} else {
				SoundManager.getInstance().playSound(SoundManager.SoundType.GetBackplane);
			}
			Actor actor = getActorAt(x, y, false);
			if (actor instanceof CellView) {
				CellView view = (CellView) actor;
				if (listener != null) {
					listener.onWaterCollected(view);
				}
				if (cell.bonusValue == 0) {
					cell.bonus = Cell.BonusType.None;
					if (cell.hasKey) {
						cell.hasKey = false;
						if (listener != null) {
							listener.onKeyFound(view.findChildByTag("KEY_TAG"));
						}
						if (model.canContinue(true) && listener != null) {
							listener.requestViewAdvance();
						}
					} else if (model.goal.missionType == MissionType.CellType && model.canContinue(true) && listener != null) {
						listener.requestViewAdvance();
					}
				}
				view.applyCellType(cell);
				if (cell.bonusValue == 0) {
					view.remove();
					itemActors[x][y] = null;
				}
			}
		}
		return false;
	}

	/**
	 * Takes one hit off a worm. At 0 it scores 300 times combo and power, removes the worm and
	 * releases magic points that later become targets or obstacles.
	 */
	private void hitWorm(int x, int y) {
		Cell cell = model.getCell(x, y);
		cell.hits--;
		SoundManager.getInstance().playSound(SoundManager.SoundType.WormHit);
		Actor actor = getActorAt(x, y, true);
		if (actor instanceof CellView2 && listener != null) {
			listener.onMonsterKilled((CellView2) actor, cell.getType());
		}
		if (cell.hits <= 0) {
			addScore(comboMultiplier * 300 * scoreMultiplier, x, y, Cell.CellType.icon_special);
			wormKilled = true;
			fruitActors[x][y] = null;
			model.triggerCell(x, y);
			SoundManager.getInstance().playSound(SoundManager.SoundType.DragonOrWormDie);

			ScreenManager.getInstance().getGame().countWormKilled();
			int wormIndex = FruitCartoonGame.preferences.getInt("EventBeatTheWorm", 0);
			FruitCartoonGame.preferences.putInt("EventBeatTheWorm", wormIndex + 1);
			FruitCartoonGame.preferences.save();

			hasRemainingTargets = model.canContinue(false);
			int startMagic;
			int endMagic;
			// Levels below 80 release 2 or 3 magic points, later levels 3 or 4. When targets
			// remain their count is added, so level 30 with 4 targets left releases 6 or 7.
			if (model.level.level < 25) {
				startMagic = 2;
				endMagic = 3;
			} else if (model.level.level < 80) {
				startMagic = 2;
				endMagic = 3;
			} else if (model.level.level < 160) {
				startMagic = 3;
				endMagic = 4;
			} else {
				startMagic = 3;
				endMagic = 4;
			}

			int magicCount = hasRemainingTargets ? MathUtils.random(startMagic, endMagic) + model.targets.size() : MathUtils.random(startMagic, endMagic);
			float px = 60.0F * (x + 0.5F), py = 60.0F * (model.height - 1 - y + 0.5F);
			float startX = 60.0F * model.offsetCol;
			float endX = 60.0F * (model.offsetCol + model.size);
			float startY = 60.0F * model.size;
			float endY = 60.0F * (model.height - 1 - model.offsetRow - model.size);
			for (int i = 0; i < magicCount; i++) {
				RegionImage magicActor = new RegionImage(TextureAtlases.mainIconEffectAtlas.findRegion("magic_point"));
				magicActor.setPosition(px - magicActor.getWidth() / 2.0F, py - magicActor.getHeight() / 2.0F);
				magicActor.setScale(0.3F);
				magicActor.setColor(1.0F, 1.0F, 1.0F, 0.0F);
				// Each point fades in at its death cell, then drifts to three random spots, 3.5 s
				// each, until placeRemainingItems takes it over.
				magicActor.addAction(Actions.sequence(Actions.parallel(Actions.alpha(1.0F, 0.1F), Actions.scaleTo(1.0F, 1.0F, 0.1F),
						Actions.moveTo(MathUtils.random(startX, endX), MathUtils.random(startY, endY), 3.5F)),
						Actions.moveTo(MathUtils.random(startX, endX), MathUtils.random(startY, endY), 3.5F),
						Actions.moveTo(MathUtils.random(startX, endX), MathUtils.random(startY, endY), 3.5F)));
				addActor(magicActor);
				magicPointActors.add(magicActor);
			}
			actor.remove();
			if (model.canContinue(true) && listener != null) {
				listener.requestViewAdvance();
			}
		} else if (actor != null) {
			((CellView2) actor).setItem(cell);
		}
	}

	/**
	 * Removes one ice layer. With combo false a cell already revealed this turn is skipped, so
	 * neighbour hits count once; direct hits pass combo true and always apply.
	 */
	private void breakIce(int x, int y, boolean combo) {
		Cell cell = model.getCell(x, y);
		if (cell.iceHp <= 0 || !(combo || !cell.revealed)) {
			return;
		}
		cell.revealed = true;
		if (model.goal.missionType != MissionType.ClearIce && model.goal.missionType != MissionType.ClearAll) {
			AnimatedActor breakEffect = UiEffects.createSprite("ice", "item_anim");
			breakEffect.setPosition(x * 60.0F, (model.height - 1 - y) * 60.0F);
			breakEffect.playOnce();
			animationLayer.addActor(breakEffect);
		}
		cell.iceHp--;
		model.clearIdleFlag(cell);
		SoundManager.getInstance().playSound(SoundManager.SoundType.IceBreaker);
		Actor actor = getActorAt(x, y, true);
		if (actor instanceof CellView2) {
			CellView2 fruit = (CellView2) actor;
			fruit.updateIce(cell);
			if (listener != null) {
				listener.onIceCleared(fruit);
			}
			// A Bullet or Golden item under ice is released and removed when its last layer
			// breaks.
			if (cell.iceHp == 0 && (cell.isType(Cell.CellType.Bullet) || cell.isType(Cell.CellType.Golden))) {
				if (cell.isType(Cell.CellType.Bullet)) {
					if (listener != null) {
						listener.onBulletFired(fruit);
					}
				} else if (cell.isType(Cell.CellType.Golden) && listener != null) {
					listener.onGoldenFound(fruit);
				}
				model.triggerCell(x, y);
				fruit.remove();
				fruitActors[x][y] = null;
			}
			if (cell.iceHp == 0 && (model.goal.missionType == MissionType.ClearIce || model.goal.missionType == MissionType.ClearAll || model.goal.missionType == MissionType.KillDragon)
					&& model.canContinue(true) && listener != null) {
				listener.requestViewAdvance();
			}
		}
	}

	/**
	 * Removes one chain layer from the cell, plays the break sprite on missions that don't count
	 * chains, and updates the actor.
	 */
	private void breakChain(int x, int y) {
		Cell cell = model.getCell(x, y);
		if (cell.chainHp > 0) {
			if (model.goal.missionType != MissionType.ClearChain && model.goal.missionType != MissionType.ClearAll) {
				AnimatedActor breakEffect = UiEffects.createSprite("chain", "item_anim");
				breakEffect.setPosition(x * 60.0F, (model.height - 1 - y) * 60.0F);
				breakEffect.playOnce();
				animationLayer.addActor(breakEffect);
			}
			cell.chainHp--;
			SoundManager.getInstance().playSound(SoundManager.SoundType.LockBreaker);
			SoundManager.getInstance().playSound(SoundManager.SoundType.Break);
			Actor actor = getActorAt(x, y, true);
			if (actor instanceof CellView2) {
				if (listener != null) {
					listener.onChainCleared((CellView2) actor);
				}
				((CellView2) actor).updateChain(cell);
			}
			if (cell.chainHp == 0 && (model.goal.missionType == MissionType.ClearChain || model.goal.missionType == MissionType.ClearAll)
					&& model.canContinue(true) && listener != null) {
				listener.requestViewAdvance();
			}
			model.clearIdleFlag(cell);
		}
	}

	/**
	 * On FruitClimb missions moves each powered fruit up one playable cell per call, skipping
	 * holes. A powered fruit in the top playable cell of a window starting at row 0 leaves the
	 * board instead. Returns 2 if any fruit left, 1 if fruits only moved, 0 if nothing happened.
	 */
	private int moveFruitsUpClimb() {
		int result = 0;
		if (model.goal.missionType == MissionType.FruitClimb) {
			for (int i = model.offsetCol, listSize = model.offsetCol + model.size; i < listSize; ++i) {
				// wormSlain is true only for the first non-hole cell of the column when the window
				// starts at row 0; dst tracks the last non-hole row above the current one.
				boolean wormSlain = model.offsetRow == 0;
				int dst = 0;
				for (int j = model.offsetRow, listSize2 = model.offsetRow + model.size; j < listSize2; ++j) {
					if (model.getCell(i, j).isType(Cell.CellType.Hole) == false) {
						Cell cell = model.getCell(i, j);
						if (cell.isFruit && cell.powered) {
							cell.powered = false;
							final CellView2 fruit = fruitActors[i][j];
							if (wormSlain) {
								model.triggerCell(i, j);
								fruitActors[i][j] = null;
								result = 2;
								if (listener != null) {
									listener.onFruitClimbed(fruit);
								}
								if (model.canContinue(true) && listener != null) {
									listener.requestViewAdvance();
								}
							} else if (model.getCell(i, dst).blocked == false) {
								animationLayer.addActor(fruit);
								// The fruit and whatever sits at dst trade places in both
								// fruitActors and the model, and the loop moves on with dst = j,
								// so a fruit rises at most one cell per call.
								CellView2 prev = fruitActors[i][dst];
								fruitActors[i][j] = prev;
								fruitActors[i][dst] = fruit;
								// Once a fruit has left the board, result stays 2.
								if (result == 0) {
									result = 1;
								}
								model.linkCells(i, j, i, dst);
								if (prev != null) {
									final int dst2 = dst;
									fruit.swapWith(prev, Actions.run(new Runnable() {
										@Override
										public void run() {
											fruit.setPosition(fruit.getX(), (model.height - 1 - dst2) * 60.0F);
											tileLayer.addActor(fruit);
										}
									}));
								} else {
									fruit.addAction(Actions.sequence(Actions.moveTo(fruit.getX(), (model.height - 1 - dst) * 60.0F, 0.4F), Actions.run(new Runnable() {
										@Override
										public void run() {
											tileLayer.addActor(fruit);
										}
									})));
								}
							}
						}
						wormSlain = false;
						dst = j;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Removes one super-chain layer; when the last goes, a rescued fruit is counted.
	 */
	private void breakSuperChain(int x, int y) {
		Cell cell = model.getCell(x, y);
		if (cell.superChainHp > 0) {
			cell.superChainHp--;
			SoundManager.getInstance().playSound(SoundManager.SoundType.BreakSuperChain);
			if (listener != null) {
				listener.onSuperChainBroken(null);
			}
			Actor actor = getActorAt(x, y, true);
			if (actor != null) {
				((CellView2) actor).updateSuperChain(cell);
			}
			if (cell.superChainHp == 0) {
				ScreenManager.getInstance().getGame().countFruitRescued();
				if (model.canContinue(true) && listener != null) {
					listener.requestViewAdvance();
				}
			}
			model.clearIdleFlag(cell);
		}
	}

	/**
	 * Removes one blocker layer for 30 points times combo and power; combo false skips a cell
	 * already hit this turn. The last layer removes the actor and the model content.
	 */
	private void breakBlocker(int x, int y, boolean combo) {
		Cell cell = model.getCell(x, y);
		if (cell.blockerHp <= 0 || !(combo || !cell.revealed)) {
			return;
		}
		addScore(comboMultiplier * 30 * scoreMultiplier, x, y, Cell.CellType.icon_special);
		cell.revealed = true;
		cell.blockerHp--;
		SoundManager.getInstance().playSound(SoundManager.SoundType.ChocolateBreaker);
		Actor actor = getActorAt(x, y, true);
		if (model.goal.missionType != MissionType.ClearBlocker && model.goal.missionType != MissionType.ClearAll) {
			AnimatedActor breakEffect = UiEffects.createSprite("blocker", "item_anim");
			breakEffect.setPosition(x * 60.0F, (model.height - 1 - y) * 60.0F);
			breakEffect.playOnce();
			animationLayer.addActor(breakEffect);
		}
		if (listener != null) {
			listener.onBlockerCleared((CellView2) actor);
		}
		if (actor instanceof CellView2) {
			CellView2 fruit = (CellView2) actor;
			if (cell.blockerHp == 0) {
				fruitActors[x][y] = null;
				Cell.CellType type = cell.getType();
				model.triggerCell(x, y);
				if (type.equals(Cell.CellType.blockerSpecial)) {
					// Clearing a special blocker raises blockerSpawnCount, which keeps the next
					// PrepareWait from growing or throwing a blocker.
					blockerSpawnCount++;
					if (listener != null) {
						listener.onSpecialBlockerCleared(fruit);
					}
					if (model.goal.missionType == MissionType.ClearBlockerSpecial && model.canContinue(true) && listener != null) {
						listener.requestViewAdvance();
					}
				} else if (model.goal.missionType == MissionType.ClearAll && model.canContinue(true) && listener != null) {
					listener.requestViewAdvance();
				}
				fruit.removeAnimated();
			} else {
				fruit.setItem(cell);
			}
		}
	}

	/**
	 * Fires a bomb at point: BoomEffect calls back for each cell it reaches and each one except
	 * the centre is cleared for 50 points. The caller clears the centre itself.
	 */
	private void explodeBoom(GridPoint point) {
		final GridPoint center = new GridPoint(point);
		BoomEffect boom = new BoomEffect(center, model, new GameListener.ValueCallback() {
			@Override
			public void onValue(int x, int y) {
				if (center.row != x || center.col != y) {
					clearCell(x, y, false, true, 50, true, true);
				}
			}
		});
		// A bomb on a Stretch cell spreads stretch over the cells it covers.
		if (model.getCell(point.row, point.col).bonus == Cell.BonusType.Stretch) {
			markStretch(boom.getCells(), true);
		}
		explosionLayer.addActor(boom);
		SoundManager.getInstance().playSound(SoundManager.SoundType.Explostion);
		pushAwayFruits(point);
	}

	/**
	 * Same as explodeBoom with BigBoomEffect, used when two bombs are swapped together.
	 */
	private void explodeBigBoom(GridPoint point) {
		final GridPoint center = new GridPoint(point);
		BigBoomEffect boom = new BigBoomEffect(center, model, new GameListener.ValueCallback() {
			@Override
			public void onValue(int x, int y) {
				if (center.row != x || center.col != y) {
					clearCell(x, y, false, true, 50, true, true);
				}
			}
		});
		if (model.getCell(point.row, point.col).bonus == Cell.BonusType.Stretch) {
			markStretch(boom.getCells(), true);
		}
		explosionLayer.addActor(boom);
		SoundManager.getInstance().playSound(SoundManager.SoundType.Explostion);
		pushAwayFruits(point);
	}

	/**
	 * Fires a color bomb. Paired with another bomb, it splits every matchable cell between the
	 * two; otherwise it targets every cell of the partner's type, or of the most common type when
	 * there is no partner.
	 */
	private void activateTile(GridPoint special, GridPoint other) {
		SoundManager.getInstance().playSound(SoundManager.SoundType.ColorPop);
		Cell.CellType targetType = Cell.CellType.sqEmpty;
		if (other.row == -1) {
			// No partner tile: target the most common fruit type on the board.
			int[] counts = {0, 0, 0, 0, 0, 0};
			for (int x = model.offsetCol, listSize = model.offsetCol + model.size; x < listSize; x++) {
				for (int y = model.offsetRow, listSize2 = model.offsetRow + model.size; y < listSize2; y++) {
					switch (model.getCell(x, y).getType()) {
						case Type1:
							counts[0]++;
							break;
						case Type2:
							counts[1]++;
							break;
						case Type3:
							counts[2]++;
							break;
						case Type4:
							counts[3]++;
							break;
						case Type5:
							counts[4]++;
							break;
						case Type6:
							counts[5]++;
							break;
						default:
							break;
					}
				}
			}
			// Ties keep the lower index, so counts {5, 8, 8, 2, 0, 0} pick index 1, which becomes
			// code 2 below.
			int best = 0;
			for (int i = 1; i < 6; i++) {
				if (counts[i] > counts[best]) {
					best = i;
				}
			}
			if (counts[best] > 0) {
				// best is turned 1-based before Cell.typeFromCode. If no Type1 to Type6 cell exists,
				// targetType stays sqEmpty.
				best++;
				targetType = Cell.typeFromCode(best);
			}
		} else {
			targetType = model.getCell(other.row, other.col).getType();
		}
		if (other.row != -1 && model.getCell(other.row, other.col).isType(Cell.CellType.icon_special)) {
			Matches first = new Matches();
			Matches second = new Matches();
			// Matchable cells are dealt alternately, the first one to second, so the two bombs get
			// halves that differ by at most one cell.
			boolean alternate = false;
			for (int x = model.offsetCol, listSize = model.offsetCol + model.size; x < listSize; x++) {
				for (int y = model.offsetRow, listSize2 = model.offsetRow + model.size; y < listSize2; y++) {
					if (Cell.isMatchable(model.getCell(x, y).getType())) {
						if (alternate) {
							first.add(new GridPoint(x, y));
						} else {
							second.add(new GridPoint(x, y));
						}
						alternate = !alternate;
					}
				}
			}
			clearCell(special.row, special.col, false, false, 200, true, true);
			fireSpecialPoints(special, 1, first);
			clearCell(other.row, other.col, false, false, 200, true, true);
			fireSpecialPoints(other, 1, second);
		} else {
			// The partner's specialKind is passed on so targets become specials before clearing;
			// without a partner it is 1 and the targets just clear.
			int value = other.row != -1 ? model.getCell(other.row, other.col).specialKind : 1;
			Matches targets = new Matches();
			for (int x = model.offsetCol, listSize = model.offsetCol + model.size; x < listSize; x++) {
				for (int y = model.offsetRow, listSize2 = model.offsetRow + model.size; y < listSize2; y++) {
					if (model.getCell(x, y).isType(targetType)) {
						targets.add(new GridPoint(x, y));
					}
				}
			}
			clearCell(special.row, special.col, false, false, 200, true, true);
			fireSpecialPoints(special, value, targets);
		}
	}

	/**
	 * Sends a beam from source to each target. A beam that finds a fruit pops it, optionally turns
	 * it into a special when value is above 1, and then clears it for 50 points; a target emptied
	 * meanwhile just drops its beam.
	 */
	private void fireSpecialPoints(GridPoint source, final int value, Matches targets) {
		// A Stretch source marks the first target as Stretch, and markStretch then spreads it
		// along the target list.
		if (model.getCell(source.row, source.col).bonus == Cell.BonusType.Stretch && targets.size() > 0
				&& model.getCell(targets.get(0).row, targets.get(0).col).bonus != Cell.BonusType.Stretch) {
			model.getCell(targets.get(0).row, targets.get(0).col).bonus = Cell.BonusType.Stretch;
			model.getCell(targets.get(0).row, targets.get(0).col).marked = true;
		}
		markStretch(targets, true);
		float px = (source.row + 0.5F) * 60.0F;
		float py = (model.height - 1 - source.col + 0.5F) * 60.0F;
		SpriteAnimation boom = new SpriteAnimation(TextureAtlases.mainEffectAtlas.createSprites("boom"), 0.04F, 1);
		boom.setSize(140.0F, 143.0F);
		boom.setPosition(px - boom.getWidth() / 2.0F, py - boom.getHeight() / 2.0F);
		explosionLayer.addActor(boom);
		for (int i = 0; i < targets.size(); i++) {
			final GridPoint target = targets.get(i);
			float tx = (target.row + 0.5F) * 60.0F;
			float ty = (model.height - 1 - target.col + 0.5F) * 60.0F;
			float dx = tx - px;
			float dy = ty - py;
			float distance = (float) Math.sqrt(dx * dx + dy * dy);
			// Beams are rotated to point from the source cell to each target.
			float angle = (float) Math.toDegrees(Math.atan2(dy, dx) - 1.5707963267948966);
			if (angle < 0.0F) {
				angle += 360.0F;
			}
			final AnimatedSprite beam = new AnimatedSprite(TextureAtlases.mainEffectAtlas.createSprites("special_point"), 0.1F);
			// Origin and position are placed so the rotation pivot sits on the source centre and
			// the beam rotates about it.
			beam.setOrigin(beam.getWidth() / 2.0F, 146.0F);
			beam.setPosition(px - beam.getWidth() / 2.0F, py - 146.0F);
			beam.setColor(1.0F, 1.0F, 1.0F, 0.0F);
			beam.setScale(0.3F);
			beam.setRotation(angle);
			// Flight time is 0.08 s per cell of straight-line distance, so a target three cells
			// away (180 px) takes 0.24 s.
			beam.addAction(Actions.sequence(Actions.parallel(Actions.alpha(1.0F, 0.05F), Actions.scaleTo(0.8F, 0.8F, 0.1F),
					Actions.moveBy(dx, dy, distance / 60.0F * 0.08F)), Actions.alpha(0.0F, 0.05F), Actions.run(new Runnable() {
				@Override
				public void run() {
					Actor actor = getActorAt(target.row, target.col, true);
					if (actor != null && !model.getCell(target.row, target.col).isEmpty()) {
						animationLayer.addActor(actor);
						beam.remove();
						CellView2 fruit = (CellView2) actor;
						SequenceAction action = Actions.sequence(Actions.scaleBy(0.25F, 0.25F, 0.1F, Interpolation.pow5),
								Actions.delay(0.1F), Actions.scaleBy(-0.25F, -0.25F, 0.05F, Interpolation.pow5));
						if (value > 1) {
							// A value-4 source passes on value 4. Any other value above 1 is
							// replaced by MathUtils.random(2, 3) per target.
							if (value == 4) {
								model.getCell(target.row, target.col).specialKind = 4;
							} else {
								model.getCell(target.row, target.col).specialKind = MathUtils.random(2, 3);
							}
							fruit.setItem(model.getCell(target.row, target.col));
							action.addAction(Actions.repeat(2, Actions.sequence(Actions.alpha(0.3F, 0.15F), Actions.alpha(1.0F, 0.15F))));
						}
						action.addAction(Actions.run(new Runnable() {
							@Override
							public void run() {
								clearCell(target.row, target.col, false, true, 50, true, true);
							}
						}));
						fruit.addAction(action);
					} else {
						beam.remove();
					}
				}
			})));
			animationLayer.addActor(beam);
		}
	}

	/**
	 * Shuffles the plain fruits (see the comment below) until the board has no ready match and at
	 * least one move. Actors fly to the centre and jiggle, while model cells and fruitActors are
	 * swapped together, so animateRefresh can later send each actor to its new slot. Returns false
	 * after 40 rounds.
	 */
	private boolean shuffleBoard() {
		float centerX = (model.offsetCol + (model.size - 1)) / 2.0F * 60.0F;
		float centerY = (model.height - 1 - (model.offsetRow + (model.size - 1)) / 2.0F) * 60.0F;
		ArrayList<Integer> list = new ArrayList<>();
		for (int x = model.offsetCol, listSize = model.offsetCol + model.size; x < listSize; x++) {
			for (int y = model.offsetRow, listSize2 = model.offsetRow + model.size; y < listSize2; y++) {
				Cell cell = model.getCell(x, y);
				// Only plain fruits are reshuffled (matchable, unblocked, not isFruit, specialKind 1).
				// Specials and obstacles keep their cells.
				if (Cell.isMatchable(cell.getType()) && !cell.blocked && !cell.isFruit && cell.specialKind == 1) {
					// Cells are packed as height * x + y: with height 9, cell (2, 5) is 23, and 23
					// / 9 = 2, 23 % 9 = 5 bring it back.
					list.add(Integer.valueOf(model.height * x + y));
					Actor actor = getActorAt(x, y, true);
					if (actor != null) {
						animationLayer.addActor(actor);
						float rx = MathUtils.random(0.0F, 30.0F);
						float ry = MathUtils.random(0.0F, 30.0F);
						final CellView2 fruit = (CellView2) actor;
						fruit.addAction(Actions.sequence(Actions.moveTo(centerX, centerY, 0.3F), Actions.moveBy(-rx, -ry, 0.05F),
								Actions.repeat(4,
								Actions.sequence(Actions.moveBy(2.0F * rx, 2.0F * ry, 0.1F),
								Actions.moveBy(-2.0F * rx, -2.0F * ry, 0.1F))), Actions.moveBy(rx, ry, 0.05F),
								Actions.run(new Runnable() {
							@Override
							public void run() {
								tileLayer.addActor(fruit);
							}
						})));
					}
				}
			}
		}
		int attempts = 0;
		do {
			int count = list.size();
			for (int i = 0; i < count; i++) {
				int other = MathUtils.random(0, count - 1);
				if (i != other) {
					int x1 = list.get(i).intValue() / model.height;
					int y1 = list.get(i).intValue() % model.height;
					int x2 = list.get(other).intValue() / model.height;
					int y2 = list.get(other).intValue() % model.height;
					model.getCell(x1, y1).swapWith(model.getCell(x2, y2));
					CellView2 temp = fruitActors[x1][y1];
					fruitActors[x1][y1] = fruitActors[x2][y2];
					fruitActors[x2][y2] = temp;
				}
			}
			attempts++;
			if (attempts == 40) {
				return false;
			}
		} while (!model.findMatches().isEmpty() || model.findHint().isEmpty());
		return true;
	}

	/**
	 * Sends each plain fruit actor from the shuffle centre to its cell in 0.3 s, then back into
	 * tileLayer.
	 */
	private void animateRefresh() {
		for (int x = model.offsetCol, listSize = model.offsetCol + model.size; x < listSize; x++) {
			for (int y = model.offsetRow, listSize2 = model.offsetRow + model.size; y < listSize2; y++) {
				Cell cell = model.getCell(x, y);
				if (Cell.isMatchable(cell.getType()) && !cell.blocked && !cell.isFruit && cell.specialKind == 1) {
					Actor actor = getActorAt(x, y, true);
					if (actor != null) {
						float oy = (model.height - 1 - y) * 60.0F;
						final CellView2 fruit = (CellView2) actor;
						animationLayer.addActor(fruit);
						fruit.addAction(Actions.sequence(Actions.moveTo(x * 60.0F, oy, 0.3F, Interpolation.linear), Actions.run(new Runnable() {
							@Override
							public void run() {
								tileLayer.addActor(fruit);
							}
						})));
					}
				}
			}
		}
	}

	/**
	 * Indices are not checked; callers must pass a cell inside the model arrays.
	 */
	public Actor getActorAt(int x, int y, boolean fruit) {
		return fruit ? fruitActors[x][y] : itemActors[x][y];
	}

	// Row 0 of the model is the top row on screen.
	public GridPoint screenToCell(float x, float y) {
		// Touch coordinates are local to this group. With height 9, a touch at (130, 500) gives x
		// = 2 and y = 9 - 1 - 8 = 0.
		return new GridPoint((int) (x / 60.0F), model.height - 1 - (int) (y / 60.0F));
	}

	/**
	 * The effect calls back for each cell it reaches; the origin is skipped because the caller
	 * clears it. Each line the thunder covers is checked for stretch spreading before it fires.
	 */
	private void thunderHorizontal(final int x, final int y, Cell.CellType type) {
		HorizontalThunder thunder = new HorizontalThunder(x, y, type, model, new GameListener.ValueCallback() {
			@Override
			public void onValue(int cx, int cy) {
				if (x != cx || y != cy) {
					clearCell(cx, cy, false, true, 50, true, true);
				}
			}
		});
		MatchList lines = thunder.collectCells();
		for (Matches line : lines) {
			markStretch(line, true);
		}
		explosionLayer.addActor(thunder);
		SoundManager.getInstance().playSound(SoundManager.SoundType.Thunder);
	}

	/**
	 * A horizontal thunder that, on Stretch missions from a Stretch cell, also marks the cells
	 * above and below as Stretch before the row lines are processed.
	 */
	private void thunderWideHorizontal(final int x, final int y, Cell.CellType type) {
		HorizontalThunder thunder = new HorizontalThunder(x, y, type, model, new GameListener.ValueCallback() {
			@Override
			public void onValue(int cx, int cy) {
				if (x != cx || y != cy) {
					clearCell(cx, cy, false, true, 50, true, true);
				}
			}
		});
		if (model.goal.missionType == MissionType.Stretch && model.getCell(x, y).bonus == Cell.BonusType.Stretch) {
			if (model.isInMatrix(x, y + 1)) {
				Cell neighbour = model.getCell(x, y + 1);
				if (!neighbour.isType(Cell.CellType.Hole) && neighbour.bonus != Cell.BonusType.Stretch) {
					neighbour.bonus = Cell.BonusType.Stretch;
					neighbour.marked = true;
				}
			}
			if (model.isInMatrix(x, y - 1)) {
				Cell neighbour = model.getCell(x, y - 1);
				if (!neighbour.isType(Cell.CellType.Hole) && neighbour.bonus != Cell.BonusType.Stretch) {
					neighbour.bonus = Cell.BonusType.Stretch;
					neighbour.marked = true;
				}
			}
		}
		MatchList lines = thunder.collectCells();
		for (Matches line : lines) {
			markStretch(line, true);
		}
		explosionLayer.addActor(thunder);
		SoundManager.getInstance().playSound(SoundManager.SoundType.Thunder);
	}

	/**
	 * Vertical counterpart of thunderHorizontal, with the same origin skip and stretch marking.
	 */
	private void thunderVertical(final int x, final int y, Cell.CellType type) {
		VerticalThunder thunder = new VerticalThunder(x, y, type, model, new GameListener.ValueCallback() {
			@Override
			public void onValue(int cx, int cy) {
				if (x != cx || y != cy) {
					clearCell(cx, cy, false, true, 50, true, true);
				}
			}
		});
		MatchList lines = thunder.collectCells();
		for (Matches line : lines) {
			markStretch(line, true);
		}
		explosionLayer.addActor(thunder);
		SoundManager.getInstance().playSound(SoundManager.SoundType.Thunder);
	}

	/**
	 * Uses CrossThunder; on Stretch missions from a Stretch cell it also marks the left and right
	 * neighbours as Stretch.
	 */
	private void thunderWideVertical(final int x, final int y, Cell.CellType type) {
		CrossThunder thunder = new CrossThunder(x, y, type, model, new GameListener.ValueCallback() {
			@Override
			public void onValue(int cx, int cy) {
				if (x != cx || y != cy) {
					clearCell(cx, cy, false, true, 50, true, true);
				}
			}
		});
		if (model.goal.missionType == MissionType.Stretch && model.getCell(x, y).bonus == Cell.BonusType.Stretch) {
			if (model.isInMatrix(x + 1, y)) {
				Cell neighbour = model.getCell(x + 1, y);
				if (!neighbour.isType(Cell.CellType.Hole) && neighbour.bonus != Cell.BonusType.Stretch) {
					neighbour.bonus = Cell.BonusType.Stretch;
					neighbour.marked = true;
				}
			}
			if (model.isInMatrix(x - 1, y)) {
				Cell neighbour = model.getCell(x - 1, y);
				if (!neighbour.isType(Cell.CellType.Hole) && neighbour.bonus != Cell.BonusType.Stretch) {
					neighbour.bonus = Cell.BonusType.Stretch;
					neighbour.marked = true;
				}
			}
		}
		MatchList lines = thunder.collectCells();
		for (Matches line : lines) {
			markStretch(line, true);
		}
		explosionLayer.addActor(thunder);
		SoundManager.getInstance().playSound(SoundManager.SoundType.Thunder);
	}

	/**
	 * Uses DiagonalThunder with the same callback and stretch handling as the other thunders.
	 */
	private void thunderNova(final int x, final int y, Cell.CellType type) {
		DiagonalThunder thunder = new DiagonalThunder(x, y, type, model, new GameListener.ValueCallback() {
			@Override
			public void onValue(int cx, int cy) {
				if (x != cx || y != cy) {
					clearCell(cx, cy, false, true, 50, true, true);
				}
			}
		});
		MatchList lines = thunder.collectCells();
		for (Matches line : lines) {
			markStretch(line, true);
		}
		explosionLayer.addActor(thunder);
		SoundManager.getInstance().playSound(SoundManager.SoundType.Thunder);
	}

	/**
	 * playIntro and advanceToNextGoal call the listener without a null check, so it must be set
	 * before playIntro runs.
	 */
	public void setListener(GameListener.ActorActions listener) {
		this.listener = listener;
	}

	public void startAutoMoves(int moves) {
		// requestAutoMove runs first because it zeroes remainingMoves and clears autoMoveActive;
		// both are set again right after it.
		requestAutoMove();
		autoMoveActive = true;
		remainingMoves = moves;
		// typeCount rises by one per call but never past 6.
		if (model.level.typeCount < 6) {
			model.level.typeCount++;
		}
	}

	/**
	 * Asks for the end-of-level auto run; a board busy with cascades picks it up at its next
	 * PrepareWait.
	 */
	public void requestAutoMove() {
		autoMoveActive = false;
		remainingMoves = 0;
		autoMoveRequested = true;
		// Time running out finds the board waiting for a drag; the run then starts at once.
		if (state == BoardState.Wait) {
			state = BoardState.PrepareWait;
		}
		autoMoveDone = true;
	}

	/**
	 * Stops player moves. When the board is waiting it parks now; otherwise the flag is read at
	 * the next PrepareWait.
	 */
	public void stopUserMove() {
		userMoveStopped = true;
		if (!autoMoveRequested && state == BoardState.Wait && listener != null) {
			state = BoardState.StopUserMove;
			listener.advanceView();
		}
	}

	/**
	 * Drops a pending auto request only when player moves were stopped first.
	 */
	public void resumeUserMove() {
		if (userMoveStopped && autoMoveRequested) {
			autoMoveRequested = false;
		}
	}

	/**
	 * Restarts the cycle at CheckBoard with blocker spawning held off for one turn.
	 */
	public void resumeCheck() {
		blockerSpawnCount = 1;
		state = BoardState.CheckBoard;
		userMoveStopped = false;
	}

	/**
	 * Breaks every obstacle in the visible window, one cell every 0.1 s, then switches to Effect
	 * so fills and falls follow. With 12 obstacles the run lasts about 1.3 s.
	 */
	public void breakAllObstacles() {
		SequenceAction sequence = new SequenceAction();
		for (int x = model.offsetCol, listSize = model.offsetCol + model.size; x < listSize; x++) {
			for (int y = model.offsetRow, listSize2 = model.offsetRow + model.size; y < listSize2; y++) {
				final Cell cell = model.getCell(x, y);
				if (cell.iceHp > 0) {
					// Each obstacle is cut to one layer first, so a single queued break removes
					// it. Iced cells lose their chain and super chain in the same step, chained
					// cells their super chain.
					cell.iceHp = 1;
					if (cell.chainHp > 0) {
						cell.chainHp = 1;
					}
					if (cell.superChainHp > 0) {
						cell.superChainHp = 1;
					}
					sequence.addAction(Actions.delay(0.1F));
					final int capX = x, capY = y;
					sequence.addAction(Actions.run(new Runnable() {
						@Override
						public void run() {
							breakIce(capX, capY, true);
							if (cell.chainHp > 0) {
								breakChain(capX, capY);
							}
							if (cell.superChainHp > 0) {
								breakSuperChain(capX, capY);
							}
						}
					}));
				} else if (cell.chainHp > 0) {
					cell.chainHp = 1;
					if (cell.superChainHp > 0) {
						cell.superChainHp = 1;
					}
					sequence.addAction(Actions.delay(0.1F));
					final int capX = x, capY = y;
					sequence.addAction(Actions.run(new Runnable() {
						@Override
						public void run() {
							breakChain(capX, capY);
							if (cell.superChainHp > 0) {
								breakSuperChain(capX, capY);
							}
						}
					}));
				} else if (cell.superChainHp > 0) {
					cell.superChainHp = 1;
					sequence.addAction(Actions.delay(0.1F));
					final int capX = x, capY = y;
					sequence.addAction(Actions.run(new Runnable() {
						@Override
						public void run() {
							breakSuperChain(capX, capY);
						}
					}));
				} else if (cell.blockerHp > 0) {
					cell.blockerHp = 1;
					sequence.addAction(Actions.delay(0.1F));
					final int capX = x, capY = y;
					sequence.addAction(Actions.run(new Runnable() {
						@Override
						public void run() {
							breakBlocker(capX, capY, true);
						}
					}));
				} else if (cell.bonusValue > 0 && (cell.bonus == Cell.BonusType.FindKey || cell.bonus == Cell.BonusType.Normal)) {
					cell.bonusValue = 1;
					sequence.addAction(Actions.delay(0.1F));
					final int capX = x, capY = y;
					sequence.addAction(Actions.run(new Runnable() {
						@Override
						public void run() {
							collectBonus(capX, capY);
						}
					}));
				}
			}
		}
		sequence.addAction(Actions.delay(0.1F));
		sequence.addAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				state = BoardState.Effect;
			}
		}));
		addAction(sequence);
	}

	/**
	 * Schedules a clear of every unblocked special in the window, 0.2 s apart, and returns whether
	 * any exists. Each callback re-checks that the cell is still filled, since an earlier blast
	 * may have emptied it.
	 */
	private boolean pulseSpecials() {
		boolean found = false;
		int index = 0;
		for (int x = model.offsetCol, listSize = model.offsetCol + model.size; x < listSize; x++) {
			for (int y = model.offsetRow, listSize2 = model.offsetRow + model.size; y < listSize2; y++) {
				Cell cell = model.getCell(x, y);
				if (Cell.isMatchable(cell.getType()) && !cell.blocked && (cell.isType(Cell.CellType.icon_special) || cell.specialKind > 1)) {
					CellView2 fruit = fruitActors[x][y];
					if (fruit != null) {
						final int capX = x, capY = y;
						fruit.addAction(Actions.sequence(Actions.delay(index * 0.2F), Actions.run(new Runnable() {
							@Override
							public void run() {
								if (!model.getCell(capX, capY).isEmpty()) {
									clearCell(capX, capY, false, true, 0, true, true);
								}
							}
						})));
					}
					// index also rises for specials without an actor, so the spacing follows scan
					// order.
					index++;
					found = true;
				}
			}
		}
		return found;
	}

	/**
	 * Fires the item carried by a cleared cell: time bonus, bomb, thunder, color pop on same-typed
	 * cells outside current matches, power mode or coin.
	 */
	private void triggerItem(int x, int y) {
		Cell cell = model.getCell(x, y);
		switch (cell.special) {
			case Time: {
				float ox = x * 60.0F;
				float oy = (model.height - 1 - y) * 60.0F;
				if (listener != null) {
					listener.addTimeBonus(ox, oy, 5.0F);
				}
				break;
			}
			case Boom:
				explodeBoom(new GridPoint(x, y));
				break;
			case ThunderH:
				thunderHorizontal(x, y, model.getCell(x, y).getType());
				break;
			case ThunderV:
				thunderVertical(x, y, model.getCell(x, y).getType());
				break;
			case Special: {
				SoundManager.getInstance().playSound(SoundManager.SoundType.ColorPop);
				Matches targets = new Matches();
				for (int cx = model.offsetCol, listSize = model.offsetCol + model.size; cx < listSize; cx++) {
					for (int cy = model.offsetRow, listSize2 = model.offsetRow + model.size; cy < listSize2; cy++) {
						if (model.getCell(cx, cy).sameType(cell) && !matchChains.containsPoint(new GridPoint(cx, cy))) {
							targets.add(new GridPoint(cx, cy));
						}
					}
				}
				fireSpecialPoints(new GridPoint(x, y), 1, targets);
				break;
			}
			case Power:
				// A Power item while power is active extends the timer by
				// GameConfig.powerDuration; otherwise the timer starts fresh.
				if (scoreMultiplier > 1) {
					powerTimer += GameConfig.powerDuration;
				} else {
					powerTimer = GameConfig.powerDuration;
				}
				powerTick = 0.0;
				scoreMultiplier = 2;
				break;
			case Coin: {
				float ox = x * 60.0F;
				float oy = (model.height - 1 - y) * 60.0F;
				if (listener != null) {
					listener.addCoin(ox, oy);
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Clears every cell flagged triggerPending, resetting the flag first, and reports whether any
	 * fired.
	 */
	private boolean firePendingTriggers() {
		boolean triggered = false;
		for (int x = model.offsetCol, listSize = model.offsetCol + model.size; x < listSize; x++) {
			for (int y = model.offsetRow, listSize2 = model.offsetRow + model.size; y < listSize2; y++) {
				Cell cell = model.getCell(x, y);
				if (cell.triggerPending) {
					cell.triggerPending = false;
					clearCell(x, y, false, true, 0, true, true);
					triggered = true;
				}
			}
		}
		return triggered;
	}

	/**
	 * Converts one leftover move: a fruit at a random cell is lifted and the listener flies a
	 * point to it, and the callback scores it and turns it into a special.
	 */
	private void animateMoveRemain() {
		final GridPoint point = model.randomCell();
		final Actor actor = getActorAt(point.row, point.col, true);
		animationLayer.addActor(actor);
		if (listener != null) {
			listener.flyPointFromMoves(actor, new GameListener.ActionCallback() {
				@Override
				public void onAction() {
					// A converted move scores a flat 200, with no combo or power multiplier, and
					// gets a specialKind from MathUtils.random(2, 4).
					addScore(200, point.row, point.col, model.getCell(point.row, point.col).getType());
					model.getCell(point.row, point.col).specialKind = MathUtils.random(2, 4);
					CellView2 fruit = (CellView2) actor;
					fruit.setItem(model.getCell(point.row, point.col));
					fruit.addAction(Actions.sequence(Actions.scaleBy(0.25F, 0.25F, 0.1F, Interpolation.pow5), Actions.delay(0.1F),
							Actions.scaleBy(-0.25F, -0.25F, 0.05F, Interpolation.pow5)));
					tileLayer.addActor(actor);
				}
			});
		}
	}

	/**
	 * Adds to the turn score only when a listener is set, and shows a floating label for any type
	 * except sqEmpty, using the font named after the type.
	 */
	private void addScore(int points, int x, int y, Cell.CellType type) {
		if (listener != null) {
			listener.addScore(x, y, points);
			score += points;
		}
		if (type != Cell.CellType.sqEmpty) {
			float oy = (model.height - 1 - y) * 60.0F;
			final TypewriterLabel label = new TypewriterLabel("" + points, FontManager.getInstance().getFont(type.toString()));
			label.setPosition((x + 0.5F) * 60.0F - label.getWidth() / 2.0F, oy);
			label.setFontScaleX(0.85F);
			UiEffects.fadeInThen(label, Actions.run(new Runnable() {
				@Override
				public void run() {
					label.remove();
				}
			}));
			scoreLayer.addActor(label);
		}
	}

	/**
	 * Nudges every fruit 3 px in one of four random directions and back, 0.07 s in all; half the
	 * time the nudge is horizontal.
	 */
	private void shakeFruits() {
		for (int x = model.offsetCol, listSize = model.offsetCol + model.size; x < listSize; x++) {
			for (int y = model.offsetRow, listSize2 = model.offsetRow + model.size; y < listSize2; y++) {
				if (fruitActors[x][y] != null) {
					float dy = 0.0F;
					float dx;
					if (MathUtils.randomBoolean()) {
						if (MathUtils.randomBoolean()) {
							dx = -3.0F;
						} else {
							dx = 3.0F;
						}
					} else if (MathUtils.randomBoolean()) {
						dx = 0.0F;
						dy = -3.0F;
					} else {
						dx = 0.0F;
						dy = 3.0F;
					}
					fruitActors[x][y].addAction(Actions.sequence(Actions.moveBy(dx, dy, 0.035F), Actions.moveBy(-dx, -dy, 0.035F)));
				}
			}
		}
	}

	/**
	 * Pushes each fruit in the window away from a blast and back, skipping the centre and actors
	 * already animating.
	 */
	private void pushAwayFruits(GridPoint special) {
		float px = (special.row + 0.5F) * 60.0F;
		float py = (model.height - 1 - special.col + 0.5F) * 60.0F;
		int endX = model.offsetCol + model.size - 1;
		int startY = model.offsetRow;
		int endY = model.offsetRow + model.size - 1;
		for (int i = model.offsetCol; i <= endX; ++i) {
			for (int j = startY; j <= endY; ++j) {
				if (model.isInMatrix(i, j) && fruitActors[i][j] != null && (special.row != i || special.col != j) && fruitActors[i][j].getParent() != animationLayer) {
					float dx = (i + 0.5F) * 60.0F - px;
					float dy = (model.height - 1 - j + 0.5F) * 60.0F - py;
					float d = (float) Math.sqrt(dx * dx + dy * dy);
					// The push distance is dx * k / d along the unit direction, which comes to
					// 6000 / d pixels: 100 px for a neighbour 60 px away, 50 px at 120 px.
					float k = 7200.0F / (1.2F * d);
					animationLayer.addActor(fruitActors[i][j]);
					final Actor actor = fruitActors[i][j];
					fruitActors[i][j].addAction(Actions.sequence(Actions.moveBy(dx * k / d, dy * k / d, 0.3F, Interpolation.exp10Out), Actions.delay(0.15F),
							Actions.moveTo(i * 60.0F, (model.height - 1 - j) * 60.0F, 0.3F, Interpolation.exp10In),
							Actions.run(new Runnable() {
								@Override
								public void run() {
									// Only an actor still attached is put back, so one cleared
									// during the push is not brought back onto the board.
									if (actor.hasParent()) {
										tileLayer.addActor(actor);
									}
								}
							})));
				}
			}
		}
	}

	/**
	 * Shows a praise or congratulation banner: 0 awesome, 1 good, 2 perfect, 3 congratulations
	 * with particles, 4 nothing. While another banner is up, this one retries every 0.5 s.
	 */
	public void showBanner(final int count) {
		if (bannerShowing) {
			addAction(Actions.sequence(Actions.delay(0.5F), Actions.run(new Runnable() {
				@Override
				public void run() {
					showBanner(count);
				}
			})));
			return;
		}
		RegionImage img = null;
		final Group group = new Group();
		group.setY((model.height - 1 - (model.offsetRow + 2)) * 60.0F);
		if (count == 0) {
			if (listener != null) {
				listener.onCombo(1);
			}
			SoundManager.getInstance().playSound(SoundManager.SoundType.Awesome);
			img = new RegionImage(TextureAtlases.playScreenAtlas.findRegion("txt_awesome"));
			bannerShowing = true;
		} else if (count == 1) {
			if (listener != null) {
				listener.onCombo(2);
			}
			bannerShowing = true;
			SoundManager.getInstance().playSound(SoundManager.SoundType.Good);
			img = new RegionImage(TextureAtlases.playScreenAtlas.findRegion("txt_good"));
		} else if (count == 2) {
			if (listener != null) {
				listener.onCombo(3);
			}
			bannerShowing = true;
			SoundManager.getInstance().playSound(SoundManager.SoundType.Perfect);
			img = new RegionImage(TextureAtlases.playScreenAtlas.findRegion("txt_perfect"));
		} else if (count == 3) {
			bannerShowing = true;
			img = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("congra_bg"));
		} else if (count == 4) {
			return;
		}
		img.setOrigin(Align.center);
		img.setScale(0.0F);
		img.setX((model.offsetCol + model.size / 2.0F) * 60.0F - img.getWidth() / 2.0F);
		if (count == 3) {
			group.setY(group.getY() - img.getHeight() / 2.0F);
		}

		// The image scales in over 0.3 s, holds 0.5 s (0.8 s for congratulations), fades over 0.3
		// s and then releases bannerShowing.
		float delay = (count == 3 || count == 4) ? 0.8F : 0.5F;
		img.addAction(Actions.sequence(Actions.scaleTo(1.0F, 1.0F, 0.3F), Actions.delay(delay), Actions.alpha(0.0F, 0.3F), Actions.run(new Runnable() {
			@Override
			public void run() {
				group.remove();
				if (count == 3) {
					congratsShown = false;
				} else if (count == 4) {
					extraShown = false;
				}
				bannerShowing = false;
			}
		})));
		group.addActor(img);
		scoreLayer.addActor(group);

		if (count == 3) {
			ParticleActor ef = new ParticleActor("effects/congra.xml", TextureAtlases.playScreenAtlas);
			scoreLayer.addActor(ef);
			ef.start();
		}
	}

	/**
	 * Picks a banner from the turn score: 950 shows good, 1200 perfect, 650 nothing.
	 */
	private void showPraise() {
		if (score >= 1100.0F * 1.0F) {
			showBanner(2);
		} else if (score >= 900.0F * 1.0F) {
			showBanner(1);
		} else if (score >= 1.0F * 700.0F) {
			showBanner(0);
		}
	}

	/**
	 * Applies a booster at point. The color-bomb booster only converts the cell and leaves the
	 * state alone; the others clear and blast, then go to Effect with blocker spawning held off
	 * for one turn.
	 */
	public void useBooster(GridPoint point, Cell.SpecialType booster) {
		model.clearFlags();
		if (booster != Cell.SpecialType.Special) {
			stateTimer = 0.0;
			state = BoardState.None;
		}
		if (booster == Cell.SpecialType.Hammer) {
			clearCell(point.row, point.col, false, true, 50, true, true);
			SoundManager.getInstance().playSound(SoundManager.SoundType.Hammer);
		} else if (booster == Cell.SpecialType.Boom) {
			// The bomb effect skips its own centre, so the centre is cleared separately.
			explodeBoom(point);
			clearCell(point.row, point.col, false, true, 50, true, true);
		} else if (booster == Cell.SpecialType.ThunderH) {
			clearCell(point.row, point.col, false, true, 50, true, true);
			thunderHorizontal(point.row, point.col, Cell.CellType.Type1);
		} else if (booster == Cell.SpecialType.ThunderV) {
			clearCell(point.row, point.col, false, true, 50, true, true);
			thunderVertical(point.row, point.col, Cell.CellType.Type1);
		} else if (booster == Cell.SpecialType.Special) {
			Cell cell = model.getCell(point.row, point.col);
			Actor actor = getActorAt(point.row, point.col, true);
			model.getCell(point.row, point.col).setType(Cell.CellType.icon_special);
			if (actor != null) {
				((CellView2) actor).setItem(cell);
				((CellView2) actor).deactivateIcon();
			}
			SoundManager.getInstance().playSound(SoundManager.SoundType.ColorPop);
		} else if (booster == Cell.SpecialType.Nova) {
			clearCell(point.row, point.col, false, true, 50, true, true);
			thunderNova(point.row, point.col, Cell.CellType.Type1);
		}
		if (booster != Cell.SpecialType.Special) {
			blockerSpawnCount = 1;
			stateTimer = 0.0;
			state = BoardState.Effect;
		}
		advanceStory();
	}

	/**
	 * On SuperChain missions, sends a sprite from each untagged cell of a match to the first
	 * super-chained cell in it; each arrival breaks one layer. A 3-match that includes that cell
	 * therefore breaks three layers.
	 */
	private void linkSuperChain(Matches matches) {
		if (model.goal.missionType == MissionType.SuperChain) {
			GridPoint superPoint = null;
			for (GridPoint p : matches) {
				if (model.getCell(p.row, p.col).superChainHp > 0) {
					superPoint = p;
					break;
				}
			}
			if (superPoint != null) {
				for (GridPoint p : matches) {
					if (model.getCell(p.row, p.col).tag == null) {
						model.getCell(p.row, p.col).tag = superPoint;
						final RegionImage back = new RegionImage(TextureAtlases.mainIconAtlas.findRegion("super_chain_back"), 60.0F, 60.0F);
						back.setPosition(p.row * 60.0F, (model.height - 1 - p.col) * 60.0F);
						animationLayer.addActorAt(0, back);
						int distance2 = (superPoint.col - p.col) * (superPoint.col - p.col);
						int dx = superPoint.row - p.row;
						// Travel time is 0.2 s per cell of straight-line distance: a cell 3 across
						// and 4 down takes 1.0 s.
						float travelTime = (float) Math.sqrt((superPoint.row - p.row) * dx + distance2) * 0.2F;
						final GridPoint target = superPoint;
						back.addAction(Actions.sequence(Actions.delay(0.15F), Actions.moveTo(superPoint.row * 60.0F, (model.height - 1 - superPoint.col) * 60.0F, travelTime), Actions.run(new Runnable() {
							@Override
							public void run() {
								back.remove();
								breakSuperChain(target.row, target.col);
							}
						})));
					}
				}
			}
		}
	}

	/**
	 * On Stretch missions spreads Stretch over a match. With excludeFirst false, one Stretch cell
	 * marks the whole match; with true, only cells after a Stretch cell in list order are marked.
	 * Marked cells report through releaseChain when cleared.
	 */
	private void markStretch(Matches matches, boolean excludeFirst) {
		if (model.goal.missionType == MissionType.Stretch) {
			GridPoint stretchPoint = null;
			boolean foundPrevStretch = false;
			for (GridPoint point : matches) {
				if (model.getCell(point.row, point.col).bonus == Cell.BonusType.Stretch) {
					foundPrevStretch = true;
					if (excludeFirst == false) {
						stretchPoint = point;
						break;
					}
				} else {
					if (foundPrevStretch) {
						if (model.getCell(point.row, point.col).isType(Cell.CellType.Hole) == false) {
							if (model.getCell(point.row, point.col).bonus != Cell.BonusType.Stretch) {
								model.getCell(point.row, point.col).bonus = Cell.BonusType.Stretch;
								model.getCell(point.row, point.col).marked = true;
							}
						}
					}
				}
			}
			if (stretchPoint != null) {
				for (GridPoint point : matches) {
					if (model.getCell(point.row, point.col).isType(Cell.CellType.Hole) == false) {
						if (model.getCell(point.row, point.col).bonus != Cell.BonusType.Stretch) {
							model.getCell(point.row, point.col).bonus = Cell.BonusType.Stretch;
							model.getCell(point.row, point.col).marked = true;
						}
					}
				}
			}
		}
	}

	/**
	 * Reports a newly stretched cell once: marked is cleared, the overlay redrawn and the listener
	 * told.
	 */
	private void releaseChain(int x, int y) {
		Cell cell = model.getCell(x, y);
		if (cell.bonus == Cell.BonusType.Stretch && cell.marked) {
			cell.marked = false;
			updateItemActor(x, y);
			if (listener != null) {
				listener.onStretch();
			}
			if (model.canContinue(true) && listener != null) {
				listener.requestViewAdvance();
			}
		}
	}

	public boolean isWaiting() {
		return state == BoardState.Wait;
	}

	/**
	 * Cancels any auto run and returns to PrepareWait with blocker spawning allowed.
	 */
	public void resetToWait() {
		autoMoveActive = false;
		remainingMoves = 0;
		autoMoveRequested = false;
		blockerSpawnCount = 0;
		state = BoardState.PrepareWait;
	}

	/**
	 * Animates one arrow along each level path, from its anchor (or the path's first point) cell
	 * by cell at 0.11 s per cell of Manhattan distance, turned to face each step. A point with row
	 * -1 is a gap: the arrow fades out, jumps to the next point and fades back in.
	 */
	private void showHintArrows() {
		for (int i = 0, listSize = model.level.paths.size(); i < listSize; ++i) {
			ArrayList<GridPoint> path = model.level.paths.get(i);
			SequenceAction sequence = new SequenceAction();
			sequence.addAction(Actions.alpha(1.0F, 0.2F));
			int lastX, lastY;
			if (model.anchors.get(i) != null) {
				lastX = model.anchors.get(i).row;
				lastY = model.anchors.get(i).col;
			} else {
				lastX = path.get(0).row;
				lastY = path.get(0).col;
			}
			final RegionImage single = new RegionImage(TextureAtlases.playScreenAtlas.findRegion("arrow"));
			single.setTouchable(Touchable.disabled);
			single.setColor(1.0F, 1.0F, 1.0F, 0.0F);
			single.setOrigin(single.getWidth() / 2.0F, single.getWidth() / 2.0F);
			single.setPosition(lastX * 60.0F + (60.0F - single.getWidth()) / 2.0F, (model.height - 1 - lastY) * 60.0F + (60.0F - single.getWidth()) / 2.0F);
			for (int j = 1; j < path.size(); j++) {
				if (path.get(j).row == -1) {
					sequence.addAction(Actions.alpha(0.0F, 0.1F));
				} else {
					int dx = path.get(j - 1).row - path.get(j).row;
					if (path.get(j - 1).col - path.get(j).col > 0) {
						sequence.addAction(Actions.rotateTo(180.0F));
					} else if (dx > 0) {
						sequence.addAction(Actions.rotateTo(-90.0F));
					} else if (dx < 0) {
						sequence.addAction(Actions.rotateTo(90.0F));
					} else {
						sequence.addAction(Actions.rotateTo(0.0F));
					}
					float dstX = path.get(j).row * 60.0F + (60.0F - single.getWidth()) / 2.0F;
					float dstY = (model.height - 1 - path.get(j).col) * 60.0F + (60.0F - single.getWidth()) / 2.0F;

					if (path.get(j - 1).row != -1) {
						int dis = Math.abs(path.get(j).row - lastX);
						sequence.addAction(Actions.moveTo(dstX, dstY, (Math.abs(path.get(j).col - lastY) + dis) * 0.11F));
					} else {
						sequence.addAction(Actions.moveTo(dstX, dstY));
						sequence.addAction(Actions.alpha(1.0F, 0.1F));
					}
				}
				lastX = path.get(j).row;
				lastY = path.get(j).col;
			}
			sequence.addAction(Actions.alpha(0.0F, 0.2F));
			sequence.addAction(Actions.run(new Runnable() {
				@Override
				public void run() {
					single.remove();
				}
			}));
			single.addAction(sequence);
			arrowLayer.addActor(single);
		}
	}

	/**
	 * Places a bobbing arrow at the last cell of each level path, turned to follow the path's
	 * final step. Each path needs at least two points, and the arrows are tagged so
	 * removeFallArrows can find them.
	 */
	private void showFallArrows() {
		int size = model.level.paths.size();
		for (int i = 0; i < size; i++) {
			ArrayList<GridPoint> path = model.level.paths.get(i);
			int x = path.get(path.size() - 1).row;
			int y = path.get(path.size() - 1).col;
			RegionImage single = new RegionImage(TextureAtlases.playScreenAtlas.findRegion("fall_arrow"));
			single.setTouchable(Touchable.disabled);
			single.setOrigin(Align.center);
			single.setUserObject("fall_arrow");
			float dstX = x * 60.0F + (60.0F - single.getWidth()) / 2.0F;
			float dstY = (model.height - 1 - y) * 60.0F;
			dstY = (60.0F - single.getWidth()) / 2.0F + dstY;
			int dx = path.get(path.size() - 2).row - path.get(path.size() - 1).row;
			int dy = path.get(path.size() - 2).col - path.get(path.size() - 1).col;
			float ox = 0.0F;
			float oy;
			if (dy > 0) {
				single.setRotation(180.0F);
				dstY = (model.height - 1 - y + 1) * 60.0F - single.getHeight() / 2.0F;
				oy = -single.getHeight() / 2.0F;
			} else if (dx > 0) {
				single.setRotation(-90.0F);
				dstX = x * 60.0F - single.getWidth() / 2.0F;
				ox = single.getWidth() / 2.0F;
				oy = 0.0F;
			} else if (dx < 0) {
				single.setRotation(90.0F);
				dstX = (x + 1) * 60.0F - single.getWidth() / 2.0F;
				ox = -single.getWidth() / 2.0F;
				oy = 0.0F;
			} else {
				dstY = (model.height - 1 - y) * 60.0F - single.getHeight() / 2.0F;
				oy = single.getHeight() / 2.0F;
			}
			single.setPosition(dstX, dstY);
			single.addAction(Actions.forever(Actions.sequence(Actions.moveBy(ox, oy, 0.4F), Actions.moveBy(-ox, -oy, 0.1F))));
			arrowLayer.addActor(single);
		}
	}

	/**
	 * Walks the children backward so removing one does not skip the next.
	 */
	private void removeFallArrows() {
		for (int i = arrowLayer.getChildren().size - 1; i >= 0; --i) {
			if (arrowLayer.getChildren().get(i).getUserObject() != null && arrowLayer.getChildren().get(i).getUserObject().equals("fall_arrow")) {
				arrowLayer.getChildren().removeIndex(i);
			}
		}
	}

	/**
	 * Flies each magic point to a cell: the first ones to remaining targets, set up again there,
	 * the rest to random plain cells off the target list, which get an obstacle. The callback that
	 * leaves animationLayer empty chooses RefreshBoard or PrepareWait.
	 */
	private void placeRemainingItems() {
		for (int i = 0; i < magicPointActors.size(); i++) {
			int x, y;
			if (hasRemainingTargets && i < model.targets.size()) {
				x = model.targets.get(i).row;
				y = model.targets.get(i).col;
				model.setupCell(x, y);
			} else {
				Cell cell;
				do {
					x = MathUtils.random(model.offsetCol, model.offsetCol + model.size - 1);
					y = MathUtils.random(model.offsetRow, model.offsetRow + model.size - 1);
					cell = model.getCell(x, y);
				} while (!Cell.isMatchable(cell.getType()) || cell.iceHp > 0 || cell.chainHp > 0 || cell.superChainHp > 0
						|| model.targets.containsPoint(new GridPoint(x, y)));
				model.addRandomObstacle(x, y);
			}
			final Actor actor = magicPointActors.get(i);
			animationLayer.addActor(actor);
			float dstX = x * 60.0F + (60.0F - actor.getWidth()) / 2.0F;
			float dstY = (model.height - 1 - y) * 60.0F + (60.0F - actor.getHeight()) / 2.0F;
			actor.clearActions();
			final int capX = x, capY = y;
			actor.addAction(Actions.sequence(Actions.moveTo(dstX, dstY, UiEffects.scaledDistance(actor.getX(), actor.getY(), dstX, dstY)), Actions.alpha(0.0F, 0.15F), Actions.run(new Runnable() {
				@Override
				public void run() {
					actor.remove();
					if (fruitActors[capX][capY] != null) {
						fruitActors[capX][capY].refresh(model.getCell(capX, capY));
					}
					if (animationLayer.getChildren().size == 0) {
						if (model.findHint().isEmpty()) {
							state = BoardState.RefreshBoard;
						} else {
							state = BoardState.PrepareWait;
						}
					}
				}
			})));
		}
		magicPointActors.clear();
	}

	/**
	 * Opens the current tutorial step: the popup goes into arrowLayer and the step's cells are
	 * lifted above it. Unless the step is done or locked, the first two fruits wiggle forever; a
	 * locked step wiggles only the first one.
	 */
	private void showStory() {
		if (!model.goal.hasHelp) {
			return;
		}
		if (storyOverlay != null) {
			storyOverlay.remove();
			storyOverlay = null;
		}
		// Once every step has been shown, help is switched off instead.
		int stepIndex = model.goal.helpIndex;
		if (stepIndex >= model.goal.helpHints.size()) {
			model.goal.hasHelp = false;
			return;
		}
		if (listener != null) {
			listener.lockBoosters();
		}
		String text = model.goal.helpTexts.get(stepIndex);
		GridPoint point = model.goal.helpPositions.get(stepIndex);
		storyOverlay = new MissionPopup(null, 2, text, point.row, point.col, 127, null);
		storyOverlay.setCallback(new GameListener.ActionCallback() {
			@Override
			public void onAction() {
			}
		});
		arrowLayer.addActor(storyOverlay);
		storyOverlay.setListener(new GameListener.ActionCallback() {
			@Override
			public void onAction() {
				advanceStory();
				model.goal.hasHelp = false;
			}
		});

		Matches matches = model.goal.helpHints.get(stepIndex);
		for (int i = 0; i < matches.size(); i++) {
			GridPoint gp = matches.get(i);
			Actor actor = getActorAt(gp.row, gp.col, false);
			if (actor != null) {
				arrowLayer.addActor(actor);
			}
			actor = getActorAt(gp.row, gp.col, true);
			if (actor != null) {
				arrowLayer.addActor(actor);
				if (i <= 1 && !model.goal.helpDone && !model.goal.helpLocked) {
					actor.addAction(Actions.forever(UiEffects.wiggle(0.4F, 3)));
				} else if (i == 0 && model.goal.helpLocked) {
					actor.addAction(Actions.forever(UiEffects.wiggle(0.4F, 3)));
				}
			}
		}
	}

	/**
	 * Closes the current tutorial step, puts its actors back in tileLayer (overlays under fruits),
	 * stops the wiggle and moves to the next step; help ends after the last one.
	 */
	public void advanceStory() {
		if (!model.goal.hasHelp) {
			return;
		}
		int stepIndex = model.goal.helpIndex;
		if (storyOverlay != null) {
			storyOverlay.setListener(null);
			storyOverlay.remove();
			storyOverlay = null;
		}
		if (stepIndex >= model.goal.helpHints.size()) {
			model.goal.hasHelp = false;
			return;
		}
		Matches matches = model.goal.helpHints.get(stepIndex);
		for (int i = 0; i < matches.size(); i++) {
			GridPoint gp = matches.get(i);
			Actor actor = getActorAt(gp.row, gp.col, false);
			if (actor != null) {
				tileLayer.addActorAt(0, actor);
			}
			actor = getActorAt(gp.row, gp.col, true);
			if (actor != null) {
				tileLayer.addActor(actor);
				if (i <= 1 && !model.goal.helpDone) {
					actor.clearActions();
					actor.setColor(1.0F, 1.0F, 1.0F, 1.0F);
					actor.setRotation(0.0F);
				}
			}
		}
		model.goal.helpIndex++;
		if (model.goal.helpIndex >= model.goal.helpHints.size()) {
			model.goal.hasHelp = false;
		}
		if (listener != null) {
			listener.unlockBoosters();
		}
	}

	/**
	 * During a tutorial step a swap is allowed only between the step's first two cells, in either
	 * order: with cells (2, 3) and (2, 4), dragging from (2, 4) to (2, 3) is accepted.
	 */
	public boolean canSwapForStory() {
		if (!model.goal.hasHelp || model.goal.helpDone) {
			return true;
		}
		// With helpLocked set, no swap is allowed until the intro is marked shown or the story
		// ends.
		if (model.goal.helpLocked) {
			return false;
		}
		int stepIndex = model.goal.helpIndex;
		if (stepIndex >= model.goal.helpHints.size()) {
			return true;
		}
		Matches matches = model.goal.helpHints.get(stepIndex);
		return (matches.get(0).isSamePosition(dragStart) && matches.get(1).isSamePosition(dragEnd)) || (matches.get(1).isSamePosition(dragStart) && matches.get(0).isSamePosition(dragEnd));
	}

	public boolean hasPanel() {
		return panel != null;
	}
}
