/*
 * Drives the level map through the app's own screens and input. Each test seeds progress keys into
 * FruitCartoonGame.preferences, switches to the LEVEL screen, then taps, drags or presses back as
 * a player would, and checks the popups, coins and stored keys that result. The helpers all read
 * the live scene graph. level(n) finds a button by its number, and avatarAt compares avatar
 * positions with four fixed offsets around that button. region reads a private region field by
 * reflection, so that shown and button can compare drawn pictures with atlas regions by identity.
 * Tests call launchHome first, then played, then showMap, so the map is built from the seeded
 * keys.
 */
package com.galravo.intro;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.facebook.GraphRequest;
import com.galravo.AppTest;
import com.galravo.core.TextureAtlases;
import com.galravo.dialog.MissionDialog;
import com.galravo.dialog.MissionDialog3;
import com.galravo.dialog.MissionPopup;
import com.galravo.dialog.MissionScreen;
import com.galravo.dialog.PopupLayer;
import com.galravo.fruitcartoon.FruitCartoonGame;
import com.galravo.level.SettingsStore;
import com.galravo.manager.LocalizedStrings;
import com.galravo.manager.ScreenManager;
import com.galravo.screens.GameScreen;
import com.galravo.screens.HelpScreen;
import com.galravo.screens.MenuScreen;
import com.galravo.widgets.BoosterButton;
import com.galravo.widgets.CoinCounter;
import com.galravo.widgets.FacebookAvatar;
import com.galravo.widgets.LevelButton;
import com.galravo.widgets.RegionActor;
import com.galravo.widgets.ShopHeader;
import com.galravo.widgets.SyncMode;
import com.galravo.widgets.TypewriterLabel;
import com.shephertz.app42.paas.sdk.android.storage.StorageService;
import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The level map and the pre-level mission screen, from the home screen on. */
public class LevelMapJobsTest extends AppTest {
    /**
     * The same store as FruitCartoonGame.preferences, kept so that later reads such as getCoins
     * and getInt see what the game itself wrote.
     */
    private SettingsStore prefs;

    /** Levels 1..played of a mode played and unlocked, the welcome seen, the mode chosen as home's buttons do. */
    private void played(int mode, int played) {
        prefs = FruitCartoonGame.preferences;
        // For example, played(1, 3) writes "1_Active1" to "1_Active3" and sets "1_MaxLevelPlayed"
        // to 3; with played 0 the loop writes no level at all.
        for (int level = 1; level <= played; level++) prefs.putBoolean(mode + "_Active" + level, true);
        prefs.putInt(mode + "_MaxLevelPlayed", played);
        // Marking the welcome as seen keeps the first map visit from opening the welcome dialog
        // over the buttons under test.
        prefs.putBoolean("ShowWelcome", true);
        prefs.putInt("CurrentMode", mode);
        // Saved before any screen change; every test saves after writing keys and before the map
        // is built from them.
        prefs.save();
    }

    private void showMap() {
        ScreenManager.getInstance().setScreen(ScreenManager.ScreenType.LEVEL);
        // Waits for both conditions because the stage may already be the map before its buttons
        // exist; run(1) then gives the map a further second before positions and popups are read.
        runUntil("map", () -> stage() instanceof LevelMapScreen && !all(LevelButton.class).isEmpty());
        run(1);
    }

    private LevelButton level(int n) {
        // A linear search over every button on the stage; a number no button carries, such as 301
        // on the 300-button story map, fails the test with an AssertionError.
        for (LevelButton b : all(LevelButton.class)) if (b.getLevel() == n) return b;
        throw new AssertionError("no level " + n);
    }

    /** A shown avatar in one of the four places LevelMapScreen.onPairs puts them around a level's button. */
    private boolean avatarAt(int n) {
        // The comparison uses the button's local x and y with exact float equality, so an avatar
        // counts only at exactly one offset. For example, a button at (100, 200) is matched by an
        // avatar at (34, 203), (121, 272), (205, 203) or (118, 140).
        float x = level(n).getX(), y = level(n).getY();
        for (FacebookAvatar avatar : all(FacebookAvatar.class))
            for (float[] place : new float[][] {{-66, 3}, {21, 72}, {105, 3}, {18, -60}})
                if (avatar.getX() == x + place[0] && avatar.getY() == y + place[1]) return true;
        return false;
    }

