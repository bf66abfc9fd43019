/*
 * Loads one level's settings from an XML file under levels/ into public fields that the game reads
 * afterwards. The file is named by the numeric mode id and the level number. loadLevel fills only
 * the move and time limits and up to two missions' goals. loadLevelDetails also reads the piece
 * type count, the star thresholds, each mission's board grid, paths, start flags and scroll cells,
 * and attaches scripted tutorial steps for certain Story and Adventure levels. Both loaders adjust
 * the move count from stored preferences, and missions are then walked in order through
 * missionIndex with current, next, hasNext and advance.
 */
package com.galravo.level;

import com.galravo.core.UiEffects;
import com.galravo.fruitcartoon.FruitCartoonGame;
import com.galravo.level.Cell.CellType;
import com.galravo.manager.LocalizedStrings;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlReader.Element;

import java.util.ArrayList;
import java.util.List;

public class Level {
	/**
	 * The numeric ids used in file names and preference keys are 0 for DailyReward, 1 for Story
	 * and 2 for Adventure; they differ from declaration order, so ordinal() cannot stand in for
	 * them.
	 */
	public enum GameMode {
		Story, Adventure, DailyReward;

		/**
		 * Any value other than 0, 1 or 2 matches no case and returns null.
		 */
		public static GameMode fromId(int value) {
			GameMode mode = null;
			switch (value) {
			case 0:
				mode = DailyReward;
				break;
			case 1:
				mode = Story;
				break;
			case 2:
				mode = Adventure;
				break;
			}
			return mode;

		}

		/**
		 * Inverse of fromId; DailyReward has no case and keeps the initial 0. mode must not be
		 * null, because switching on a null enum throws NullPointerException.
		 */
		public static int toId(GameMode mode) {
			int id = 0;
			switch (mode) {
			case Story:
				id = 1;
				break;
			case Adventure:
				id = 2;
				break;
			}

			return id;
		}
	}

	public enum MissionType {
		CollectType, ClearChain, CellType, ClearIce, Kill, ClearAll, ClearBlocker, FruitClimb, SuperChain, CollectPower, FindKey, KillDragon, Protector, ClearBlockerSpecial, Stretch, FindKing
	}

	public enum ComboMission {
		Mission1, Mission2, Mission3, Mission4, Mission5, Mission6, Mission7
	}

	/**
	 * Non-static inner class, so instances can only be created through a Level, as parseMission
	 * and parseBasicMission do. It holds one mission's goal counts, progress counters, board
	 * layout and tutorial steps; fields the parsers leave unset keep Java's defaults of 0, false
	 * or null.
	 */
	public class Mission {
		public MissionType missionType;
		// power
		public int collectPowerToPlace;
		/**
		 * The parsers set collectPower, findKey and kill each equal to its ...ToPlace twin from
		 * the same tag, with the matching progress counter at 0.
		 */
		public int collectPower;
		public int collectPowerProgress;
		// keys
		public int findKeyToPlace;
		public int findKey;
		public int findKeyProgress;
		// celltype
		public int cellType;
		public int cellTypeProgress;
		// clearchain
		public int chainProgress;
		public int clearChain;
		public int superChain;
		public int superChainProgress;
		public int clearIce;
		public int iceProgress;
		public int clearBlocker;
		public int blockerProgress;
		public int kill;
		public int killToPlace;
		public int killProgress;
		public int killMonster;
		public int killMonsterProgress;
		public int fruitClimb;
		public int fruitClimbProgress;
		public int stretch;
		public int stretchProgress;
		public int clearBlockerSpecial;
		/**
		 * collectTypes comes from the CollectType tag and collectTargets from CollectTarget,
		 * parsed separately, so the parser does not tie their lengths together; collectProgress
		 * always gets one 0 per target.
		 */
		public ArrayList<CellType> collectTypes;
		public ArrayList<Integer> collectProgress;
		public ArrayList<Integer> collectTargets;
		/**
		 * Filled only by parseMission; each row holds the comma-separated fields of that row's
		 * tag, so a row's length follows its text rather than col.
		 */
		public String[][] grid;
		public int row;
		public int col;
		/**
		 * setupTutorial fills helpHints, helpPositions and helpTexts in step, one entry per
		 * tutorial step, so a single helpIndex addresses all three; they stay null when no help is
		 * set up.
		 */
		public MatchList helpHints;
		public boolean hasHelp;
		public int helpIndex;
		public ArrayList<GridPoint> helpPositions;
		public ArrayList<String> helpTexts;
		public boolean helpDone;
		public boolean helpLocked;
	}

	public int selected = 0;

	/**
	 * Each loader sets mode from the id first, so it holds the new value even if the rest of
	 * loading fails.
	 */
	public GameMode mode;
	public ComboMission comboMission;
	public int moves;
	public int level;
	public int time;
	/**
	 * typeCount and the three star thresholds are read only by loadLevelDetails; loadLevel leaves
	 * whatever values they had.
	 */
	public int typeCount;
	public int star1;
	public int star2;
	public int star3;
	/**
	 * Holds the first one or two Mission elements of the file; missionIndex selects the current
	 * one.
	 */
	public List<Mission> missions;
	public int missionIndex;
	/**
	 * loadLevelDetails creates paths and startFlags fresh before parsePaths appends to them.
	 */
	public ArrayList<ArrayList<GridPoint>> paths;
	public ArrayList<Boolean> startFlags;
	/**
	 * Replaced by a new list on each parseScroll call.
	 */
	public ArrayList<GridPoint> scrollCells;

