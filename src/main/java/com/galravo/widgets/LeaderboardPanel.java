/*
 * A 640-wide panel that shows score entries side by side in a scrollable table, one column per
 * user holding a name, an avatar and a score. buildPanel creates the table. For a user not signed
 * in to Facebook, it also fills the table with a single guest entry from stored preferences and,
 * optionally, adds a connect button. Entries from either source go through onTriples, which is
 * also the callback that requestScores hands to the game, so fetched rankings replace the table's
 * contents.
 */
package com.galravo.widgets;

import com.galravo.core.TextureAtlases;
import com.galravo.fruitcartoon.FruitCartoonGame;
import com.galravo.level.GameListener;
import com.galravo.level.SettingsStore;
import com.galravo.manager.FontManager;
import com.galravo.manager.ScreenManager;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.List;

/**
 * A table of score rows that onTriples clears and rebuilds, whether the data comes from local
 * storage or from requestScores.
 */
public class LeaderboardPanel extends Group implements GameListener.TriplesCallback {

  private Table scoreTable;

  private SyncMode btnConnect;
  private int mId;
  /**
   * Score scope used for the preferences lookup and the ranking request; forced to 1 when the mode
   * id is not valid.
   */
  private int mScope;

  public LeaderboardPanel(int modeId, int scoreScope) {

    super();
    mId = modeId;
    mScope = scoreScope;

    if (!SettingsStore.isValidMode(mId)) // invalid modes fall back to scope 1
      mScope = 1;

  }

  /**
   * Must run before onTriples or requestScores, because it creates scoreTable. Signed-in users get
   * an empty table here until rows arrive through onTriples.
   */
  public void buildPanel(boolean isConnected, final GameListener.ActionCallback actionCallback) {

    RegionActor background = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("fb_panel_bg"));
    // Centred in the fixed 640 width; the panel then takes that width and the background's height.
    background.setPosition((640 - background.getWidth()) / 2, 0);
    addActor(background);
    setSize(640, background.getHeight());

    RegionActor bestScoreTitle = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("fb_bestscore"));
    // Centred 8 units right of the middle, with its vertical centre 42 units below the panel's
    // top.
    bestScoreTitle.setPosition((getWidth() - bestScoreTitle.getWidth()) / 2 + 8, getHeight() - bestScoreTitle.getHeight() / 2 - 42);
    addActor(bestScoreTitle);

    scoreTable = new Table();

    scoreTable.pad(0);
    scoreTable.padLeft(10);
    scoreTable.left();

    ScrollPane scroll = new ScrollPane(scoreTable);
    // Entries wider than the 380 by 116 view scroll inside it.
    scroll.setSize(380, 116);
    scroll.setPosition(131, 28);
    addActor(scroll);

    String userName = "Guest";
    // Stays null unless the user is a guest and isConnected is true, so loadScores does nothing in
    // every other case.
    btnConnect = null;
    if (!ScreenManager.getInstance().getGame().isFacebookLoggedIn()) { // user is NOT logged in

      List<String> users = new ArrayList<String>();
      users.add(userName);

      List<Integer> scores = new ArrayList<Integer>();
      scores.add(FruitCartoonGame.preferences.getScore(mId, mScope));

      // the guest list also serves as the list of full names
      onTriples(users, scores, users);

      if (isConnected) {

        Group group = new Group();
        btnConnect = new SyncMode(TextureAtlases.dialogScreenAtlas.findRegion("fb_connect"), null, new GameListener.DoneCallback() {

          @Override
          public void onDone() {

            if (actionCallback != null) {
              actionCallback.onAction();

              // Rankings are requested only when an actionCallback was given; the reply comes back
              // through onTriples.
              requestScores();
            }

          }
        });

        group.addActor(btnConnect);
        btnConnect.setPosition(-5, -50);
        scoreTable.add(group).expand().padLeft(0);

      }
    }

  }

  @Override
  public void onTriples(List<String> userNames, List<Integer> scores, List<String> fullNames) {

    // Every call rebuilds the table from scratch, which also removes a connect button added
    // earlier by buildPanel.
    scoreTable.clearChildren(); // clear scores

    String userName = FruitCartoonGame.preferences.getString("UserName");
    // An empty result becomes one entry for the stored user, appended to the caller's own lists,
    // so the table never ends up empty.
    if (userNames.size() == 0) { // single guest score as default

      userNames.add(userName);
      scores.add(FruitCartoonGame.preferences.getScore(mId, mScope));
      fullNames.add(FruitCartoonGame.preferences.getString("FullName"));

    }

    for (int i = 0; i < userNames.size(); i++) {

      if (userNames.get(i).equals(userName)) {
      }

      String full = fullNames.get(i);

      Group group = new Group();
      group.setPosition(5, 0);
      group.setSize(83, 115);

      TypewriterLabel score = new TypewriterLabel("" + scores.get(i), FontManager.getInstance().getFont("win_score"));
      score.setOrigin(Align.bottom);
      // 0.4 caps the font scale after fitting, so a score is drawn at no more than 0.4 of the
      // font's size.
      score.shrinkToWidth(0.4f);
      score.setPosition(0, -9);
      score.setWidth(group.getWidth());
      score.setAlignment(Align.center);
      group.addActor(score);

      // Each new avatar starts its own picture lookup when constructed, so every rebuild repeats
      // those lookups, served from the local file once one exists.
      FacebookAvatar avatar = new FacebookAvatar(userNames.get(i), TextureAtlases.dialogScreenAtlas.findRegion("fb_user"), 55 , 55);
      // Centred in the 83-wide column: (83 - 55) / 2 puts it at x 14.
      avatar.setPosition((group.getWidth() - avatar.getWidth()) / 2, 31);
      group.addActor(avatar);

      RegionActor framePic = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("fb_frame"));
      framePic.setPosition(avatar.getX() - 3, avatar.getY() - 4);
      group.addActor(framePic);

      // Names of 12 or more characters become their first 10 characters plus "...", so a
      // 15-character name shows as 13 characters; an 11-character name is kept whole.
      if (full.length() >= 12)
        full = full.substring(0, 10) + "...";

      TypewriterLabel facebookName = new TypewriterLabel(full, FontManager.getInstance().getFont("fntMission"));
      facebookName.setPosition(0, avatar.getY() + avatar.getHeight() - 12);
      facebookName.setOrigin(Align.bottom);
      facebookName.shrinkToWidth(0.32f);
      facebookName.setWidth(group.getWidth());
      facebookName.setAlignment(Align.center);
      group.addActor(facebookName);

      // No row() call comes between adds, so all users sit side by side in one row, each 83 wide
      // with 5 units of padding on each side.
      scoreTable.add(group).width(group.getWidth()).padLeft(5).padRight(5);

    }

  }

  public void requestScores() {

    ScreenManager.getInstance().getGame().getFacebookRankers(mId, mScope, this);

  }

  public void loadScores(GameListener.ActionCallback callback) {

    if (btnConnect != null) {

      btnConnect.setCallback(mId, callback);

    }

  }

}