    private BoosterButton button(TextureAtlas atlas, String region) {
        // Identifies a booster button by the picture of its first child: the region read by
        // reflection must be the very object the atlas returns for that name.
        for (BoosterButton b : all(BoosterButton.class))
            if (region(b.getChildren().first()) == atlas.findRegion(region)) return b;
        throw new AssertionError("no button " + region);
    }

    private static TextureRegion region(Actor actor) {
        try {
            // getDeclaredField does not see inherited fields, so for a RegionActor or any subclass
            // the field is looked up on RegionActor itself; any other actor is asked for a field
            // named region on its own class.
            Field field = (actor instanceof RegionActor ? RegionActor.class : actor.getClass()).getDeclaredField("region");
            field.setAccessible(true);
            return (TextureRegion) field.get(actor);
        } catch (ReflectiveOperationException e) {
            // An actor with no such field gives null instead of failing the test.
            return null;
        }
    }

    /**
     * Counts direct children only, for example the three active stars drawn on level 1's button;
     * deeper descendants are not visited.
     */
    private int shown(Group group, TextureAtlas atlas, String region) {
        int count = 0;
        for (Actor child : group.getChildren()) if (region(child) == atlas.findRegion(region)) count++;
        return count;
    }

    private List<String> popups() {
        List<String> names = new ArrayList<>();
        // Only simple class names are kept, so assertions compare lists such as ["MailDialog"], in
        // the order all() returns the popups.
        for (PopupLayer popup : all(PopupLayer.class)) names.add(popup.getClass().getSimpleName());
        return names;
    }

    private List<String> texts(Group group) {
        List<String> found = new ArrayList<>();
        // Unlike shown, this searches the whole stage and keeps any label under the group at any
        // depth.
        for (TypewriterLabel label : all(TypewriterLabel.class))
            if (label.isDescendantOf(group)) found.add(label.getText().toString());
        return found;
    }

    @Test
    public void storyMapWelcomesOnceShowsLevelsStarsLocksAvatarScrollsAndBackGoesHome() {
        launchHome();
        prefs = FruitCartoonGame.preferences;
        // Level 1 gets three stars and level 2 one star, and level 2 is unlocked; level 3 stays
        // locked, which is why it shows the deactive circle below.
        prefs.putInt("1_Star1", 3);
        prefs.putInt("1_Star2", 1);
        prefs.putBoolean("1_Active2", true);
        prefs.save();
        tap(labelled("story"));
        runUntil("map", () -> stage() instanceof LevelMapScreen && !all(LevelButton.class).isEmpty());
        // The story map holds 300 level buttons.
        assertEquals(300, all(LevelButton.class).size());
        assertEquals(3, shown(level(1), TextureAtlases.dialogScreenAtlas, "win_star_active"));
        assertEquals(1, shown(level(2), TextureAtlases.dialogScreenAtlas, "win_star_active"));
        assertEquals(1, shown(level(3), TextureAtlases.mapAtlas, "circle_deactive"));
        // Read before the welcome's ok, so the 20 coins it pays can be measured.
        int coins = prefs.getCoins();
        assertTrue(texts(find(MissionDialog3.class)).contains(LocalizedStrings.getInstance().get("welcome")));
        tap(labelled("ok"));
        assertEquals(coins + 20, prefs.getCoins());
        assertTrue(popups().isEmpty());

        // Back from the map lands on HelpScreen, the home screen throughout these tests.
        back();
        assertTrue(screen() instanceof HelpScreen);
        // With levels 1 to 21 unlocked and 21 as the highest played, the avatar stands by level 21
        // and level 22 is the first locked button.
        for (int level = 1; level <= 21; level++) prefs.putBoolean("1_Active" + level, true);
        prefs.putInt("1_MaxLevelPlayed", 21);
        prefs.save();
        showMap();
        assertTrue("the welcome shows once", popups().isEmpty());
        assertEquals(coins + 20, prefs.getCoins());
        assertTrue(avatarAt(21));
        // Level 22 lying more than 100 units inside both the top and bottom of the stage shows
        // that the map opened scrolled to the player's place.
        float y = level(22).localToStageCoordinates(new Vector2()).y;
        assertTrue(y > 100 && y < stage().getHeight() - 100);
        tap(level(22));
        assertTrue("a locked level opens nothing", popups().isEmpty());

        ScrollPane map = find(ScrollPane.class);
        float before = map.getScrollY();
        // Ten steps of 30 pixels move the finger from screen y 600 to 900; screen y grows
        // downward, so this is a drag down, and the short runs between steps let the ScrollPane
        // see the movement over time.
        Gdx.input.getInputProcessor().touchDown(360, 600, 0, Input.Buttons.LEFT);
        for (int i = 1; i <= 10; i++) {
            Gdx.input.getInputProcessor().touchDragged(360, 600 + i * 30, 0);
            run(0.02f);
        }
        Gdx.input.getInputProcessor().touchUp(360, 900, 0, Input.Buttons.LEFT);
        run(1);
        assertTrue("dragging down brings the higher levels in", map.getScrollY() < before - 100);
    }

