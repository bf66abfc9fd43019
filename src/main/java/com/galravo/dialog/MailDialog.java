/*
 * Builds a mailbox popup: a speech-bubble frame with a title plate, a close button and a
 * scrollable column of reward panels. The whole content is raised on stages taller than 960.
 * buildLayout lays out the frame and sizes the scroll content from unreadCount, then addItems
 * stacks panels from the top of that content downward. addItems reads and writes
 * FruitCartoonGame.preferences. It shows a Facebook-connect or an invite-friends mail depending on
 * login state, and adds gift-bonus and sale mails when their flags are set. It also records which
 * mails have been shown, so unreadCount drops only when a mail is shown for the first time.
 */
package com.galravo.dialog;

import com.galravo.widgets.RegionActor;
import com.galravo.widgets.SpeechBubble;
import com.galravo.widgets.TypewriterLabel;
import com.galravo.widgets.BoosterButton;
import com.galravo.widgets.RegionImage;
import com.galravo.widgets.RewardPanel;
import com.galravo.level.SettingsStore;
import com.galravo.level.GameListener;
import com.galravo.manager.FontManager;
import com.galravo.manager.LocalizedStrings;
import com.galravo.manager.ScreenManager;
import com.galravo.core.TextureAtlases;
import com.galravo.fruitcartoon.FruitCartoonGame;
import com.galravo.intro.GameData;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Align;

public class MailDialog extends PopupLayer {
	private float startY = 0;
	private float padding = 0;

	SettingsStore progress;

	Group mailList;
	private GameListener.ActionCallback onClose;
	/**
	 * Sets the height of the scroll content; addItems lowers it once for each mail type shown for
	 * the first time.
	 */
	private int unreadCount;

	/**
	 * A count of 0 is stored as 1. With the 500 minimum in buildLayout, both give the same content
	 * height: 0 and 200 each rise to 500.
	 */
	public MailDialog(GameListener.ActionCallback cb, int unreadCount) {
		this.onClose = cb;
		this.unreadCount = unreadCount;
		if (this.unreadCount == 0)
			this.unreadCount = 1;
	}

	@Override
	protected void buildLayout() {
		super.buildLayout();
		progress = new SettingsStore();

		SpeechBubble bubble = new SpeechBubble(TextureAtlases.dialogScreenAtlas.findRegion("bg_pr_game_top"), TextureAtlases.dialogScreenAtlas.findRegion("bg_pr_game_middle"),
				TextureAtlases.dialogScreenAtlas.findRegion("bg_pr_game_bottom"), 600, 800);
		bubble.setPosition((640f - bubble.getWidth()) / 2, 20f);
		contentGroup.addActor(bubble);

		RegionActor bgTitle = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("bg_title_mission"));
		bgTitle.setSize(359, 92);
		// The title plate is centred, and its middle sits 33 below the bubble's top edge, so it
		// overlaps that edge.
		bgTitle.setPosition((640f - bgTitle.getWidth()) / 2,
				bubble.getY() + bubble.getHeight() - bgTitle.getHeight() / 2 - 33);
		contentGroup.addActor(bgTitle);

		BitmapFont titleFont = FontManager.getInstance().getFont("dialog_title");
		TypewriterLabel headerText = new TypewriterLabel(LocalizedStrings.getInstance().get("dlg_title_mailbox"),
				titleFont);
		headerText.setWidth(bgTitle.getWidth() - 40);
		headerText.setPosition(bgTitle.getX() + 25, (bgTitle.getHeight() - headerText.getHeight()) / 2 + bgTitle.getY() + 5);
		headerText.setAlignment(Align.center);
		headerText.fitToBounds();
		contentGroup.addActor(headerText);