	/**
	 * Lighter load: it sets mode, level, comboMission, time, moves and up to two basic missions,
	 * while paths, startFlags, scrollCells, typeCount and stars keep their old values and missions
	 * get no grid or tutorial.
	 */
	public void loadLevel(int level, int mode) {
		try {
			this.mode = GameMode.fromId(mode);
			missionIndex = 0;
			// For example, mode 1 and level 12 give "levels/1_Level12.xml"; the numeric id, not
			// the enum name, goes into the path.
			String filename = "levels/" + mode + "_" + "Level" + level + ".xml";
			String content = UiEffects.readText(filename);
			XmlReader reader = new XmlReader();
			XmlReader.Element element = reader.parse(content);

			// this.level comes from the file's Level tag, so it can differ from the level
			// argument; later lookups that use this.level follow the file.
			this.level = Integer.parseInt(element.getChildByName("Level").getText());
			// valueOf throws IllegalArgumentException for a name outside ComboMission, which ends
			// the load in the catch block.
			this.comboMission = ComboMission.valueOf(element.getChildByName("ComboMission").getText());
			this.time = Integer.parseInt(element.getChildByName("Time").getText());
			this.moves = Integer.parseInt(element.getChildByName("Move").getText());

			// For mode 0, moves drop by wins/4 only when the stored win count is a multiple of 4:
			// with Move 30, 8 wins give 28, 9 wins leave 30, and 0 wins subtract nothing.
			if (mode == 0) {
				int wins = FruitCartoonGame.preferences.getInt(mode + "_" + "Win" + this.level);
				if (wins % 4 == 0) {
					this.moves -= (wins / 4);
				}
			}
			missionIndex = 0;
			this.missions = new ArrayList<Level.Mission>();
			// The recursive search collects Mission elements at any depth; only the first two are
			// used. first() throws on an empty array, which the catch absorbs and which leaves
			// missions empty.
			Array<Element> missions = element.getChildrenByNameRecursively("Mission");
			Element missionElement = missions.first();
			this.missions.add(parseBasicMission(missionElement));
			if (missions.size > 1) {
				Mission mission = parseBasicMission(missions.get(1));
				this.missions.add(mission);

			}

		} catch (Exception ex) {
			// Errors are only printed: fields assigned before the failure keep their new values
			// and the rest keep their old ones, so callers get no signal that loading stopped.
			ex.printStackTrace();
		}
	}

