/*
 * Exercises the map's mailbox and the Facebook-linked cloud sync. Results are read from the game's
 * settings and from the static collections of the App42 storage and scoreboard classes. openMap
 * enters the story map, badge() reads the unread count off the mail button, and docs() and
 * lastLevel() inspect stored documents under the COLLECTIONS lock. The sync test depends on its
 * order: connect, save a win, log out, then relaunch and reconnect, so the final merge can only
 * come from what the server kept.
 */
package com.galravo.fruitcartoon;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.facebook.AccessToken;
import com.galravo.AppTest;
import com.galravo.level.SettingsStore;
import com.galravo.manager.LocalizedStrings;
import com.galravo.util.AsyncApp42ServiceApi;
import com.galravo.widgets.BoosterButton;
import com.galravo.widgets.RewardPanel;
import com.galravo.widgets.SyncMode;
import com.shephertz.app42.paas.sdk.android.game.ScoreBoardService;
import com.shephertz.app42.paas.sdk.android.storage.StorageService;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.*;

/** Facebook logout, the mailbox, and the cloud sync of scores and levels through App42. */
public class SyncJobsTest extends AppTest {
    @After
    public void signOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private SettingsStore prefs() {
        return FruitCartoonGame.preferences;
    }

    private void openMap() {
        prefs().putBoolean("ShowWelcome", true);
        prefs().save();
        tap(labelled("story"));
        run(2);
    }

    /** The count the map's mail button shows. */
    private String badge() {
        // Only labels inside the mail button count; with none found the badge reads "0".
        for (Label label : all(Label.class))
            if (label.isDescendantOf(button("btn_mail"))) return label.getText().toString();
        return "0";
    }

    @Test
    public void mailboxShowsTheConnectMailOnceThenTheInviteMail() {
        launchHome();
        openMap();
        int unread = Integer.parseInt(badge());
        // On a first map visit at least the connect mail is unread.
        assertTrue(unread >= 1);
        tap(button("btn_mail"));
        // labelled() acts as the assertion that the connect mail is shown.
        labelled("text_connnect_fb");
        assertTrue(prefs().getBoolean("Is_Mail_FB_Connect"));
        tap(button("btn_close"));
        run(1);
        // every mail shown is read; the sale is rolled once per map
        assertEquals("0", badge());

        tap(button("btn_mail"));
        tap(find(SyncMode.class));
        runUntil("connected", () -> prefs().getCoins() == 20);
        tap(button("btn_close"));
        run(1);
        // Once connected, the invite mail becomes the only unread one.
        assertEquals("1", badge());
        tap(button("btn_mail"));
        labelled("mail_invite_friend");
        assertTrue(prefs().getBoolean("Is_Mail_Invite_Friend"));
        List<BoosterButton> invites = drawnFrom("btn_invite");  // the map's own, then the mail's
        tap(invites.get(invites.size() - 1));
        // The mail's invite pays 5 on top of the 20 from connecting.
        assertEquals(25, prefs().getCoins());
        assertTrue(shows(LocalizedStrings.getInstance().get("invite_result")));
    }

    @Test
    public void mailTitlesBesideTheirIconOrBabyWrapInsideThePanel() {
        launchHome();
        openMap();
        // Set without a save, so the live settings make the gift mail appear beside the connect
        // mail.
        prefs().putBoolean("Is_Mail_Gift_Bonus", true);
        tap(button("btn_mail"));
        List<RewardPanel> panels = all(RewardPanel.class);
        assertTrue(panels.size() >= 2);  // the connect mail beside its icon, the gift mail beside a baby
        for (RewardPanel panel : panels)
            for (Actor child : panel.getChildren())
                if (child instanceof Label) assertTrue(child.getRight() <= panel.getWidth());
    }

    @Test
    public void syncMergesWhatAnotherRunSavedAndTheSecondTapLogsOut() {
        launchHome();
        openMap();
        tap(button("btn_mail"));
        tap(find(SyncMode.class));
        // connected: the sync has stored each mode's last level
        runUntil("synced", () -> docs() == 3);
        // a win of level 3 in mode 1 with 1500 saves the score and unlocks level 4 on the server
        game().saveLevelScore(1500, 3, true, 3, 1, null);
        // lastLevel(1) reads the mode-1 document. The board key names mode 1, level 3.
        runUntil("saved", () -> lastLevel(1) == 4 && ScoreBoardService.BOARDS.containsKey("FruitCartoon_1_3"));
        // Level 4 stays locked locally here, so its later unlock can only come from the merge.
        assertFalse(prefs().isActive(1, 4));

        // A second tap on the connected sync button logs out, clearing both the token and the
        // App42 user id.
        tap(find(SyncMode.class));
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals("", AsyncApp42ServiceApi.instance().fbUserID);

        relaunchHome();
        // the third launch's prompt offers the connect button
        tap(find(SyncMode.class));
        // After the relaunch, reconnecting pulls the server copy back: the 1500 score, and levels
        // 3 and 4 unlocked.
        runUntil("merged", () -> prefs().getScore(1, 3) == 1500);
        assertTrue(prefs().isActive(1, 3));
        assertTrue(prefs().isActive(1, 4));
    }

    private int docs() {
        synchronized (StorageService.COLLECTIONS) {
            // Sums the documents across all collections; it is 3 once every mode has stored its
            // document.
            return StorageService.COLLECTIONS.values().stream().mapToInt(List::size).sum();
        }
    }

    private int lastLevel(int mode) {
        synchronized (StorageService.COLLECTIONS) {
            for (List<JSONObject> collection : StorageService.COLLECTIONS.values())
                for (JSONObject doc : collection)
                    if (doc.has("Name" + mode)) return doc.optInt("Level");
        }
        return 0;
    }
}