    @Test
    public void giftBoxAndMapButtonsOpenWhatTheirCodeOpens() {
        launchHome();
        played(1, 21);
        showMap();
        // The gift box is found by its picture in the map atlas, since it carries no label.
        tap(button(TextureAtlases.mapAtlas, "gift"));
        MissionPopup gift = find(MissionPopup.class);
        // levels/gift_info.xml: level 20 gives "2:thunder#1:bomb"
        assertTrue(texts(gift).containsAll(List.of("2", "1")));
        // Child 1 of the gift popup is the group that holds the reward pictures: one thunder and
        // one bomb.
        assertEquals(1, shown((Group) gift.getChildren().get(1), TextureAtlases.dialogScreenAtlas, "thunder"));
        assertEquals(1, shown((Group) gift.getChildren().get(1), TextureAtlases.dialogScreenAtlas, "bomb"));
        // No back is sent for the gift popup; the five seconds let it close by itself, because the
        // next check expects PreGameDialog to be the only popup.
        run(5);

        tap(button(TextureAtlases.dialogScreenAtlas, "moregames"));
        // Each button below opens exactly one popup, and back closes it, so every check starts
        // again from no popup.
        assertEquals(List.of("PreGameDialog"), popups());
        back();
        tap(button(TextureAtlases.homeScreenAtlas, "btn_mail"));
        assertEquals(List.of("MailDialog"), popups());
        back();
        tap(find(CoinCounter.class));
        assertEquals(List.of("CoinShopDialog"), popups());
        back();
        tap(find(ShopHeader.class));
        assertEquals(List.of("ShopPopup"), popups());
        back();
        tap(button(TextureAtlases.homeScreenAtlas, "btn_sale"));
        assertEquals(List.of("SaleDialog"), popups());
        back();
        int coins = prefs.getCoins();
        tap(button(TextureAtlases.homeScreenAtlas, "btn_invite"));
        assertEquals("the invite sent pays", coins + 5, prefs.getCoins());
        // Sending the invite pays 5 coins and stores a positive "Invite_Friend" time.
        assertTrue(prefs.getLong("Invite_Friend", 0) > 0);
        assertTrue(texts(find(MissionDialog3.class)).contains(LocalizedStrings.getInstance().get("invite_result")));
        tap(labelled("btn_claim"));
        // The counter's label follows the stored coins after the claim, so the test polls until it
        // shows coins + 5.
        runUntil("the counter follows", () -> texts(find(CoinCounter.class)).contains(String.valueOf(coins + 5)));
        tap(button(TextureAtlases.dialogScreenAtlas, "btn_home"));
        assertTrue(screen() instanceof HelpScreen);
    }

    @Test
    public void levelShowsItsGoalsClosesBackToTheMapAndPlayStartsTheStoryLevel() {
        launchHome();
        played(1, 21);
        showMap();
        // The tap opens the mission screen for level 21, and the run gives it a second to appear.
        tap(level(21));
        run(1);
        MissionScreen mission = find(MissionScreen.class);
        // levels/1_Level21.xml: collect 20 of Type1
        assertTrue(texts(mission).get(0).endsWith(" 21"));
        assertTrue(texts(mission).contains("20"));
        // Child 1 of the mission screen holds the goal picture, one Type1 icon.
        assertEquals(1, shown((Group) mission.getChildren().get(1), TextureAtlases.mainIconAtlas, "Type1"));
        tap(button(TextureAtlases.dialogScreenAtlas, "btn_close"));
        assertTrue(popups().isEmpty());
        assertTrue(stage() instanceof LevelMapScreen);

        // Opened again, and given two seconds before Play is tapped.
        tap(level(21));
        run(2);
        tap(labelled("play"));
        run(1);
        // Play stores the level under "1_CurrentLevel" and, for mode 1, switches to GameScreen.
        assertEquals(21, prefs.getInt("1_CurrentLevel", 0));
        assertTrue(screen() instanceof GameScreen);
    }