	/**
	 * Full load. Only this path fills grids, paths, start flags, scroll cells and tutorials, so it
	 * must have run before any of those are used.
	 */
	public void loadLevelDetails(int level, int mode) {
		try {
			this.mode = GameMode.fromId(mode);
			missionIndex = 0;
			String filename = "levels/" + mode + "_" + "Level" + level + ".xml";
			String content = UiEffects.readText(filename);
			XmlReader reader = new XmlReader();
			XmlReader.Element element = reader.parse(content);

			this.level = Integer.parseInt(element.getChildByName("Level").getText());
			this.comboMission = ComboMission.valueOf(element.getChildByName("ComboMission").getText());
			this.time = Integer.parseInt(element.getChildByName("Time").getText());
			this.moves = Integer.parseInt(element.getChildByName("Move").getText());

			// A positive stored record replaces the file's move count, and zero or less keeps it.
			// The record is looked up with the level argument, while the win count below uses
			// this.level from the file.
			int customMove = FruitCartoonGame.preferences.getRecord(mode, level);
			if (customMove > 0)
				this.moves = customMove;

			// Unlike loadLevel, the daily reduction always applies, and a level never won gets 5
			// extra moves. With Move 30, 0 wins give 35, 4 wins give 29 and 9 wins give 28; a
			// record set above is adjusted the same way.
			if (mode == 0) {
				int wins = FruitCartoonGame.preferences.getInt(mode + "_" + "Win" + this.level);
				this.moves -= (wins / 4);
				if (wins == 0)
					this.moves += 5;
			}

			// These tags must exist: getChildByName returns null for a missing tag, and getText on
			// it throws, which skips everything after it.
			this.typeCount = Integer.parseInt(element.getChildByName("Type").getText());
			this.star1 = Integer.parseInt(element.getChildByName("Star1").getText());
			this.star2 = Integer.parseInt(element.getChildByName("Star2").getText());
			this.star3 = Integer.parseInt(element.getChildByName("Star3").getText());
			missionIndex = 0;
			this.missions = new ArrayList<Level.Mission>();
			Array<Element> missions = element.getChildrenByNameRecursively("Mission");
			Element missionElement = missions.first();
			// parseMission, unlike parseBasicMission, builds the grid and tutorial, and its
			// tutorial step reads this.mode and this.level, which are already set above.
			this.missions.add(parseMission(missionElement));
			if (missions.size > 1) {
				Mission mission = parseMission(missions.get(1));
				this.missions.add(mission);

			}

			// Fresh lists are needed here because parsePaths only appends.
			paths = new ArrayList<>();
			startFlags = new ArrayList<>();
			// Path and Start tags are required; an exception raised inside parsePaths also skips
			// parseScroll.
			parsePaths(element.getChildByName("Path").getText(), element.getChildByName("Start").getText());

			parseScroll(element.getChildByName("Scroll").getText());

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Entries are "a,b" pairs separated by ';', each becoming GridPoint(a, b); for example
	 * "2,3;4,5" gives (2,3) and (4,5). Empty or null text leaves an empty list rather than null.
	 */
	private void parseScroll(String content) {
		scrollCells = new ArrayList<>();
		if ("".equals(content) || content == null)
			return;

		String[] paths = content.split(";");

		for (String path : paths) {
			// Empty entries, such as those from "2,3;;4,5" or a trailing ';', are skipped.
			if (path.isEmpty())
				continue;
			String[] infos = path.split(",");
			// An entry with fewer than two numbers throws here, and the exception reaches the
			// caller's catch block.
			GridPoint cell = new GridPoint(Integer.parseInt(infos[0]), Integer.parseInt(infos[1]));
			scrollCells.add(cell);
		}

	}

	/**
	 * pathText lists paths split by ';', their cells by ',' and each cell's two coordinates by '_'.
	 * For example, "0_1,0_2;3_3" adds [(0,1),(0,2)] and [(3,3)].
	 */
	private void parsePaths(String pathText, String startText) {
		if (!"".equals(pathText) && pathText != null) {
			String[] paths = pathText.split(";");

			for (String path : paths) {
				if (path.isEmpty())
					continue;
				String[] cellsStr = path.split(",");
				ArrayList<GridPoint> cells = new ArrayList<>(cellsStr.length);
				// The list is added before it is filled, so a path whose cells are all empty still
				// appears as an empty list.
				this.paths.add(cells);
				for (String cell : cellsStr) {
					if (cell.isEmpty())
						continue;
					// Each cell must be "a_b"; a cell with no '_' throws
					// ArrayIndexOutOfBoundsException and leaves paths partly filled.
					String[] infos = cell.split("_");
					GridPoint location = new GridPoint(Integer.parseInt(infos[0]), Integer.parseInt(infos[1]));
					cells.add(location);
				}
			}
		}

		// startText holds ';'-separated flags where only "1" counts as true, so "1;0;x" adds true,
		// false, false.
		if (!"".equals(startText) && startText != null) {
			String[] paths = startText.split(";");

			for (String path : paths) {
				if (path.isEmpty())
					continue;
				if (path.equals("1"))
					startFlags.add(true);
				else
					startFlags.add(false);
			}
		}
	}

	/**
	 * Builds a full mission: shared header fields, zeroed counters, the type-specific goal, the
	 * board grid and then any tutorial steps. The counters are reset before parseMissionGoal runs,
	 * so the goal values it reads are not overwritten.
	 */
	private Mission parseMission(Element element) {
		Mission mission = new Mission();
		String attr = "";
		// MissionType, CollectPower, FindKey, Kill, CollectType, CollectTarget, Col and Row tags
		// are required for every mission whatever its type.
		attr = element.getChildByName("MissionType").getText();
		mission.missionType = MissionType.valueOf(attr);
		attr = element.getChildByName("CollectPower").getText();
		mission.collectPower = mission.collectPowerToPlace = Integer.parseInt(attr);
		mission.collectPowerProgress = 0;
		attr = element.getChildByName("FindKey").getText();
		mission.findKey = mission.findKeyToPlace = Integer.parseInt(attr);
		mission.findKeyProgress = 0;
		attr = element.getChildByName("Kill").getText();
		mission.kill = mission.killToPlace = Integer.parseInt(attr);
		mission.killProgress = 0;
		attr = element.getChildByName("CollectType").getText();
		mission.collectTypes = new ArrayList<CellType>();
		// Each comma-separated name must be a CellType constant; valueOf throws
		// IllegalArgumentException for any other name.
		if (!"".equals(attr) && attr != null) {
			String[] attrs = attr.split(",");
			for (String str : attrs) {
				if (str.isEmpty())
					continue;
				mission.collectTypes.add(CellType.valueOf(str));
			}
		}
		attr = element.getChildByName("CollectTarget").getText();
		mission.collectProgress = new ArrayList<Integer>();
		mission.collectTargets = new ArrayList<Integer>();
		if (!"".equals(attr) && attr != null) {
			String[] attrs = attr.split(",");
			for (String str : attrs) {
				if (str.isEmpty())
					continue;
				mission.collectTargets.add(Integer.parseInt(str));
				mission.collectProgress.add(0);
			}
		}

		// These resets must stay before parseMissionGoal below; moved after it, they would wipe
		// the goal it just read.
		mission.superChain = 0;
		mission.clearChain = 0;
		mission.cellType = 0;
		mission.killMonster = 0;
		mission.clearBlocker = 0;
		mission.clearIce = 0;
		mission.superChainProgress = 0;

		mission.chainProgress = 0;
		mission.cellTypeProgress = 0;
		mission.killMonsterProgress = 0;
		mission.blockerProgress = 0;
		mission.iceProgress = 0;
		mission.clearBlockerSpecial = 0;
		mission.stretch = 0;
		mission.stretchProgress = 0;
		// grid
		attr = element.getChildByName("Col").getText();
		mission.col = Integer.parseInt(attr);
		attr = element.getChildByName("Row").getText();
		mission.row = Integer.parseInt(attr);
		parseMissionGoal(mission, element);
		mission.grid = new String[mission.row][mission.col];
		// Reads tags Row0 through Row(row-1); the array has exactly row rows even when the file
		// has more Row tags.
		for (int i = 0; i < mission.grid.length; i++) {
			Element elem = element.getChildByName("Row" + i);
			if (elem != null) {
				attr = elem.getText();
				// The -1 limit keeps trailing empty fields, so "a,b," counts as three fields, not
				// two.
				String[] splited = attr.split(",", -1);
				int length = splited.length;
				// A row of exactly eight fields gets a ninth default field appended; rows of any
				// other length are kept as written.
				if (length == 8)
					attr += "," + "0000000";
			} else {
				// A missing RowN tag becomes a default row of nine identical fields.
				attr = "0000000,0000000,0000000,0000000,0000000,0000000,0000000,0000000,0000000";
			}
			mission.grid[i] = attr.split(",", -1);
		}
		// Runs after the grid is built and uses the Level's mode and level fields rather than
		// anything in the mission element.
		setupTutorial(mission);
		return mission;
	}

	/**
	 * Reads the same header tags as parseMission plus the type-specific goal, but no Col, Row,
	 * grid or tutorial; other counters keep the 0 defaults of a new Mission.
	 */
	private Mission parseBasicMission(Element element) {
		Mission mission = new Mission();
		String attr = "";
		attr = element.getChildByName("MissionType").getText();
		mission.missionType = MissionType.valueOf(attr);
		attr = element.getChildByName("CollectPower").getText();
		mission.collectPower = mission.collectPowerToPlace = Integer.parseInt(attr);
		mission.collectPowerProgress = 0;
		attr = element.getChildByName("FindKey").getText();
		mission.findKey = mission.findKeyToPlace = Integer.parseInt(attr);
		mission.findKeyProgress = 0;
		attr = element.getChildByName("Kill").getText();
		mission.kill = mission.killToPlace = Integer.parseInt(attr);
		mission.killProgress = 0;
		attr = element.getChildByName("CollectType").getText();
		mission.collectTypes = new ArrayList<CellType>();
		if (!"".equals(attr) && attr != null) {
			String[] attrs = attr.split(",");
			for (String str : attrs) {
				if (str.isEmpty())
					continue;
				mission.collectTypes.add(CellType.valueOf(str));
			}
		}
		attr = element.getChildByName("CollectTarget").getText();
		mission.collectProgress = new ArrayList<Integer>();
		mission.collectTargets = new ArrayList<Integer>();
		if (!"".equals(attr) && attr != null) {
			String[] attrs = attr.split(",");
			for (String str : attrs) {
				if (str.isEmpty())
					continue;
				mission.collectTargets.add(Integer.parseInt(str));
				mission.collectProgress.add(0);
			}
		}

		parseMissionGoal(mission, element);
		return mission;
	}

	/**
	 * Reads only the tags needed by the mission's type: ClearAll reads ClearChain, ClearIce and
	 * ClearBlocker, Kill reads KillMonster on top of the Kill tag already stored in kill, and
	 * types without a branch read nothing here. Each tag a branch names must exist, or getText on
	 * null throws.
	 */
	private void parseMissionGoal(Mission mission, Element element) {
		String attr = "";
		if (mission.missionType == MissionType.ClearChain) {
			attr = element.getChildByName("ClearChain").getText();
			mission.clearChain = Integer.parseInt(attr);
		} else if (mission.missionType == MissionType.ClearIce) {
			attr = element.getChildByName("ClearIce").getText();
			mission.clearIce = Integer.parseInt(attr);
		} else if (mission.missionType == MissionType.CellType) {
			attr = element.getChildByName("CellType").getText();
			mission.cellType = Integer.parseInt(attr);
		} else if (mission.missionType == MissionType.ClearAll) {
			attr = element.getChildByName("ClearChain").getText();
			mission.clearChain = Integer.parseInt(attr);
			attr = element.getChildByName("ClearIce").getText();
			mission.clearIce = Integer.parseInt(attr);
			attr = element.getChildByName("ClearBlocker").getText();
			mission.clearBlocker = Integer.parseInt(attr);
		} else if (mission.missionType == MissionType.Kill) {
			attr = element.getChildByName("KillMonster").getText();
			mission.killMonster = Integer.parseInt(attr);
		} else if (mission.missionType == MissionType.ClearBlockerSpecial) {
			attr = element.getChildByName("ClearBlockerSpecial").getText();
			mission.clearBlockerSpecial = Integer.parseInt(attr);
		} else if (mission.missionType == MissionType.FruitClimb) {
			attr = element.getChildByName("FruitClimb").getText();
			mission.fruitClimb = Integer.parseInt(attr);
		} else if (mission.missionType == MissionType.SuperChain) {
			attr = element.getChildByName("SuperChain").getText();
			mission.superChain = Integer.parseInt(attr);
		} else if (mission.missionType == MissionType.Stretch) {
			attr = element.getChildByName("Stretch").getText();
			mission.stretch = Integer.parseInt(attr);
		}
	}

	/**
	 * Throws IndexOutOfBoundsException when missions is empty, and NullPointerException before any
	 * load has created the list.
	 */
	public Mission current() {
		return missions.get(missionIndex);
	}

	/**
	 * Peeks without moving missionIndex; returns null when the current mission is the last.
	 */
	public Mission next() {
		Mission nextMission = null;
		if (missionIndex + 1 < missions.size()) {
			nextMission = missions.get(missionIndex + 1);
		}
		return nextMission;
	}

	/**
	 * No bounds check: call only when hasNext() is true, otherwise current() throws and
	 * missionIndex stays past the end.
	 */
	public Mission advance() {
		missionIndex++;
		return current();
	}

	/**
	 * With two missions this is true at index 0 and false at index 1.
	 */
	public boolean hasNext() {
		return missionIndex + 1 < missions.size();
	}

	/**
	 * Attaches scripted steps for Story levels 1 to 10, 13, 14, 17, 20, 24 and 25 and for
	 * Adventure level 1; other levels and the DailyReward mode leave the mission untouched. Each
	 * step adds one Matches group of grid points, one screen position and one localized text. Some
	 * levels give help to every mission, others only to a mission of one type.
	 */
	private void setupTutorial(Mission mission) {
		if (mode == GameMode.Story) {
			// Both branches give help here: a CellType mission gets two steps and any other type
			// gets one.
			if (level == 1) {
				mission.hasHelp = true;
				mission.helpIndex = 0;
				mission.helpHints = new MatchList();
				mission.helpPositions = new ArrayList<GridPoint>();
				mission.helpTexts = new ArrayList<String>();
				if (mission.missionType == MissionType.CellType) {
					Matches help1 = new Matches();
					help1.add(new GridPoint(1, 4));
					help1.add(new GridPoint(2, 4));
					help1.add(new GridPoint(1, 5));
					help1.add(new GridPoint(1, 6));
					mission.helpHints.add(help1);
					mission.helpPositions.add(new GridPoint(190, 300));
					mission.helpTexts.add(LocalizedStrings.getInstance().get("help_swap_1"));

					Matches help2 = new Matches();
					help2.add(new GridPoint(6, 5));
					help2.add(new GridPoint(6, 6));
					help2.add(new GridPoint(5, 5));
					help2.add(new GridPoint(7, 5));
					mission.helpHints.add(help2);
					mission.helpPositions.add(new GridPoint(190, 250));
					mission.helpTexts.add(LocalizedStrings.getInstance().get("help_swap_7"));
				} else {
					Matches help1 = new Matches();
					help1.add(new GridPoint(5, 6));
					help1.add(new GridPoint(5, 7));
					help1.add(new GridPoint(6, 7));
					help1.add(new GridPoint(7, 7));
					mission.helpHints.add(help1);
					mission.helpPositions.add(new GridPoint(190, 200));
					mission.helpTexts.add(LocalizedStrings.getInstance().get("help_swap_8"));
				}

			} else if (level == 2) {
				// Help is set only for a matching mission type; for any other type hasHelp stays
				// false and the lists stay null.
				if (mission.missionType == MissionType.CellType) {
					mission.hasHelp = true;
					mission.helpIndex = 0;
					mission.helpHints = new MatchList();
					mission.helpPositions = new ArrayList<GridPoint>();
					mission.helpTexts = new ArrayList<String>();
					Matches help1 = new Matches();
					help1.add(new GridPoint(0, 3));
					help1.add(new GridPoint(0, 4));
					help1.add(new GridPoint(1, 4));
					help1.add(new GridPoint(2, 4));
					help1.add(new GridPoint(0, 5));
					help1.add(new GridPoint(0, 6));
					mission.helpHints.add(help1);
					mission.helpPositions.add(new GridPoint(190, 300));
					mission.helpTexts.add(LocalizedStrings.getInstance().get("help_swap_3"));

					Matches help2 = new Matches();
					help2.add(new GridPoint(7, 4));
					help2.add(new GridPoint(7, 5));
					help2.add(new GridPoint(6, 5));
					help2.add(new GridPoint(8, 5));
					help2.add(new GridPoint(7, 6));
					help2.add(new GridPoint(7, 7));
					mission.helpHints.add(help2);
					mission.helpPositions.add(new GridPoint(190, 300));
					mission.helpTexts.add(LocalizedStrings.getInstance().get("help_swap_4"));
				}
			} else if (level == 3) {
				if (mission.missionType == MissionType.CellType) {
					mission.hasHelp = true;
					mission.helpIndex = 0;
					mission.helpHints = new MatchList();
					mission.helpPositions = new ArrayList<GridPoint>();
					mission.helpTexts = new ArrayList<String>();
					Matches help1 = new Matches();
					help1.add(new GridPoint(0, 5));
					help1.add(new GridPoint(1, 5));
					help1.add(new GridPoint(0, 4));
					help1.add(new GridPoint(0, 3));
					help1.add(new GridPoint(0, 6));
					help1.add(new GridPoint(0, 7));
					mission.helpHints.add(help1);
					mission.helpPositions.add(new GridPoint(190, 330));
					mission.helpTexts.add(LocalizedStrings.getInstance().get("help_swap_5"));

					Matches help2 = new Matches();
					help2.add(new GridPoint(0, 5));
					help2.add(new GridPoint(1, 5));
					mission.helpHints.add(help2);
					mission.helpPositions.add(new GridPoint(190, 270));
					mission.helpTexts.add(LocalizedStrings.getInstance().get("help_swap_6"));

				}
			} else if (level == 4) {
				mission.hasHelp = true;
				mission.helpIndex = 0;
				mission.helpHints = new MatchList();
				mission.helpPositions = new ArrayList<GridPoint>();
				mission.helpTexts = new ArrayList<String>();
				if (mission.missionType == MissionType.SuperChain) {
					Matches help1 = new Matches();
					help1.add(new GridPoint(4, 2));
					help1.add(new GridPoint(5, 2));
					help1.add(new GridPoint(4, 3));
					help1.add(new GridPoint(4, 4));
					mission.helpHints.add(help1);
					mission.helpPositions.add(new GridPoint(190, 420));
					mission.helpTexts.add(LocalizedStrings.getInstance().get("help_swap_16"));

				} else {
					Matches help1 = new Matches();
					help1.add(new GridPoint(6, 5));
					help1.add(new GridPoint(6, 6));
					help1.add(new GridPoint(5, 5));
					help1.add(new GridPoint(4, 5));
					mission.helpHints.add(help1);
					mission.helpPositions.add(new GridPoint(190, 300));
					mission.helpTexts.add(LocalizedStrings.getInstance().get("help_swap_17"));
				}

			} else if (level == 5) {
				mission.hasHelp = true;
				mission.helpIndex = 0;
				mission.helpHints = new MatchList();
				mission.helpPositions = new ArrayList<GridPoint>();
				mission.helpTexts = new ArrayList<String>();
				if (mission.missionType == MissionType.SuperChain) {
					Matches help1 = new Matches();
					help1.add(new GridPoint(2, 7));
					help1.add(new GridPoint(2, 8));
					help1.add(new GridPoint(0, 7));
					help1.add(new GridPoint(1, 7));
					help1.add(new GridPoint(3, 7));
					mission.helpHints.add(help1);
					mission.helpPositions.add(new GridPoint(190, 200));
					mission.helpTexts.add(LocalizedStrings.getInstance().get("help_swap_10"));

					Matches help2 = new Matches();
					help2.add(new GridPoint(8, 7));
					help2.add(new GridPoint(8, 6));
					help2.add(new GridPoint(7, 7));
					help2.add(new GridPoint(8, 8));
					help2.add(new GridPoint(7, 8));
					mission.helpHints.add(help2);
					mission.helpPositions.add(new GridPoint(190, 200));
					mission.helpTexts.add(LocalizedStrings.getInstance().get("help_swap_9"));

				}
			} else if (level == 6) {

				// Levels 6, 8, 9, 14, 20 and 25 mark their single step helpLocked; every other
				// branch leaves it at its default false.
				if (mission.missionType == MissionType.SuperChain) {
					mission.hasHelp = true;
					mission.helpLocked = true;
					mission.helpIndex = 0;
					mission.helpHints = new MatchList();
					mission.helpPositions = new ArrayList<GridPoint>();
					mission.helpTexts = new ArrayList<String>();
					Matches help1 = new Matches();
					help1.add(new GridPoint(2, 5));
					mission.helpHints.add(help1);
					mission.helpPositions.add(new GridPoint(190, 250));
					mission.helpTexts.add(LocalizedStrings.getInstance().get("help_booster_1"));
				}

			} else if (level == 7) {
				mission.hasHelp = true;
				mission.helpIndex = 0;
				mission.helpHints = new MatchList();
				mission.helpPositions = new ArrayList<GridPoint>();
				mission.helpTexts = new ArrayList<String>();
				if (mission.missionType == MissionType.ClearBlockerSpecial) {
					Matches help1 = new Matches();
					help1.add(new GridPoint(3, 3));
					help1.add(new GridPoint(4, 3));
					help1.add(new GridPoint(3, 4));
					help1.add(new GridPoint(3, 5));
					mission.helpHints.add(help1);
					mission.helpPositions.add(new GridPoint(190, 380));
					mission.helpTexts.add(LocalizedStrings.getInstance().get("help_swap_14"));

				} else {
					Matches help1 = new Matches();
					help1.add(new GridPoint(6, 5));
					help1.add(new GridPoint(6, 6));
					help1.add(new GridPoint(5, 5));
					help1.add(new GridPoint(4, 5));
					mission.helpHints.add(help1);
					mission.helpPositions.add(new GridPoint(190, 300));
					mission.helpTexts.add(LocalizedStrings.getInstance().get("help_swap_15"));
				}
			} else if (level == 8) {

				if (mission.missionType == MissionType.ClearBlockerSpecial) {
					mission.hasHelp = true;
					mission.helpLocked = true;
					mission.helpIndex = 0;
					mission.helpHints = new MatchList();
					mission.helpPositions = new ArrayList<GridPoint>();
					mission.helpTexts = new ArrayList<String>();
					Matches help1 = new Matches();
					help1.add(new GridPoint(4, 5));
					help1.add(new GridPoint(0, 5));
					help1.add(new GridPoint(1, 5));
					help1.add(new GridPoint(2, 5));
					help1.add(new GridPoint(3, 5));
					help1.add(new GridPoint(5, 5));
					help1.add(new GridPoint(6, 5));
					help1.add(new GridPoint(7, 5));
					help1.add(new GridPoint(8, 5));
					mission.helpHints.add(help1);
					mission.helpPositions.add(new GridPoint(190, 250));
					mission.helpTexts.add(LocalizedStrings.getInstance().get("help_booster_2"));
				}

			} else if (level == 9) {

				if (mission.missionType == MissionType.ClearBlockerSpecial) {
					mission.hasHelp = true;
					mission.helpLocked = true;
					mission.helpIndex = 0;
					mission.helpHints = new MatchList();
					mission.helpPositions = new ArrayList<GridPoint>();
					mission.helpTexts = new ArrayList<String>();
					Matches help1 = new Matches();
					help1.add(new GridPoint(0, 4));
					help1.add(new GridPoint(0, 1));
					help1.add(new GridPoint(0, 2));
					help1.add(new GridPoint(0, 3));
					help1.add(new GridPoint(0, 5));
					help1.add(new GridPoint(0, 6));
					help1.add(new GridPoint(0, 7));
					mission.helpHints.add(help1);
					mission.helpPositions.add(new GridPoint(90, 250));
					mission.helpTexts.add(LocalizedStrings.getInstance().get("help_booster_3"));
				}

			} else if (level == 10) {
				mission.hasHelp = true;
				mission.helpIndex = 0;
				mission.helpHints = new MatchList();
				mission.helpPositions = new ArrayList<GridPoint>();
				mission.helpTexts = new ArrayList<String>();
				if (mission.missionType == MissionType.CollectPower) {
					Matches help1 = new Matches();
					help1.add(new GridPoint(6, 3));
					help1.add(new GridPoint(6, 4));
					help1.add(new GridPoint(5, 3));
					help1.add(new GridPoint(4, 3));
					help1.add(new GridPoint(4, 0));
					mission.helpHints.add(help1);
					mission.helpPositions.add(new GridPoint(190, 50));
					mission.helpTexts.add(LocalizedStrings.getInstance().get("help_swap_18"));

				} else {
					Matches help1 = new Matches();
					help1.add(new GridPoint(7, 7));
					help1.add(new GridPoint(8, 7));
					help1.add(new GridPoint(8, 6));
					help1.add(new GridPoint(8, 5));
					mission.helpHints.add(help1);
					mission.helpPositions.add(new GridPoint(190, 300));
					mission.helpTexts.add(LocalizedStrings.getInstance().get("help_swap_19"));
				}

			} else if (level == 13) {
				mission.hasHelp = true;
				mission.helpIndex = 0;
				mission.helpHints = new MatchList();
				mission.helpPositions = new ArrayList<GridPoint>();
				mission.helpTexts = new ArrayList<String>();
				if (mission.missionType == MissionType.CollectType) {
					Matches help1 = new Matches();
					help1.add(new GridPoint(4, 3));
					help1.add(new GridPoint(5, 3));
					help1.add(new GridPoint(2, 3));
					help1.add(new GridPoint(3, 3));
					mission.helpHints.add(help1);
					mission.helpPositions.add(new GridPoint(190, 400));
					// The text key "help_swap_1" is shared with Story level 1.
					mission.helpTexts.add(LocalizedStrings.getInstance().get("help_swap_1"));

				} else {
					Matches help1 = new Matches();
					help1.add(new GridPoint(5, 6));
					help1.add(new GridPoint(6, 6));
					help1.add(new GridPoint(5, 5));
					help1.add(new GridPoint(5, 7));
					mission.helpHints.add(help1);
					mission.helpPositions.add(new GridPoint(190, 300));
					mission.helpTexts.add(LocalizedStrings.getInstance().get("help_swap_2"));
				}

			} else if (level == 14) {

				if (mission.missionType == MissionType.CollectType) {
					mission.hasHelp = true;
					mission.helpLocked = true;
					mission.helpIndex = 0;
					mission.helpHints = new MatchList();
					mission.helpPositions = new ArrayList<GridPoint>();
					mission.helpTexts = new ArrayList<String>();
					Matches help1 = new Matches();
					help1.add(new GridPoint(1, 6));
					mission.helpHints.add(help1);
					mission.helpPositions.add(new GridPoint(190, 200));
					mission.helpTexts.add(LocalizedStrings.getInstance().get("help_booster_4"));
				}
			} else if (level == 17) {

				if (mission.missionType == MissionType.Kill) {
					mission.hasHelp = true;
					mission.helpIndex = 0;
					mission.helpHints = new MatchList();
					mission.helpPositions = new ArrayList<GridPoint>();
					mission.helpTexts = new ArrayList<String>();
					Matches help1 = new Matches();
					help1.add(new GridPoint(3, 4));
					help1.add(new GridPoint(4, 4));
					help1.add(new GridPoint(3, 3));
					help1.add(new GridPoint(3, 5));
					help1.add(new GridPoint(3, 6));

					mission.helpHints.add(help1);
					mission.helpPositions.add(new GridPoint(190, 400));
					// The text key "help_swap_10" is shared with Story level 5.
					mission.helpTexts.add(LocalizedStrings.getInstance().get("help_swap_10"));

					Matches help2 = new Matches();
					help2.add(new GridPoint(5, 6));
					help2.add(new GridPoint(5, 7));
					help2.add(new GridPoint(3, 6));
					help2.add(new GridPoint(4, 6));

					mission.helpHints.add(help2);
					mission.helpPositions.add(new GridPoint(190, 250));
					mission.helpTexts.add(LocalizedStrings.getInstance().get("help_swap_13"));

				}
			} else if (level == 20) {

				if (mission.missionType == MissionType.Kill) {
					mission.hasHelp = true;
					mission.helpLocked = true;
					mission.helpIndex = 0;
					mission.helpHints = new MatchList();
					mission.helpPositions = new ArrayList<GridPoint>();
					mission.helpTexts = new ArrayList<String>();
					Matches help1 = new Matches();
					help1.add(new GridPoint(1, 4));
					mission.helpHints.add(help1);
					mission.helpPositions.add(new GridPoint(190, 330));
					mission.helpTexts.add(LocalizedStrings.getInstance().get("help_booster_5"));
				}
			} else if (level == 24) {
				if (mission.missionType == MissionType.CollectType) {
					mission.hasHelp = true;
					mission.helpIndex = 0;
					mission.helpHints = new MatchList();
					mission.helpPositions = new ArrayList<GridPoint>();
					mission.helpTexts = new ArrayList<String>();
					Matches help1 = new Matches();
					help1.add(new GridPoint(5, 7));
					help1.add(new GridPoint(5, 8));
					help1.add(new GridPoint(4, 7));
					help1.add(new GridPoint(3, 7));

					mission.helpHints.add(help1);
					mission.helpPositions.add(new GridPoint(190, 200));
					mission.helpTexts.add(LocalizedStrings.getInstance().get("help_swap_20"));
				}
			} else if (level == 25) {

				if (mission.missionType == MissionType.CollectType) {
					mission.hasHelp = true;
					mission.helpLocked = true;
					mission.helpIndex = 0;
					mission.helpHints = new MatchList();
					mission.helpPositions = new ArrayList<GridPoint>();
					mission.helpTexts = new ArrayList<String>();
					Matches help1 = new Matches();
					help1.add(new GridPoint(1, 6));
					mission.helpHints.add(help1);
					mission.helpPositions.add(new GridPoint(190, 190));
					mission.helpTexts.add(LocalizedStrings.getInstance().get("help_booster_6"));
				}

			}

		} else if (mode == GameMode.Adventure) {
			// Only level 1 has help in Adventure mode: a KillDragon mission gets a five-point step
			// and any other type a four-point step.
			if (level == 1) {
				mission.hasHelp = true;
				mission.helpIndex = 0;
				mission.helpHints = new MatchList();
				mission.helpPositions = new ArrayList<GridPoint>();
				mission.helpTexts = new ArrayList<String>();
				if (mission.missionType == MissionType.KillDragon) {
					Matches help1 = new Matches();
					help1.add(new GridPoint(8, 6));
					help1.add(new GridPoint(8, 7));
					help1.add(new GridPoint(7, 6));
					help1.add(new GridPoint(6, 6));
					help1.add(new GridPoint(5, 6));
					mission.helpHints.add(help1);
					mission.helpPositions.add(new GridPoint(190, 200));
					mission.helpTexts.add(LocalizedStrings.getInstance().get("help_swap_21"));
				}

				else {
					Matches help1 = new Matches();
					help1.add(new GridPoint(2, 8));
					help1.add(new GridPoint(3, 8));
					help1.add(new GridPoint(3, 7));
					help1.add(new GridPoint(3, 6));
					mission.helpHints.add(help1);
					mission.helpPositions.add(new GridPoint(190, 200));
					mission.helpTexts.add(LocalizedStrings.getInstance().get("help_swap_22"));

				}

			}
		}

	}

}
