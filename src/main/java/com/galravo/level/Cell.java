/*
 * Holds the state of one board cell: a stored CellType, hit points for chains, ice, blockers and a
 * super chain, special and bonus markers, and state flags. setType normalizes a type: it clears
 * the flags, then turns codes such as bombs, thunders, fruits and numbered blockers into a stored
 * base type plus a marker. typeFromCode and codeOf convert between integer codes and types.
 * swapWith exchanges the contents of two cells, and the is* predicates decide how a cell is
 * treated.
 */
package com.galravo.level;

import com.badlogic.gdx.math.MathUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Cell {

    /**
     * Kept in the special field; setType and reset set it back to None, and swapWith exchanges it.
     */
    public enum SpecialType {
        None,
        Time,
        ThunderV,
        ThunderH,
        Special,
        Boom,
        Power,
        Hammer,
        Coin,
        Painter,
        Nova,
        Monster
    }

    /**
     * Some values are never stored as given: setType turns Bomb, ThunderH and ThunderV into Type1
     * to Type5, Fruit1 to Fruit3 into Type1 to Type3, blocker2 to blocker4 into blocker, and
     * HoleThrough into Hole.
     */
    public enum CellType {
        sqEmpty,
        Type1,
        Type2,
        Type3,
        Type4,
        Type5,
        Type6,
        icon_special,
        Power,
        monster,
        Hole,
        HoleThrough,
        blocker,
        blocker2,
        blocker3,
        blocker4,
        blockerSpecial,
        Gift,
        ThunderV,
        ThunderH,
        Bomb,
        Fruit1,
        Fruit2,
        Fruit3,
        Bullet,
        Golden
    }

    /**
     * Read by isMatchable, which checks membership with a linear contains on this fixed-size list.
     */
    private static List<CellType> matchableTypes = Arrays.asList(
            CellType.Type1, CellType.Type2, CellType.Type3,
            CellType.Type4, CellType.Type5, CellType.Type6,
            CellType.icon_special);

    public boolean clearPending;
    public boolean powered;
    public boolean matched;

    /**
     * Set to 1 by setType and reset; only the Bomb and thunder cases of setType, and swapWith,
     * give it another value.
     */
    public int specialKind;
    public int chainHp;
    public int iceHp;
    public int blockerHp;
    /**
     * Only the monster case of setType writes it (2); setType for other types and reset leave it
     * as it was, so a reused cell can carry an old count.
     */
    public int hits;

    public ArrayList<GridPoint> links;
    /**
     * Never null: the constructor creates it, reset only clears it, and swapWith exchanges
     * references between cells.
     */
    public Matches fallPath;
    public GridPoint origin;
    public GridPoint tag;

    public boolean marked;
    /**
     * Set by blockers, Hole, fruits, monster, setChainHp, setIceHp and setValue; it makes
     * isClearable false and, unless the cell is fruit, isRemovable false.
     */
    public boolean blocked;
    public boolean triggerPending;
    public boolean isNew;
    /**
     * Written only by setValue; setType and reset leave it unchanged.
     */
    public int superChainHp;
    public boolean revealed;

    public float fallDelay = 0.0f;

    public boolean visible = false;
    public boolean fixedType = false;
    public boolean animating = false;
    public boolean touched = false;
    public SpecialType special = SpecialType.None;
    public boolean hasKey = false;
    public int bonusValue = 0;
    public BonusType bonus = BonusType.None;

    public boolean highlighted = false;

    public boolean isFruit = false;

    /**
     * Changed only by setType, setTypeDirect, swapWith and the forced colour in setValue.
     */
    private CellType type;

    /**
     * setType runs before fallPath exists; this works because setType never touches fallPath,
     * while reset does need it.
     */
    public Cell(CellType cellType) {
        setType(cellType);
        isNew = false;
        fallPath = new Matches();
    }

    /**
     * hits, superChainHp, hasKey, bonus, bonusValue, matched, fallDelay, links, origin, tag,
     * visible, fixedType, animating and highlighted keep their values.
     */
    public void reset() {
        // setType does not clear touched, fallPath, triggerPending or isNew, so they are reset here.
        setType(CellType.sqEmpty);
        touched = false;
        specialKind = 1;
        chainHp = 0;
        iceHp = 0;
        blockerHp = 0;
        blocked = false;
        isFruit = false;
        special = SpecialType.None;
        fallPath.clear();
        marked = false;
        clearPending = false;
        triggerPending = false;
        isNew = false;
    }

    public CellType getType() {
        return type;
    }

    public void setType(CellType cellType) {
        // Flags are cleared first, so the switch below sets only what the new type needs; hits,
        // touched and fallPath keep their values.
        type = cellType;
        chainHp = 0;
        iceHp = 0;
        blockerHp = 0;
        special = SpecialType.None;
        blocked = false;
        isFruit = false;
        powered = false;
        specialKind = 1;
        marked = false;
        clearPending = false;

        // Example: setType(blocker3) stores type blocker with blockerHp 3 and blocked true, so
        // isType(blocker) holds for every blocker strength.
        switch (cellType) {
            case Bomb:
                // MathUtils.random(1, 5) is inclusive, so the base is Type1 to Type5, never Type6;
                // specialKind 4 is then the only mark of the bomb.
                type = typeFromCode(MathUtils.random(1, 5));
                specialKind = 4;
                break;
            case ThunderH:
                type = typeFromCode(MathUtils.random(1, 5));
                // specialKind 2 marks a horizontal thunder, 3 a vertical one.
                specialKind = 2;
                break;
            case ThunderV:
                type = typeFromCode(MathUtils.random(1, 5));
                specialKind = 3;
                break;
            case Fruit1:
                type = CellType.Type1;
                blocked = true;
                isFruit = true;
                break;
            case Fruit2:
                type = CellType.Type2;
                isFruit = true;
                blocked = true;
                break;
            case Fruit3:
                type = CellType.Type3;
                isFruit = true;
                blocked = true;
                break;
            case blocker:
                blocked = true;
                blockerHp = 1;
                break;
            // Unlike blocker2 to blocker4, blockerSpecial keeps its own type, so isType(blocker)
            // is false for it.
            case blockerSpecial:
                blocked = true;
                blockerHp = 1;
                break;
            case blocker2:
                type = CellType.blocker;
                blocked = true;
                blockerHp = 2;
                break;
            case blocker3:
                type = CellType.blocker;
                blocked = true;
                blockerHp = 3;
                break;
            case blocker4:
                type = CellType.blocker;
                blocked = true;
                blockerHp = 4;
                break;
            // A plain Hole is blocked, so isHole returns false for it; HoleThrough below is stored
            // as an unblocked Hole, for which isHole returns true.
            case Hole:
                blocked = true;
                break;
            case HoleThrough:
                type = CellType.Hole;
                break;
            case monster:
                blocked = true;
                hits = 2;
                break;
            default:
                break;
        }
    }

    /**
     * Compares stored types, so a Bomb or thunder cell matches plain cells of the colour rolled
     * for it, and a blocker3 cell matches a blocker cell.
     */
    public boolean sameType(Cell other) {
        return other.type == type;
    }

    public boolean isType(CellType cellType) {
        return cellType == type;
    }

    /**
     * visible, fixedType, animating and highlighted also stay with their own cell.
     */
    public void swapWith(Cell other) {
        // Type is swapped directly, not through setType, so nothing is re-rolled. clearPending,
        // powered, marked, isNew, superChainHp, hasKey, bonus, bonusValue, links, origin and tag
        // stay with their own cell.
        CellType tmp = type;
        type = other.type;
        other.type = tmp;

        int tmpSpecialKind = specialKind;
        specialKind = other.specialKind;
        other.specialKind = tmpSpecialKind;

        int tmpHits = hits;
        hits = other.hits;
        other.hits = tmpHits;

        int tmpChainHp = chainHp;
        chainHp = other.chainHp;
        other.chainHp = tmpChainHp;

        int tmpBlockerHp = blockerHp;
        blockerHp = other.blockerHp;
        other.blockerHp = tmpBlockerHp;

        int tmpIceHp = iceHp;
        iceHp = other.iceHp;
        other.iceHp = tmpIceHp;

        SpecialType tmpSpecial = special;
        special = other.special;
        other.special = tmpSpecial;

        // The Matches objects themselves change owner, so a fall path built for one cell moves
        // with its content.
        Matches tmpFallPath = fallPath;
        fallPath = other.fallPath;
        other.fallPath = tmpFallPath;

        boolean tmpMatched = matched;
        matched = other.matched;
        other.matched = tmpMatched;

        float tmpFallDelay = fallDelay;
        fallDelay = other.fallDelay;
        other.fallDelay = tmpFallDelay;

        boolean tmpBlocked = blocked;
        blocked = other.blocked;
        other.blocked = tmpBlocked;

        boolean tmpTriggerPending = triggerPending;
        triggerPending = other.triggerPending;
        other.triggerPending = tmpTriggerPending;

        boolean tmpFruit = isFruit;
        isFruit = other.isFruit;
        other.isFruit = tmpFruit;

        boolean tmpTouched = touched;
        touched = other.touched;
        other.touched = tmpTouched;
    }

    /**
     * Any code outside 1 to 25 gives sqEmpty, as does 8. Codes 9 to 11, 14 to 16, 19 to 21 and 24
     * return types that setType rewrites into other stored types.
     */
    public static CellType typeFromCode(int code) {
        switch (code) {
            case 1:
                return CellType.Type1;
            case 2:
                return CellType.Type2;
            case 3:
                return CellType.Type3;
            case 4:
                return CellType.Type4;
            case 5:
                return CellType.Type5;
            case 6:
                return CellType.Type6;
            case 7:
                return CellType.Hole;
            case 8:
                return CellType.sqEmpty;
            case 9:
                return CellType.ThunderH;
            case 10:
                return CellType.ThunderV;
            case 11:
                return CellType.Bomb;
            case 12:
                return CellType.icon_special;
            case 13:
                return CellType.blocker;
            case 14:
                return CellType.blocker2;
            case 15:
                return CellType.blocker3;
            case 16:
                return CellType.blocker4;
            case 17:
                return CellType.monster;
            case 18:
                return CellType.Power;
            case 19:
                return CellType.Fruit1;
            case 20:
                return CellType.Fruit2;
            case 21:
                return CellType.Fruit3;
            case 22:
                return CellType.blockerSpecial;
            case 23:
                return CellType.Bullet;
            case 24:
                return CellType.HoleThrough;
            case 25:
                return CellType.Golden;
            default:
                return CellType.sqEmpty;
        }
    }

    /**
     * A zero or negative amount leaves bonus and bonusValue untouched; otherwise any mission type
     * other than CellType, FindKey and Stretch gives X2.
     */
    public void setBonus(int amount, Level.MissionType missionType) {
        if (amount > 0) {
            if (missionType == Level.MissionType.CellType) {
                bonus = BonusType.Normal;
            } else if (missionType == Level.MissionType.FindKey) {
                bonus = BonusType.FindKey;
            } else if (missionType == Level.MissionType.Stretch) {
                bonus = BonusType.Stretch;
            } else {
                bonus = BonusType.X2;
            }
            bonusValue = amount;
        }
    }

    public void setChainHp(int hp) {
        // Values 1 to 4 set the chain and block the cell; any other value changes nothing.
        switch (hp) {
            case 1:
                blocked = true;
                chainHp = 1;
                break;
            case 2:
                blocked = true;
                chainHp = 2;
                break;
            case 3:
                blocked = true;
                chainHp = 3;
                break;
            case 4:
                blocked = true;
                chainHp = 4;
                break;
        }
    }

    public void setIceHp(int hp) {
        // Follows the same rule as setChainHp.
        switch (hp) {
            case 1:
                blocked = true;
                iceHp = 1;
                break;
            case 2:
                blocked = true;
                iceHp = 2;
                break;
            case 3:
                blocked = true;
                iceHp = 3;
                break;
            case 4:
                blocked = true;
                iceHp = 4;
                break;
        }
    }

    // 98 marks a key cell; other positive values block the cell and force a plain fruit type
    public void setValue(int val) {
        // Zero and negative values change nothing.
        if (val <= 0) {
            return;
        }
        // 98 only sets hasKey; it neither blocks the cell nor sets superChainHp.
        if (val == 98) {
            hasKey = true;
            return;
        }
        blocked = true;
        superChainHp = val;
        // The type is written directly, not through setType, so no other flag is cleared.
        // MathUtils.random(1, 4) is inclusive, giving Type1 to Type4. Example: setValue(3) on a
        // Hole cell gives blocked true, superChainHp 3 and a colour from Type1 to Type4.
        if (!isMatchable(type) || type.equals(CellType.icon_special)) {
            type = typeFromCode(MathUtils.random(1, 4));
        }
    }

    /**
     * Partial inverse of typeFromCode: every other type gives 0, which typeFromCode turns into
     * sqEmpty, so codeOf(blocker) does not round-trip.
     */
    public static int codeOf(CellType cellType) {
        switch (cellType) {
            case Type1:
                return 1;
            case Type2:
                return 2;
            case Type3:
                return 3;
            case Type4:
                return 4;
            case Type5:
                return 5;
            case Type6:
                return 6;
            case Hole:
                return 7;
            case Power:
                return 18;
            case monster:
                return 17;
            default:
                return 0;
        }
    }

    public boolean isEmpty() {
        return type == CellType.sqEmpty;
    }

    public static boolean isMatchable(CellType cellType) {
        return matchableTypes.contains(cellType);
    }

    public boolean isPower() {
        return type == CellType.Power;
    }

    public boolean isMonster() {
        return type == CellType.monster;
    }

    /**
     * Differs from isClearable only for fruit: a Fruit1 cell is stored as Type1 and blocked, so
     * isClearable is false but isRemovable is true.
     */
    public boolean isRemovable() {
        return (type != CellType.sqEmpty && type != CellType.Hole && !blocked) || isFruit;
    }

    public boolean isClearable() {
        return type != CellType.sqEmpty && type != CellType.Hole && !blocked;
    }

    public boolean isHole() {
        return type == CellType.Hole && !blocked;
    }

    /**
     * Skips setType, so hit points, blocked, special and specialKind keep their old values and
     * Bomb or thunder types are stored as given.
     */
    public void setTypeDirect(CellType cellType) {
        type = cellType;
    }

    /**
     * True only for codes 7 and 24.
     */
    public static boolean isHoleCode(int code) {
        CellType cellType = typeFromCode(code);
        return cellType == CellType.Hole || cellType == CellType.HoleThrough;
    }

    /**
     * Assigned by setBonus; stays None until a positive amount is given.
     */
    public enum BonusType {
        None,
        Normal,
        FindKey,
        Stretch,
        X2
    }
}