		BoosterButton buttonOut = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("btn_close"));
		// The close button sits 60 in from the bubble's top-right corner.
		buttonOut.setPosition(bubble.getX() + bubble.getWidth() - 60, bubble.getY() + bubble.getHeight() - 60);
		// The click does not close directly: close is wrapped in an action and handed to
		// runOnContent, which runs it on the content group.
		buttonOut.setClickAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				runOnContent(Actions.run(new Runnable() {
					@Override
					public void run() {
						close();
					}

				}));
			}
		}));
		contentGroup.addActor(buttonOut);

		mailList = new Group();
		// The second value is unreadCount * 200, raised to 500 when getHeight() comes out lower.
		// For example, 2 unread gives 400 and then 500, while 4 unread gives 800.
		mailList.setSize(bubble.getWidth() - 36, unreadCount * 200);
		if (mailList.getHeight() < 500)
			mailList.setHeight(500);
		mailList.setPosition(0, bubble.getY() + 45);

		ScrollPane scroll = new ScrollPane(mailList);
		// The viewport is 36 narrower than the bubble, the same width as mailList, so the content
		// fits across. 125 of the bubble's height is left for the title area and the bottom
		// margin.
		scroll.setSize(bubble.getWidth() - 36, bubble.getHeight() - 125);
		scroll.setPosition(bubble.getX() + 18, bubble.getY() + 25);
		contentGroup.addActor(scroll);
		// layout and updateVisualScroll settle the pane's sizes and scroll position at once,
		// before any frame is drawn.
		scroll.layout();
		scroll.updateVisualScroll();

		// Panels are stacked downward from mailList.getHeight(). Each sits 5 below the current
		// top, and the next top is 20 below that panel.
		addItems(mailList.getHeight());

		// The trees are added after the scroll pane, so they draw over the bottom of the list;
		// tree1 is shown at half size.
		RegionImage tree6 = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("tree6"));
		tree6.setPosition(bubble.getX() + bubble.getWidth() - 70, bubble.getY());
		contentGroup.addActor(tree6);
		RegionImage tree2 = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("tree2"));
		tree2.setPosition(bubble.getX() + 5, bubble.getY());
		contentGroup.addActor(tree2);
		RegionImage tree1 = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("tree1"));
		tree1.setSize(tree1.getWidth() * 0.5f, tree1.getHeight() * 0.5f);
		tree1.setPosition(bubble.getX() - 25, bubble.getY());
		contentGroup.addActor(tree1);
		// Shifts by three quarters of the amount getStage().getHeight() exceeds 960. For example, a
		// height of 1136 gives 100 + 132 = 232.
		contentGroup.setPosition(0, 100 + (getStage().getHeight() - 960f) * 0.75f);

	}

	/**
	 * top is a y-coordinate inside mailList. For example, with a 500-high list and a 150-high
	 * panel, the first panel goes at 345 and the next one starts from 325.
	 */
	private void addItems(float top) {
		RewardPanel item = null;
		// Exactly one of the connect and invite mails is shown, chosen by login state, so item is
		// set on both paths.
		if (!ScreenManager.getInstance().getGame().isFacebookLoggedIn()) {
			item = new RewardPanel(3, "", LocalizedStrings.getInstance().get("text_connnect_fb"),
					TextureAtlases.dialogScreenAtlas.findRegion("btnFB"), new GameListener.ActionCallback() {

						@Override
						public void onAction() {
							unreadCount++;
						}
					}, true);
			// The flag is written right after this check, so the decrement happens only the first
			// time the connect mail is shown. Later openings leave unreadCount unchanged.
			if (unreadCount > 0 && !FruitCartoonGame.preferences.getBoolean("Is_Mail_FB_Connect", false))
				unreadCount--;
			FruitCartoonGame.preferences.putBoolean("Is_Mail_FB_Connect", true);
			FruitCartoonGame.preferences.save();
			item.setY(top - item.getHeight() - 5);
			item.setX((mailList.getWidth() - item.getWidth()) / 2);
			mailList.addActor(item);
		} else {
			item = new RewardPanel(2, "", LocalizedStrings.getInstance().get("mail_invite_friend"),
					TextureAtlases.homeScreenAtlas.findRegion("btn_invite"), new GameListener.ActionCallback() {

						@Override
						public void onAction() {
							// Invite
							ScreenManager.getInstance().getGame()
									.inviteFriends(new GameListener.ActionCallback() {

										@Override
										public void onAction() {
											// The 5 coins and the praise popup are given only when
											// isCooldownElapsed allows it. Storing the current
											// time under the same key gives later checks a new
											// reference point.
											if (SettingsStore.isCooldownElapsed("Invite_Friend")) {
												FruitCartoonGame.preferences.setCoins(FruitCartoonGame.preferences.getCoins() + 5);
												FruitCartoonGame.preferences.putLong("Invite_Friend", System.currentTimeMillis());
												FruitCartoonGame.preferences.save();

												MissionDialog3 dlgPraise = new MissionDialog3(null, LocalizedStrings.getInstance().get("quest_bonus_gift"), 0,
														LocalizedStrings.getInstance().get("invite_result"));
												dlgPraise.setButtonText(LocalizedStrings.getInstance().get("btn_claim"));
												dlgPraise.setAutoReward(true);
												// The praise popup is added as a child of this
												// dialog, so it draws above the mail list.
												addActor(dlgPraise);
											}
										}
									});

						}
					}, false);
			// Same first-showing rule as the connect mail, kept under this mail's own flag.
			if (unreadCount > 0 && !FruitCartoonGame.preferences.getBoolean("Is_Mail_Invite_Friend", false))
				unreadCount--;
			FruitCartoonGame.preferences.putBoolean("Is_Mail_Invite_Friend", true);
			FruitCartoonGame.preferences.save();

			item.setY(top - item.getHeight() - 5);
			item.setX((mailList.getWidth() - item.getWidth()) / 2);
			mailList.addActor(item);
		}
		if (item != null)
			top = item.getY() - 20;

		// The gift bonus mail is used up on first display: its flag is cleared and a read marker
		// is saved before the panel is built. For example, currentMode 3 and level 12 give the key
		// "3_Read_Mail_Gift_Bonus_12".
		if (FruitCartoonGame.preferences.getBoolean("Is_Mail_Gift_Bonus", false)) {
			// The panel above gets its decorations just before the next panel is built. The sale
			// branch does the same, so every panel that has another below it is decorated, and the
			// last one is not.
			item.addDecorations();

			FruitCartoonGame.preferences.putBoolean("Is_Mail_Gift_Bonus", false);
			FruitCartoonGame.preferences.putBoolean(GameData.currentMode + "_Read_Mail_Gift_Bonus_"
					+ FruitCartoonGame.preferences.getInt("Is_Mail_Gift_Bonus_Level"), true);
			FruitCartoonGame.preferences.save();
			// The text is the localized template filled in with the saved bonus level; tapping
			// this panel does nothing.
			item = new RewardPanel(3, "", String.format(LocalizedStrings.getInstance().get("mail_gift_claim"),
					FruitCartoonGame.preferences.getInt("Is_Mail_Gift_Bonus_Level")), null,
					new GameListener.ActionCallback() {

						@Override
						public void onAction() {

						}
					}, false);
			item.setY(top - item.getHeight() - 5);
			item.setX((mailList.getWidth() - item.getWidth()) / 2);
			mailList.addActor(item);
			top = item.getY() - 20;

		}
		// The sale flag is cleared only when its panel is tapped, so the sale mail shows on every
		// opening until then.
		if (FruitCartoonGame.preferences.getBoolean("Is_Mail_Sale_Off", false)) {
			item.addDecorations();
			item = new RewardPanel(3, "", LocalizedStrings.getInstance().get("mail_big_sale"),
					TextureAtlases.homeScreenAtlas.findRegion("btn_sale"), new GameListener.ActionCallback() {

						@Override
						public void onAction() {
							FruitCartoonGame.preferences.putBoolean("Is_Mail_Sale_Off", false);
							FruitCartoonGame.preferences.save();

							// The coin shop opens as a child of this dialog and then onClose is
							// called, so onClose must be non-null whenever the sale mail can
							// appear.
							CoinShopDialog coinShop = new CoinShopDialog(null);
							addActor(coinShop);
							onClose.onAction();

						}
					}, false);
			item.setY(top - item.getHeight() - 5);
			top = item.getY() - 20;

			item.setX((mailList.getWidth() - item.getWidth()) / 2);
			mailList.addActor(item);

		}

	}

}