    @Test
    public void nextLevelClaimsTheBonusOnceMovesTheAvatarAndStartsTheCampaignLevel() {
        launchHome();
        // UiEffects.isBonusLevel: level 32 is the bonus before 37; the win of 32 set IsNextLevel
        played(2, 33);
        prefs.putBoolean("IsNextLevel", true);
        prefs.save();
        showMap();
        // Mode 2's map holds 100 buttons.
        assertEquals(100, all(LevelButton.class).size());
        // With IsNextLevel set, the avatar first stands one level behind the highest played (32 of
        // 33) and moves on once the pending popup is handled.
        assertTrue(avatarAt(32) && !avatarAt(33));
        int coins = prefs.getCoins();
        tap(labelled("btn_claim"));
        assertEquals(coins + 5, prefs.getCoins());
        // The claim is stored as "32$Claim" under MailListClaimGift, and "2_BonusRange0" marks the
        // bonus as taken, so it is not offered on the next visit.
        assertEquals("32$Claim", prefs.getString("MailListClaimGift", ""));
        assertTrue(prefs.getBoolean("2_BonusRange0"));
        runUntil("mission of the next level", () -> !all(MissionScreen.class).isEmpty());
        assertTrue(texts(find(MissionScreen.class)).get(0).endsWith(" 33"));
        assertTrue(avatarAt(33) && !avatarAt(32));
        run(1);
        tap(labelled("play"));
        run(1);
        // For mode 2, Play stores "2_CurrentLevel" and leads to MenuScreen rather than GameScreen.
        assertEquals(33, prefs.getInt("2_CurrentLevel", 0));
        assertTrue(screen() instanceof MenuScreen);

        // A second visit opens no popup and pays nothing more, which shows the claim was recorded.
        showMap();
        assertTrue("the bonus is claimed once", popups().isEmpty());
        assertEquals(coins + 5, prefs.getCoins());
    }

    @Test
    public void aFriendWhoPlaysShowsAtTheFriendsLevelOnceThePlayerConnectsFacebook() throws Exception {
        // friend_7's game saved its story level 5; Facebook names friend_7 among the player's friends
        new StorageService().saveOrUpdateDocumentByKeyValue("ATeamDroid", "FruitCartoon", "Name1", "friend_7",
                new JSONObject("{\"Name1\": \"friend_7\", \"Level\": 5}"));
        GraphRequest.FRIENDS.add("friend_7");
        launchHome();
        played(1, 1);
        showMap();
        tap(button(TextureAtlases.homeScreenAtlas, "btn_mail"));
        // The sync control inside the mail dialog connects the player; the test then polls until
        // an avatar stands by level 5, the friend's stored level.
        tap(find(SyncMode.class));
        runUntil("the friend at level 5", () -> avatarAt(5));

        relaunchHome();   // still signed in: the map shows the friend from its start
        showMap();
        runUntil("the friend at level 5 again", () -> avatarAt(5));
    }

    @Test
    public void ratePromptAfterAWinPaysOpensTheStoreClosesAndMovesTheAvatarOn() {
        launchHome();
        played(1, 21);
        // With IsNextLevel pending and a date_firstlaunch of 1, showing the map opens the rate
        // prompt before the next level's mission.
        prefs.putBoolean("IsNextLevel", true);
        prefs.putLong("date_firstlaunch", 1);
        prefs.save();
        showMap();
        assertTrue(texts(find(MissionDialog.class)).contains(LocalizedStrings.getInstance().get("text_map_rate")));
        int coins = prefs.getCoins();
        tap(labelled("btn_rate_game"));  // the prompt's "Rate"
        // Rating pays 10 coins and starts an activity whose data is the store page checked below.
        assertEquals(coins + 10, prefs.getCoins());
        assertEquals("market://details?id=com.galravo.fruitcartoon",
                String.valueOf(shadowOf(activity).getNextStartedActivity().getData()));
        runUntil("mission of the next level", () -> !all(MissionScreen.class).isEmpty());
        assertEquals(List.of("MissionScreen"), popups());
        // After the prompt only the mission screen remains, and the avatar has moved from 20 to
        // 21, the highest level played.
        assertTrue(avatarAt(21) && !avatarAt(20));
    }
}
