/*
 * Builds and runs the scrolling level map for the current game mode. onLoad calls buildMap, which
 * stacks 1920-unit background sections and places decorations and level buttons read from the map
 * XML files. It wraps them in a ScrollPane scrolled to the furthest level played. Decorations kept
 * in specialItems get one-off fruit, particle, wave or promo effects through spawnMapEffects as
 * their area scrolls into view. Avatar lists reach onPairs, which places avatars around level
 * buttons and, after a level win, may show a bonus or rate dialog before sliding the player's
 * avatar on and opening the next mission. Menu buttons open shop, booster, sale, mail and mission
 * dialogs, and a dialog that sets state makes act update only that dialog until its listener
 * resets state to Wait.
 */
package com.galravo.intro;

import com.galravo.core.GameConfig;
import com.galravo.core.TextureAtlases;
import com.galravo.core.UiEffects;
import com.galravo.dialog.CoinShopDialog;
import com.galravo.dialog.MailDialog;
import com.galravo.dialog.MissionDialog;
import com.galravo.dialog.MissionDialog3;
import com.galravo.dialog.MissionPopup;
import com.galravo.dialog.MissionScreen;
import com.galravo.dialog.PreGameDialog;
import com.galravo.dialog.SaleDialog;
import com.galravo.dialog.ShopPopup;
import com.galravo.effect.SpriteAnimation;
import com.galravo.fruitcartoon.FruitCartoonGame;
import com.galravo.level.GameListener;
import com.galravo.level.SettingsStore;
import com.galravo.manager.FontManager;
import com.galravo.manager.LocalizedStrings;
import com.galravo.manager.ScreenManager;
import com.galravo.manager.SoundManager;
import com.galravo.widgets.BoosterButton;
import com.galravo.widgets.CoinCounter;
import com.galravo.widgets.FacebookAvatar;
import com.galravo.widgets.LevelButton;
import com.galravo.widgets.ParticleActor;
import com.galravo.widgets.PromoButton;
import com.galravo.widgets.RegionActor;
import com.galravo.widgets.RegionImage;
import com.galravo.widgets.ShopHeader;
import com.galravo.widgets.TypewriterLabel;
import com.galravo.sprite.AnimatedActor;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements PairsCallback so the friends request can hand name and level lists back to onPairs.
 */
public class LevelMapScreen extends BaseStage implements GameListener.PairsCallback {

    /**
     * Read for unlock flags, stars, furthest level and coins while building and refreshing;
     * onPairs uses a fresh SettingsStore and the mail code uses FruitCartoonGame.preferences.
     */
    private SettingsStore saveData;
    /**
     * Mode id, used as the prefix of every per-mode preference key built here.
     */
    private int currentMode;
    /**
     * Buttons in level order, so level n is at index n - 1; the initial scroll and onPairs index
     * it that way.
     */
    private ArrayList<LevelButton> levelNodes;
    /**
     * Decorations still waiting for their effect; spawnMapEffects removes each one once it falls
     * in its window, whether or not an effect spawns, so each is handled at most once.
     */
    private ArrayList<RegionImage> specialItems;
    /**
     * Holds all map content in a 640-wide column inside the scroll content; effects, avatars and
     * gifts are added here so they scroll with the map.
     */
    private Group mapGroup;
    BoosterButton mailButton;
    /**
     * currentAvatar and currentFrame mark the player's slot at the newly reached level and start
     * hidden; previousAvatar and previousFrame are the slot one level back, which
     * animateAvatarMove slides onto the current one.
     */
    private FacebookAvatar currentAvatar;
    private RegionImage currentFrame;
    private FacebookAvatar previousAvatar;
    private RegionImage previousFrame;
    private MissionScreen missionDialog;
    private CoinShopDialog shopDialog;
    private ShopPopup boosterDialog;
    private SaleDialog saleDialog;
    /**
     * Y where effects were last spawned during a drag; another spawn is due after 15 more units of
     * movement.
     */
    private float dragStartY = 0;
    /**
     * Y at touch down; movement measured from it decides whether a touch still counts as a button
     * click.
     */
    private float dragLastY = 0;
    CoinCounter coinLabel;
    /**
     * Unread mail count set by refreshMailBadge and passed to MailDialog.
     */
    private int mailCount = 0;
    private float scrollY = 0;
    /**
     * Keeps the random sale-mail roll to the first refreshMailBadge call on this screen.
     */
    private boolean saleShown = false;
    /**
     * The gift tooltip on screen, if any; touching the map or clicking another gift removes it.
     */
    MissionPopup popup;
    /**
     * Raised by the ads-ready callback registered in the constructor.
     */
    private boolean needsRefresh = false;
    /**
     * Level used for the bonus and rate checks in onPairs; the loop there declares a local with
     * the same name, so only the assignments after that loop write this field.
     */
    int levelNumber;
    /**
     * Parallel lists of promo logos, package ids and titles: one index picks an entry in all
     * three, and entries are removed together so no promo repeats until the lists are refilled.
     */
    List<String> adLogos = null;
    List<String> adPackages = null;
    List<String> adTitles = null;

    /**
     * Logs the screen and registers a callback that only raises needsRefresh when ads report
     * ready.
     */
    public LevelMapScreen() {
        super();
        ScreenManager.getInstance().getGame().logScreen("Level Stage");
        ScreenManager.getInstance().getGame().ifTriggerAdsReady(new GameListener.ActionCallback() {
            @Override
            public void onAction() {
                needsRefresh = true;
            }
        });
    }

    @Override
    protected void onLoad() {
        super.onLoad();

        // Starts in Wait so act updates the whole stage until a dialog takes over.
        state = PageState.Wait;
        SoundManager.getInstance().applyMusicState(SoundManager.MusicState.Menu, true);

        // The mode must be read before buildMap, since every level key uses it as a prefix.
        currentMode = FruitCartoonGame.preferences.getCurrentMode();
        saveData = new SettingsStore();

        // Marks level 1 of the mode unlocked on the first visit, so the first button is active
        // even with no saved progress.
        if (!FruitCartoonGame.preferences.getBoolean(currentMode + "_Active1", false)) {
            FruitCartoonGame.preferences.putBoolean(currentMode + "_Active1", true);
            FruitCartoonGame.preferences.save();
        }

        buildMap();
    }


    /**
     * Builds the map in one pass: background sections, clouds, decorations and level buttons from
     * XML, the coming-soon marker, the ScrollPane with its drag listener, then the initial scroll,
     * avatars and menu buttons. currentMode and saveData must be set before it runs.
     */
    private void buildMap() {

        Group scrollContent = new Group();

        int levelCount = SettingsStore.getLevelCount(currentMode);
        // One background section per 22 levels, rounded up: 50 levels gives 50 / 22 = 2 with
        // remainder 6, so bgCount becomes 3.
        int bgCount = levelCount / 22;

        if (levelCount % 22 != 0) bgCount++;

        // Strip of background just below the content origin, at y -100, covering the area under
        // the first section.
        RegionImage top = new RegionImage(TextureAtlases.mapAtlas.findRegion("map_bg"));
        top.setHeight(100);
        top.setPosition(0, -100);
        top.setTouchable(Touchable.disabled);
        scrollContent.addActor(top);

        for (int i = 0; i < bgCount; i++) {
            RegionImage bg = new RegionImage(TextureAtlases.mapAtlas.findRegion("map_bg"));
            bg.setSize(760, 1920);
            // Each section is 1920 units tall (960 * 2), so section i starts at y = i * 1920, the
            // same offset added to every image and button read for that section.
            bg.setPosition(0, i * 960 * 2);
            bg.setTouchable(Touchable.disabled);
            scrollContent.addActor(bg);
        }

        mapGroup = new Group();
        // Centers the 640-wide map column: a stage width of 760 gives posX 60.
        float posX = (getWidth() - 640) / 2;
        mapGroup.setPosition(posX, 0);
        scrollContent.addActor(mapGroup);

        int totalHeight = bgCount * 1920;

        // Large faint static clouds every 200 units of height, with random x, scale and alpha;
        // with 3 sections totalHeight is 5760, giving 29 clouds.
        for (int di = 0; di < totalHeight; di += 200) {
            RegionImage cloud = new RegionImage(TextureAtlases.mapAtlas.findRegion("cloud1"));
            cloud.setPosition(MathUtils.random(-100, 500), MathUtils.random(50, 250) + di);
            cloud.setScale(MathUtils.random(2.6f, 3.5f));
            cloud.setColor(1, 1, 1, MathUtils.random(0.5f, 0.8f));
            mapGroup.addActor(cloud);
        }

        // Smaller drifting clouds every 300 units; each picks a direction and loops forever
        // between x -300 and 760 at its own height, taking 30 to 40 seconds per leg.
        for (int di = 0; di < totalHeight; di += 300) {
            RegionImage cloud = new RegionImage(TextureAtlases.mapAtlas.findRegion("cloud"));
            cloud.setPosition(MathUtils.random(0, 400), MathUtils.random(50, 250) + di);
            cloud.setScale(MathUtils.random(0.4f, 0.8f));
            boolean dirLeft = MathUtils.randomBoolean();
            float startX = dirLeft ? -300 : 760;
            float endX = dirLeft ? 760 : -300;
            float time = MathUtils.random(30, 40);
            cloud.addAction(Actions.forever(Actions.sequence(Actions.moveTo(startX, cloud.getY(), time), Actions.sequence(Actions.moveTo(endX, cloud.getY(), time)))));
            mapGroup.addActor(cloud);
        }


        // Level numbers start at 1 and keep counting across all sections.
        int currentCount = 1;
        XmlReader reader = new XmlReader();
        levelNodes = new ArrayList<LevelButton>(levelCount);

        // Initial capacity only; the list grows as special items are found.
        specialItems = new ArrayList<RegionImage>(20 * 3 / 2);

        XmlReader.Element holder;
        XmlReader.Element ele;

        Array<XmlReader.Element> gifts;
        Iterator<XmlReader.Element> iter;

        int count = 0;

        // Gift entries are consumed from the front as buttons are built, so the file must list
        // them in ascending level order for each to match its button.
        gifts = reader.parse(UiEffects.readText("levels/gift_info" + GameConfig.xmlExtension)).getChildrenByName("Level");

        boolean skipFirstLine = true;

        while (count < bgCount) {

            // Sections cycle through three layout files: count 0, 1 and 2 read map1, map2 and
            // map3, and count 3 reads map1 again.
            holder = reader.parse(UiEffects.readText("levels/map" + (1 + count % 3) + GameConfig.xmlExtension));
            iter = holder.getChildrenByName("Image").iterator();

            while (iter.hasNext()) {

                ele = iter.next();

                boolean isFlipX = Boolean.parseBoolean(ele.getAttribute("flipX"));
                boolean isFlipY = Boolean.parseBoolean(ele.getAttribute("flipY"));
                String relativePath = ele.getAttribute("relativePath");

                TextureRegion texture = TextureAtlases.mapAtlas.findRegion(relativePath);

                // Flipping a copy leaves the shared atlas region unflipped for other images that
                // use it.
                if (isFlipX || isFlipY) {
                    TextureRegion region = new TextureRegion(texture);
                    region.flip(isFlipX, isFlipY);
                    texture = region;
                }

                RegionImage img = new RegionImage(texture);

                // XML coordinates are local to the section; y gets the section offset count *
                // 1920.
                img.setPosition(Float.parseFloat(ele.getAttribute("x")), Float.parseFloat(ele.getAttribute("y")) + count * 960 * 2);
                img.setScale(Float.parseFloat(ele.getAttribute("scaleX")), Float.parseFloat(ele.getAttribute("scaleY")));
                img.setRotation(Float.parseFloat(ele.getAttribute("rotation")));

                // A flipped island gets its own key so its wave effect is mirrored
                if (relativePath.equals("mep-level_0013_dao1") && isFlipX) {
                    img.setUserObject(relativePath + "_flipX");
                } else {
                    img.setUserObject(relativePath);
                }

                //store items that need effect
                if (relativePath.equals("mep-level_0011_dao1") || relativePath.equals("mep-level_0012_dao1")
                        || relativePath.equals("mep-level_0004_orange-tree") || relativePath.equals("mep-level_0007_pinktree")
                        || relativePath.equals("mep-level_0013_dao1")) {
                    specialItems.add(img);
                }

                // Only the first line1 image of the first section is skipped and never added to
                // the map; later line1 images are drawn.
                if (skipFirstLine && count == 0 && relativePath.equals("line1")) {
                    skipFirstLine = false;
                    continue;
                }

                // Added before its decorations, so the circle and point below draw on top of it.
                mapGroup.addActor(img);

                // decorations attached to some map items
                if (relativePath.equals("mep-level_0002_item-1")) {

                    // The circle spins one full turn every 1.5 seconds around its center; offsets
                    // 33/53 and 80/99 place circle and point relative to the item's corner.
                    RegionImage angleBack = new RegionImage(TextureAtlases.mapAtlas.findRegion("mep-level_0002_item-1_circle"));
                    angleBack.setPosition(img.getX() + 33, img.getY() + 53);
                    angleBack.setOrigin(Align.center);
                    angleBack.addAction(Actions.forever(Actions.rotateBy(-360, 1.5f)));
                    mapGroup.addActor(angleBack);

                    RegionImage nail = new RegionImage(TextureAtlases.mapAtlas.findRegion("mep-level_0002_item-1_point"));
                    nail.setPosition(img.getX() + 80, img.getY() + 99);
                    mapGroup.addActor(nail);

                } else if (relativePath.equals("mep-level_0008_nha") && count == 0) {

                    // Only the house in the first section gets this sprite; it is anchored at its
                    // bottom and scaled to 75 units tall.
                    AnimatedActor baby = UiEffects.createSprite("baby2", "baby2");
                    baby.setOrigin(Align.bottom);
                    baby.setScale(75f / baby.getHeight());
                    baby.setPosition(img.getX() + 355, img.getY() + 300);
                    baby.setSpeed(20);
                    mapGroup.addActor(baby);

                }

            }

            // Level buttons come from an optional Buttons element of the same section file.
            holder = holder.getChildByName("Buttons");

            if (holder != null) {

                iter = holder.getChildrenByName("Image").iterator();

                while (iter.hasNext()) {

                    ele = iter.next();

                    // Level numbers keep counting across sections. The unlock and star keys are
                    // currentMode plus "_Active" or "_Star" and that number, matching the
                    // "_Active1" key set in onLoad.
                    final boolean isActive = saveData.getBoolean(currentMode + "_Active" + currentCount, false);
                    int starCount = saveData.getInt(currentMode + "_Star" + currentCount, 0);
                    // y already includes the section offset and sizes the map once the last level
                    // is placed.
                    float y = Float.parseFloat(ele.getAttribute("y")) + count * 960 * 2;

                    // Copy of the level number for the click closure, since currentCount keeps
                    // changing.
                    final int capturedLevel = currentCount;

                    LevelButton btn = new LevelButton(currentCount, starCount, isActive);
                    btn.setPosition(Float.parseFloat(ele.getAttribute("x")), Float.parseFloat(ele.getAttribute("y")) + count * 960 * 2);
                    mapGroup.addActor(btn);
                    levelNodes.add(btn);

                    // Only the head gift entry is checked; on a match it is removed so the next
                    // entry becomes the head.
                    String sLevel = gifts.get(0).get("value");
                    String type = gifts.get(0).get("GiftValue");
                    String content = gifts.get(0).get("GiftText");

                    if (Integer.toString(currentCount).equals(sLevel)) {
                        gifts.removeIndex(0);
                        // addGiftButton can still skip the gift if the level is not a multiple of
                        // 20 or was already claimed.
                        addGiftButton(currentCount, btn, type, content);
                    }

                    // isActive is the unlock flag read while building; clicks on a button built
                    // locked do nothing.
                    btn.setAction(Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            if (isActive) {
                                openMission(capturedLevel);
                            }
                        }
                    }));

                    currentCount++;

                    // After the last level the content is sized 400 units above its button, which
                    // bounds the scroll range and places the top marker.
                    if (currentCount > levelCount) {
                        scrollContent.setSize(getWidth(), y + 400);
                        mapGroup.setSize(640, y + 400);
                        break;
                    }
                }
            }
            count++;
        }

        // Fixed strip at the bottom of the stage, under the ScrollPane that starts at y 100.
        RegionImage bg = new RegionImage(TextureAtlases.mapAtlas.findRegion("map_bg"));
        bg.setHeight(100);
        bg.setPosition(0, 0);
        bg.setTouchable(Touchable.disabled);
        addActor(bg);


        RegionImage cloudBottom = new RegionImage(TextureAtlases.mapAtlas.findRegion("cloud"));
        cloudBottom.setScale(2.5f, 2);
        // Placed against the top of mapGroup, 100 units below its top edge and above the last
        // level.
        cloudBottom.setPosition((640 - cloudBottom.getWidth()) / 2, mapGroup.getHeight() - cloudBottom.getHeight() - 100);
        cloudBottom.setColor(1, 1, 1, 0.8f);
        mapGroup.addActor(cloudBottom);

        // The coming-soon text sits on that cloud, at its y.
        TypewriterLabel txtLabel = new TypewriterLabel(LocalizedStrings.getInstance().get("text_comming_soon"), FontManager.getInstance().getFont("fntMission"));
        txtLabel.setPosition((640 - txtLabel.getWidth()) / 2, cloudBottom.getY());
        mapGroup.addActor(txtLabel);

        final ScrollPane scroller = new ScrollPane(scrollContent);
        // The scroller fills the stage above the 100-unit bottom strip.
        scroller.setSize(getWidth(), getHeight() - 100);
        scroller.setPosition(0, 100);
        addActor(scroller);

        // A capture listener sees touches before the level buttons do, so it can spawn effects and
        // decide whether a touch is a click.
        scroller.addCaptureListener(new DragListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                dragStartY = y;
                dragLastY = y;

                // Any gift tooltip closes as soon as the map is touched.
                if (popup != null)
                    popup.remove();

                // Returning true keeps drag and up events coming for this touch.
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {

                // Effects spawn every 15 units of finger movement. ScrollPane scrollY counts down
                // from the top, so maxY - scrollY is the content y at the bottom of the view, e.g.
                // maxY 5000 and scrollY 1000 give 4000; step 70 gives each item in the window a
                // 70% chance.
                if (Math.abs(dragStartY - y) >= 15) {
                    dragStartY = y;

                    spawnMapEffects(scroller.getMaxY() - scroller.getScrollY(), 70);
                }

                // a nearly still touch still counts as a click on a level button
                boolean isClick = Math.abs(y - dragLastY) < 3;

                // Movement under 3 units from the touch-down point keeps the target button
                // enabled, and more disables it so the drag is not taken as a click. The target
                // can be the button itself or one of its children.
                if (event.getTarget() != null) {

                    if (event.getTarget() instanceof LevelButton) {
                        ((LevelButton) event.getTarget()).enabled = isClick;
                    } else if (event.getTarget().getParent() instanceof LevelButton) {
                        ((LevelButton) event.getTarget().getParent()).enabled = isClick;
                    }
                }
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // The release point is checked the same way, so the last stretch of a drag also
                // spawns effects.
                if (Math.abs(dragStartY - y) >= 15) {
                    dragStartY = y;
                    spawnMapEffects(scroller.getMaxY() - scroller.getScrollY(), 70);
                }
            }
        });

        // The initial scroll targets the furthest level played, clamped to the number of buttons
        // and used as a 1-based index.
        int prefLevel = saveData.getMaxLevelPlayed(currentMode);

        if (prefLevel > levelNodes.size()) {
            prefLevel = levelNodes.size();
        }

        // layout computes maxY, which the percent below depends on.
        scroller.layout();
        // Percent 1 is the bottom of the content, so this puts the button about 350 units above
        // the bottom of the view: button y 850 with maxY 5000 gives 1 - 500 / 5000 = 0.9.
        scroller.setScrollPercentY(1 - (levelNodes.get(prefLevel - 1).getY() - 350) / scroller.getMaxY());
        // Jumps to the target at once instead of animating the scroll.
        scroller.updateVisualScroll();

        // Step 100 never skips an item, since random(1, 100) is never above 100, so every special
        // item in the window starting 450 below that button spawns its effect at once.
        spawnMapEffects(levelNodes.get(prefLevel - 1).getY() - 450, 100);

        // When logged in, friends' levels arrive later through onPairs; otherwise onPairs runs now
        // with just the player at the furthest level.
        if (ScreenManager.getInstance().getGame().isFacebookLoggedIn()) {
            ScreenManager.getInstance().getGame().getFriendsLastLevels(this, currentMode);
        } else {
            onPairs(Arrays.asList(saveData.getString("UserName", "")), Arrays.asList(prefLevel));
        }

        // Menu buttons are added after the scroller so they draw above it.
        buildMenuButtons();

        ScreenManager.getInstance().getGame().showSmartWall(4);
    }

    /**
     * Puts a clickable gift 5 units above a level button, centered on it, for levels that are
     * multiples of 20 and not yet marked claimed in this mode; level 40 passes, level 30 returns
     * at once. Clicking it shows a tooltip popup with the gift's type and text.
     */
    private void addGiftButton(final int level, final LevelButton levelButton, final String type, final String content) {

        if (((level % 20) != 0) || FruitCartoonGame.preferences.getBoolean(currentMode + "_GiftLevel_" + level))
            return;

        final BoosterButton gift = new BoosterButton(TextureAtlases.mapAtlas.findRegion("gift"));
        gift.setSize(50, 49);

        gift.press();
        gift.setPosition(levelButton.getX() + (levelButton.getWidth() - gift.getWidth()) / 2, levelButton.getY() + levelButton.getHeight() + 5);
        gift.setOrigin(gift.getWidth() / 2, gift.getHeight() / 2);

        mapGroup.addActor(gift);

        gift.setTouchable(Touchable.enabled);

        gift.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {

                // The localized template gets the level number through format.
                String text = String.format(LocalizedStrings.getInstance().get("tool_tip_level_stage"), level);
                int arrowPosition = 0;

                // Only one tooltip is shown at a time.
                if (popup != null) {
                    popup.remove();
                    popup = null;
                }

                // Picks the arrow side from the gift center cx against the 400-wide popup in the
                // 640 column: 200 < cx < 440 centers it (6), cx 440 or more gives 1, and cx 200 or
                // less gives 2. Gifts within 150 units of the map top switch to 5, 4 or 3.
                // Example: cx 500 fails the centered test and 900 > 640, so 1.
                if (gift.getX() + gift.getWidth() / 2 + 400 / 2 < 640 && gift.getX() + gift.getWidth() / 2 - 400 / 2 > 0) {
                    arrowPosition = 6;

                    if (gift.getY() + 150 > mapGroup.getHeight()) {
                        arrowPosition = 5;
                    }
                } else if ((gift.getX() + gift.getWidth() / 2 + 400) > 640) {
                    arrowPosition = 1;

                    if (gift.getY() + 150 > mapGroup.getHeight()) {
                        arrowPosition = 4;
                    }

                } else {
                    arrowPosition = 2;

                    if (gift.getY() + 150 > mapGroup.getHeight()) {
                        arrowPosition = 3;
                    }
                }

                // Adds the scroll content's y offset to the gift's y, because the popup is added
                // to the stage rather than to mapGroup and so does not scroll with the map.
                popup = new MissionPopup(null, arrowPosition, text, gift.getX() + gift.getWidth() / 2, gift.getY() + mapGroup.getParent().getY() + 120, 4, null, 400, 150, type, content);
                popup.closable = true;
                popup.skipBanner();
                addActor(popup);

                // Fades the popup in over 0.2 seconds.
                popup.addAction(Actions.sequence(Actions.alpha(0), Actions.alpha(1, 0.2f)));

            }
        }));
    }

    /**
     * Gives each special item whose y lies between 100 below and 1150 above scrollY, and more than
     * 400 below the map top, one effect with a chance of step percent. Items in that window are
     * removed either way; items outside it stay for later calls.
     */
    private void spawnMapEffects(float scrollY, int step) {

        // Walks backwards so removing the current index does not skip the next item.
        for (int i = specialItems.size() - 1; i >= 0; i--) {

            if (specialItems.get(i).getY() - scrollY > -100 && (specialItems.get(i).getY() - scrollY) < 1150
                    && specialItems.get(i).getY() < mapGroup.getHeight() - 400) {

                // random(1, 100) > step skips the item: step 70 skips on 71 to 100, a 30% chance.
                // Inside the window the second test always holds, since y - scrollY is below 1150.
                if (MathUtils.random(1, 100) > step && (specialItems.get(i).getY() + 35 - scrollY) < 1500) {
                    specialItems.remove(i);
                    continue;
                }

                AnimatedActor baby = null;

                // The key stored in buildMap selects the effect below.
                String key = specialItems.get(i).getUserObject().toString();

                if (key.equals("mep-level_0011_dao1")) {
                    spawnFruit(specialItems.get(i).getX() + 45, specialItems.get(i).getY() + 35);
                } else if (key.equals("mep-level_0012_dao1")) {

                    // A roll of 8 to 10 (30%) shows a listed promo; otherwise a second roll of 4
                    // to 10 spawns a creature and 1 to 3 shows the ad button.
                    if (MathUtils.random(1, 10) > 7) {

                        // The lists are refilled from UiEffects once every entry has been shown.
                        if (adLogos == null || adLogos.size() == 0) {
                            adLogos = UiEffects.getLogoNames();
                            adPackages = UiEffects.getPackageIds();
                            adTitles = UiEffects.getGameTitles();
                        }

                        int index = MathUtils.random(0, adLogos.size() - 1);
                        PromoButton.PromoType type = PromoButton.PromoType.DownloadGame;

                        String logo = adLogos.get(index);
                        String title = adTitles.get(index);

                        // type is DownloadGame here, so the y offset is 45.
                        UiEffects.createPromoButton(mapGroup, logo, title, specialItems.get(i).getX() + 167, (type != PromoButton.PromoType.DownloadGame ? 39 : 45) + specialItems.get(i).getY(), type, adPackages.get(index), null);

                        // The shown entry is removed from all three lists to keep them aligned.
                        adLogos.remove(index);
                        adPackages.remove(index);
                        adTitles.remove(index);

                    } else if (MathUtils.random(1, 10) > 3) {
                        spawnFruit(specialItems.get(i).getX() + 167, specialItems.get(i).getY() + 39);
                    } else {
                        UiEffects.createPromoButton(mapGroup, "bg_ads", "Ad", specialItems.get(i).getX() + 167, specialItems.get(i).getY() + 39, PromoButton.PromoType.Ad, "", null);
                    }

                } else if (key.equals("mep-level_0004_orange-tree")) {
                    spawnFruit(MathUtils.random(-10, 30) + specialItems.get(i).getX() + specialItems.get(i).getWidth() / 2, specialItems.get(i).getY() - 20);


                    // Each tree gets one creature under it and a falling-particle effect started
                    // once.
                    ParticleActor dropEffect = new ParticleActor("effects/fall1_map.xml", TextureAtlases.playScreenAtlas);
                    dropEffect.setPosition(specialItems.get(i).getX() + 20, specialItems.get(i).getY() + 129);
                    mapGroup.addActor(dropEffect);
                    dropEffect.start();


                } else if (key.equals("mep-level_0007_pinktree")) {
                    spawnFruit(MathUtils.random(-10, 30) + specialItems.get(i).getX() + specialItems.get(i).getWidth() / 2, specialItems.get(i).getY() - 30);

                    ParticleActor dropEffect = new ParticleActor("effects/fall2_map.xml", TextureAtlases.playScreenAtlas);
                    dropEffect.setPosition(specialItems.get(i).getX() + 27, specialItems.get(i).getY() + 155);
                    mapGroup.addActor(dropEffect);
                    dropEffect.start();

                } else if (key.equals("mep-level_0013_dao1")) {
                    // Wave animation at 0.2 seconds per frame plus a detail image, both offset
                    // from the island's corner.
                    SpriteAnimation move = new SpriteAnimation(TextureAtlases.mapAtlas.createSprites("wave"), 0.2f);

                    move.setPosition(specialItems.get(i).getX() + 15, specialItems.get(i).getY() + 230);
                    mapGroup.addActor(move);

                    RegionImage wave = new RegionImage(TextureAtlases.mapAtlas.findRegion("wave_detail"));
                    wave.setPosition(specialItems.get(i).getX() + 54, specialItems.get(i).getY() + 265);
                    mapGroup.addActor(wave);

                } else if (key.equals("mep-level_0013_dao1_flipX")) {
                    // The mirrored island gets the same wave near its right side (x + 345), and
                    // the detail uses a flipped copy so the atlas region stays unflipped.
                    SpriteAnimation move = new SpriteAnimation(TextureAtlases.mapAtlas.createSprites("wave"), 0.2f);

                    move.setPosition(specialItems.get(i).getX() + 345, specialItems.get(i).getY() + 230);
                    mapGroup.addActor(move);

                    TextureRegion flippedDetail = new TextureRegion(TextureAtlases.mapAtlas.findRegion("wave_detail"));
                    flippedDetail.flip(true, false);

                    RegionImage wave = new RegionImage(flippedDetail);
                    wave.setPosition(specialItems.get(i).getX() + 397, specialItems.get(i).getY() + 265);
                    mapGroup.addActor(wave);

                } else if (key.equals("mep-level_0008_nha")) {
                    baby = UiEffects.createSprite("baby1", "baby1");
                    baby.setOrigin(Align.bottom);
                    baby.setScale(75f / baby.getHeight());
                    baby.setPosition(specialItems.get(i).getX() + 355, specialItems.get(i).getY() + 300);
                    baby.setSpeed(20);
                    mapGroup.addActor(baby);

                }

                // Removed after its effect so it never spawns again.
                specialItems.remove(i);

            }
        }
    }

    /**
     * Adds one random creature to mapGroup at x, y, each of three kinds with equal chance: a fruit
     * sprite Type1 to Type5, a worm, or baby1 to baby3. Fruit and worm are centered on x; babies
     * are placed by their left edge and scaled to 75 units tall.
     */
    private AnimatedActor spawnFruit(float x, float y) {
        int random = MathUtils.random(1, 3);
        AnimatedActor sprite = null;

        if (random == 1) {
            sprite = UiEffects.createSprite("Type" + MathUtils.random(1, 5), "fruit");
            sprite.setPosition(x - sprite.getWidth() / 2, y);
            sprite.setScale(0.85f);
            mapGroup.addActor(sprite);

        } else if (random == 2) {
            sprite = UiEffects.createSprite("worm", "worm");
            sprite.setAnimation("normal");
            sprite.setPosition(x - sprite.getWidth() / 2, y);
            sprite.setOrigin(Align.bottom);
            sprite.setScale(0.75f);
            mapGroup.addActor(sprite);

        } else if (random == 3) {
            int indexBaby = MathUtils.random(1, 3);

            sprite = UiEffects.createSprite("baby" + indexBaby, "baby" + indexBaby);
            sprite.setOrigin(Align.bottom);
            sprite.setScale(75f / sprite.getHeight());
            sprite.setPosition(x, y);
            sprite.setSpeed(20);
            mapGroup.addActor(sprite);

            sprite.setName("baby" + indexBaby);
        }

        return sprite;
    }


    /**
     * Receives parallel lists where the same index gives one person's name and level, groups the
     * names by level, and draws avatar thumbnails with frames around each level button. When
     * IsNextLevel was set, the player is also added one level back so the avatar can slide
     * forward, possibly after a one-time bonus claim or rate dialog.
     */
    @Override
    public void onPairs(List<String> pairs, List<Integer> levels) {

        // Ignored if the map is not built yet or the screen is hidden, since the friends request
        // can answer at any time.
        if ((mapGroup == null) || state == PageState.Hide) return;

        SettingsStore settings = new SettingsStore();

        // Read and cleared at once, so the advance animation plays once per level win even if
        // onPairs runs again from refresh.
        boolean firstPlay = settings.getBoolean("IsNextLevel");

        // reset the next-level flag
        settings.putBoolean("IsNextLevel", false);
        settings.save();

        // Hashtable iteration order is unspecified, so levels are drawn in no fixed order; only
        // the slot order within a level matters.
        Hashtable<Integer, ArrayList<String>> userLevels = new Hashtable<Integer, ArrayList<String>>();

        int value;
        final int savedLevel = settings.getMaxLevelPlayed(currentMode);

        String user = settings.getString("UserName", "");

        for (int i = 0; i < levels.size(); i++) {

            value = levels.get(i);

            ArrayList<String> names;

            if (userLevels.containsKey(value)) {
                names = userLevels.get(value);
            } else {
                names = new ArrayList<String>();
                userLevels.put(value, names);
            }

            names.add(pairs.get(i));

        }

        // The player's previous position is savedLevel - 1; the slot at savedLevel comes from the
        // input lists.
        if (firstPlay) {
            ArrayList<String> names;
            if (userLevels.containsKey(savedLevel - 1)) {
                names = userLevels.get(savedLevel - 1);
            } else {
                names = new ArrayList<String>();
                userLevels.put(savedLevel - 1, names);
            }

            names.add(user);
        }

        if (currentAvatar != null) {
            currentAvatar.remove();
        }

        if (currentFrame != null) {
            currentFrame.remove();
        }

        // Cleared so this pass can assign the player's markers again.
        currentAvatar = null;
        currentFrame = null;
        previousFrame = null;
        previousAvatar = null;

        //show frame in each level button
        for (Map.Entry<Integer, ArrayList<String>> entry : userLevels.entrySet()) {

            int levelNumber = entry.getKey();
            ArrayList<String> names = entry.getValue();

            // Levels outside 1 to levelNodes.size() have no button and are skipped.
            if (levelNumber <= 0 || levelNumber > levelNodes.size()) continue;

            int index;
            float tx = levelNodes.get(levelNumber - 1).getX();
            float ty = levelNodes.get(levelNumber - 1).getY();

            index = 0;

            // Up to four slots around the button: 0 left, 1 above, 2 right, 3 below. Near the left
            // edge (tx < 80) or right edge (tx + 170 > 640), index gets an extra step per name:
            // with tx 50 names go above, then below, and the third stops; with tx 300 four names
            // fill left, above, right and below and the fifth stops.
            for (String name : names) {

                if (tx < 80) {
                    index++;
                }

                if (tx + 170 > 640) {
                    index++;
                }

                if (index > 3) break;

                FacebookAvatar thumb;

                // A 48 by 48 thumbnail with a default region; the frame is added after it so it
                // draws on top.
                thumb = new FacebookAvatar(name, TextureAtlases.dialogScreenAtlas.findRegion("fb_user"), 48, 48);
                mapGroup.addActor(thumb);

                RegionImage frame = new RegionImage(TextureAtlases.mapAtlas.findRegion("fb_frame_map"));
                mapGroup.addActor(frame);

                // The player's new slot starts hidden and is revealed when the sliding avatar
                // arrives.
                if (firstPlay && name.equals(user) && levelNumber == savedLevel) {
                    currentAvatar = thumb;
                    currentFrame = frame;
                    thumb.setVisible(false);
                    frame.setVisible(false);
                }

                if (index == 0) {
                    thumb.setPosition(tx - 66, 3 + ty);
                    frame.setPosition(tx - 63, ty - 3);
                    frame.setRotation(90);
                } else if (index == 1) {
                    thumb.setPosition(tx + 21, 72 + ty);
                    frame.setPosition(tx + 18, 60 + ty);
                } else if (index == 2) {
                    thumb.setPosition(tx + 105, 3 + ty);
                    frame.setPosition(tx + 96, ty - 6);
                    frame.setRotation(-90);
                } else if (index == 3) {
                    thumb.setPosition(tx + 18, ty - 60);
                    frame.setPosition(tx + 15, ty - 63);
                    frame.setRotation(180);
                }

                // The player's old slot is the one that slides.
                if (firstPlay && name.equals(user) && levelNumber == savedLevel - 1) {
                    previousAvatar = thumb;
                    previousFrame = frame;
                }

                index++;
            }
        }

        //highlight avatar
        levelNumber = savedLevel;

        // Both markers exist only after a win with the player listed at savedLevel; the bonus and
        // rate checks then use the finished level, savedLevel - 1.
        if (firstPlay && previousAvatar != null && currentAvatar != null) {

            levelNumber = savedLevel - 1;

            boolean isBonus;
            String BONUS_SHOW;

            // Levels 7, 15 and 25 have fixed keys; other levels share one key per block of 12
            // counted from level 25, e.g. level 49 gives (49 - 25) / 12 = 2 and the key mode +
            // _BonusRange2.
            if (levelNumber == 7 || levelNumber == 15 || levelNumber == 25) {
                BONUS_SHOW = currentMode + "_BonusRange0" + levelNumber;
                isBonus = true;
            } else {
                int div = (levelNumber - 25) / 12;

                BONUS_SHOW = currentMode + "_BonusRange" + div;

                isBonus = UiEffects.isBonusLevel(levelNumber, currentMode);
            }


            // A bonus is offered once per key. The claim is also queued in MailListClaimGift as
            // level$Claim entries joined by |: an empty value gives 7$Claim, and the next claim
            // makes 7$Claim|15$Claim.
            if (isBonus && !FruitCartoonGame.preferences.getBoolean(BONUS_SHOW)) {

                String val = FruitCartoonGame.preferences.getString("MailListClaimGift", "");
                String content;

                if (val.equals("")) {
                    content = levelNumber + "$Claim";
                } else {
                    content = val + "|" + levelNumber + "$Claim";
                }

                FruitCartoonGame.preferences.putString("MailListClaimGift", content);

                FruitCartoonGame.preferences.putBoolean(BONUS_SHOW, true);
                FruitCartoonGame.preferences.save();

                // The title is one random #-separated part of the localized string.
                String[] titles = LocalizedStrings.getInstance().get("level_bonus_coin_title").split("#");
                String text = LocalizedStrings.getInstance().get("level_bonus_coin_message");

                final MissionDialog3 claimDialog = new MissionDialog3(null, titles[MathUtils.random(0, titles.length - 1)], 0, text);
                claimDialog.setButtonText(LocalizedStrings.getInstance().get("btn_claim"));
                claimDialog.setAutoReward(true);


                // Claiming adds 5 coins, flies a coin to the counter, then starts the avatar
                // slide, which opens the next mission.
                claimDialog.setListener(new GameListener.ActionCallback() {
                    @Override
                    public void onAction() {

                        FruitCartoonGame.preferences.addCoins(5);
                        FruitCartoonGame.preferences.save();

                        giveCoins(5);

                        animateAvatarMove(savedLevel);
                    }
                });

                FruitCartoonGame.preferences.save();

                // The dialog appears after 0.3 seconds.
                addAction(Actions.sequence(Actions.delay(0.3f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        addActor(claimDialog);
                    }
                })));
            } else if (!isBonus && !FruitCartoonGame.preferences.getBoolean("RateGame10To30") && SettingsStore.isRateDue() && levelNumber >= 10 && levelNumber <= 30) {
                // Rate prompt for finished levels 10 to 30, shown once; the first-launch time is
                // reset to now.
                FruitCartoonGame.preferences.putLong("date_firstlaunch", System.currentTimeMillis());
                FruitCartoonGame.preferences.putBoolean("RateGame10To30", true);
                FruitCartoonGame.preferences.save();

                MissionDialog dialog = new MissionDialog(
                        "Rate", LocalizedStrings.getInstance().get("text_map_rate"),

                        new GameListener.ActionCallback() {
                            @Override
                            public void onAction() {
                                // Rating pays 10 coins; the dialog listener then continues with
                                // the avatar slide.
                                FruitCartoonGame.preferences.addCoins(10);
                                FruitCartoonGame.preferences.save();

                                giveCoins(10);
                                ScreenManager.getInstance().getGame().rateGame();
                            }
                        }, 0);

                dialog.setShowBaby(true);

                dialog.setListener(new GameListener.ActionCallback() {
                    @Override
                    public void onAction() {
                        animateAvatarMove(savedLevel);
                    }
                });

                addActor(dialog);

            } else {
                // No dialog to show, so the slide starts at once.
                animateAvatarMove(savedLevel);
            }

        } else {
            // Without the slide, levelNumber still equals savedLevel, so the previous level is
            // checked for a bonus claim not yet shown.
            showBonusReward(levelNumber - 1);
        }
    }

    /**
     * Offers the one-time 5-coin bonus claim for a level, queuing it in MailListClaimGift and
     * marking its key as onPairs does, but with no avatar slide afterwards.
     */
    private void showBonusReward(int levelNumber) {

        if (UiEffects.isBonusLevel(levelNumber, currentMode)) {

            boolean isBonus;
            String BONUS_SHOW;

            if (levelNumber == 7 || levelNumber == 15 || levelNumber == 25) {
                BONUS_SHOW = currentMode + "_BonusRange0" + levelNumber;
                isBonus = true;
            } else {
                int mod = (levelNumber - 25) % 12;
                int div = (levelNumber - 25) / 12;

                BONUS_SHOW = currentMode + "_BonusRange" + div;

                // Operator precedence groups this as (mod == 0 && levelNumber > 25) ||
                // isBonusLevel(...).
                isBonus = (mod == 0) && (levelNumber > 25) || UiEffects.isBonusLevel(levelNumber, currentMode);
            }


            if (isBonus && !FruitCartoonGame.preferences.getBoolean(BONUS_SHOW)) {

                String val = FruitCartoonGame.preferences.getString("MailListClaimGift", "");
                String content;

                if (val.equals("")) {
                    content = levelNumber + "$Claim";
                } else {
                    content = val + "|" + levelNumber + "$Claim";
                }

                FruitCartoonGame.preferences.putString("MailListClaimGift", content);

                FruitCartoonGame.preferences.putBoolean(BONUS_SHOW, true);
                FruitCartoonGame.preferences.save();

                String[] titles = LocalizedStrings.getInstance().get("level_bonus_coin_title").split("#");
                String text = LocalizedStrings.getInstance().get("level_bonus_coin_message");

                MissionDialog3 claimDialog = new MissionDialog3(null, titles[MathUtils.random(0, titles.length - 1)], 0, text);
                claimDialog.setButtonText(LocalizedStrings.getInstance().get("btn_claim"));
                claimDialog.setAutoReward(true);

                claimDialog.setListener(new GameListener.ActionCallback() {
                    @Override
                    public void onAction() {

                        FruitCartoonGame.preferences.addCoins(5);
                        FruitCartoonGame.preferences.save();

                        giveCoins(5);
                    }
                });

                addActor(claimDialog);
            }
        }
    }

    /**
     * Slides the previous avatar and frame onto the current slot over 1.1 seconds after a
     * 0.5-second delay, then swaps visibility and opens the mission for currentLevel. All four
     * marker fields must be set; onPairs calls it only after checking both avatars, and each frame
     * is set together with its avatar.
     */
    private void animateAvatarMove(final int currentLevel) {
        previousAvatar.addAction(Actions.sequence(
                Actions.delay(0.5f),
                Actions.moveTo(currentAvatar.getX(), currentAvatar.getY(), 1.1f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        previousAvatar.setVisible(false);
                        currentAvatar.setVisible(true);
                        // Only the avatar's sequence opens the mission, so it opens once.
                        openMission(currentLevel);
                    }
                })));
        previousFrame.addAction(Actions.sequence(
                Actions.delay(0.5f),
                Actions.moveTo(currentFrame.getX(), currentFrame.getY(), 1.1f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        previousFrame.setVisible(false);
                        currentFrame.setVisible(true);
                    }
                })));
    }

    /**
     * Switches act to update only the mission screen; its listener clears the reference, refreshes
     * the coin counter and returns to Wait.
     */
    private void openMission(int level) {
        state = PageState.Mission;

        missionDialog = new MissionScreen(level);
        missionDialog.setListener(new GameListener.ActionCallback() {
            @Override
            public void onAction() {
                missionDialog = null;
                coinLabel.setCoins(FruitCartoonGame.preferences.getCoins());
                state = PageState.Wait;
            }
        });

        addActor(missionDialog);
    }

    /**
     * Adds the fixed overlay controls and runs the first mail count. Home, more-games and mail
     * stack down the left edge; the coin counter and booster header sit top right; invite and sale
     * sit near the bottom.
     */
    private void buildMenuButtons() {
        float x = (getWidth() - 640) / 2;

        BoosterButton homeBtn = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("btn_home"));
        homeBtn.setPosition(3, getHeight() - homeBtn.getHeight() - 3);
        homeBtn.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                ScreenManager.getInstance().setScreen(ScreenManager.ScreenType.MAIN);
            }
        }));
        addActor(homeBtn);

        BoosterButton moreGameBtn = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("moregames"));
        moreGameBtn.setOrigin(Align.center);
        moreGameBtn.setPosition(homeBtn.getX() + (homeBtn.getWidth() - moreGameBtn.getWidth()) / 2, homeBtn.getY() - moreGameBtn.getHeight() - 7);
        moreGameBtn.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                PreGameDialog moreGameDialog = new PreGameDialog(LocalizedStrings.getInstance().get("btn_moregames"));
                addActor(moreGameDialog);
            }
        }));
        addActor(moreGameBtn);

        mailButton = new BoosterButton(TextureAtlases.homeScreenAtlas.findRegion("btn_mail"));
        mailButton.setPosition(homeBtn.getX() + (homeBtn.getWidth() - mailButton.getWidth()) / 2, moreGameBtn.getY() - mailButton.getHeight() - 23);
        mailButton.setCount("0");
        mailButton.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                // The mail dialog gets the current count; when it closes, the badge is counted
                // again.
                MailDialog mail = new MailDialog(new GameListener.ActionCallback() {
                    @Override
                    public void onAction() {
                        // no extra action
                    }
                }, mailCount);

                mail.setListener(new GameListener.ActionCallback() {
                    @Override
                    public void onAction() {
                        refreshMailBadge();
                    }
                });

                addActor(mail);
            }
        }));
        addActor(mailButton);

        coinLabel = new CoinCounter();
        coinLabel.setPosition(getWidth() - coinLabel.getWidth() - 3, homeBtn.getY() + (homeBtn.getHeight() - coinLabel.getHeight()) / 2);
        addActor(coinLabel);

        // Touching the coin counter opens the coin shop.
        coinLabel.setTouchable(Touchable.enabled);
        coinLabel.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                openShop();
                return true;
            }
        });

        ShopHeader bannerBag = new ShopHeader();
        // Placed below the coin counter; touching it opens the booster shop.
        bannerBag.setPosition(coinLabel.getX(), coinLabel.getY() - 1.5f * bannerBag.getHeight() - 5);
        addActor(bannerBag);

        bannerBag.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                openBooster();
                return true;
            }
        });

        // Cleared before the count, which sets it again if the sale mail appears.
        FruitCartoonGame.preferences.putBoolean("Is_Mail_Sale_Off", false);
        FruitCartoonGame.preferences.save();
        refreshMailBadge();
        mailButton.refreshCount("" + mailCount);


        BoosterButton inviteFriend = new BoosterButton(TextureAtlases.homeScreenAtlas.findRegion("btn_invite"));
        inviteFriend.setOrigin(Align.center);
        inviteFriend.setPosition(3, 100);
        inviteFriend.setScale(0.9f);
        inviteFriend.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {

                // The reward needs the Invite_Friend cooldown to have passed; coins are added and
                // the time stamped here, so giveCoins in the dialog only animates.
                ScreenManager.getInstance().getGame().inviteFriends(new GameListener.ActionCallback() {
                    @Override
                    public void onAction() {

                        if (SettingsStore.isCooldownElapsed("Invite_Friend")) {
                            FruitCartoonGame.preferences.setCoins(FruitCartoonGame.preferences.getCoins() + 5);
                            FruitCartoonGame.preferences.putLong("Invite_Friend", System.currentTimeMillis());
                            FruitCartoonGame.preferences.save();

                            MissionDialog3 mission = new MissionDialog3(null, LocalizedStrings.getInstance().get("quest_bonus_gift"), 0, LocalizedStrings.getInstance().get("invite_result"));
                            mission.setButtonText(LocalizedStrings.getInstance().get("btn_claim"));
                            mission.setAutoReward(true);

                            mission.setListener(new GameListener.ActionCallback() {
                                @Override
                                public void onAction() {
                                    giveCoins(5);
                                }
                            });
                            addActor(mission);
                        }
                    }
                });
            }
        }));
        addActor(inviteFriend);

        RegionImage lightFx = new RegionImage(TextureAtlases.homeScreenAtlas.findRegion("light"));
        // Spins 10 degrees every 0.15 seconds behind the sale button.
        lightFx.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(10, 0.15f)));
        lightFx.setPosition(getWidth() - lightFx.getWidth() + 10, 90);
        addActor(lightFx);

        BoosterButton saleBtn = new BoosterButton(TextureAtlases.homeScreenAtlas.findRegion("btn_sale"));
        saleBtn.setOrigin(Align.center);
        // The sale button is centered on the light, and the invite button is then moved to the
        // same height.
        saleBtn.setPosition(lightFx.getX() + (lightFx.getWidth() - saleBtn.getWidth()) / 2, lightFx.getY() + (lightFx.getHeight() - saleBtn.getHeight()) / 2);
        saleBtn.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                openSaleDialog();
            }
        }));

        addActor(saleBtn);
        inviteFriend.setY(saleBtn.getY());

        // First visit only: the flag is saved as soon as the dialog is shown, and 20 coins are
        // paid when the dialog's listener fires.
        if (!FruitCartoonGame.preferences.getBoolean("ShowWelcome", false)) {

            MissionDialog3 mission = new MissionDialog3(null, LocalizedStrings.getInstance().get("welcome"), 0, LocalizedStrings.getInstance().get("text_bonus_firsttime"));

            addActor(mission);

            mission.setListener(new GameListener.ActionCallback() {
                @Override
                public void onAction() {
                    FruitCartoonGame.preferences.addCoins(20);
                    FruitCartoonGame.preferences.save();

                    giveCoins(20);
                }
            });

            FruitCartoonGame.preferences.putBoolean("ShowWelcome", true);
            FruitCartoonGame.preferences.save();
        }

    }

    /**
     * Counts unread mail and stores matching flags in preferences: a connect or invite mail
     * depending on login, a sale mail on a 10% roll made only on the first call, and a bonus-gift
     * mail when a next bonus level exists and its read flag is unset. Example: logged out with the
     * connect mail unread, the sale roll hit and an unread bonus gives 3.
     */
    private void refreshMailBadge() {
        mailCount = 0;

        if (!ScreenManager.getInstance().getGame().isFacebookLoggedIn()) {
            if (!FruitCartoonGame.preferences.getBoolean("Is_Mail_FB_Connect", false))
                mailCount++;
        } else {
            // The invite mail counts only when the invite reward cooldown has passed.
            if (!FruitCartoonGame.preferences.getBoolean("Is_Mail_Invite_Friend", false) && SettingsStore.isCooldownElapsed("Invite_Friend"))
                mailCount++;
        }

        // random(1, 10) == 5 is a 1-in-10 roll; saleShown is set either way, so later calls never
        // roll again.
        if (MathUtils.random(1, 10) == 5 && !saleShown) {
            FruitCartoonGame.preferences.putBoolean("Is_Mail_Sale_Off", true);
            mailCount++;
        }
        saleShown = true;

        int lv = FruitCartoonGame.preferences.getMaxLevelPlayed(currentMode);

        // Reset and set again below so the flag matches the current next bonus level.
        FruitCartoonGame.preferences.putBoolean("Is_Mail_Gift_Bonus", false);

        int nextBonusLevel = UiEffects.nextBonusLevel(lv, currentMode);

        // A result above 0 means there is a next bonus level, and its number is stored with the
        // flag.
        if (nextBonusLevel > 0) {
            FruitCartoonGame.preferences.putBoolean("Is_Mail_Gift_Bonus", true);
            FruitCartoonGame.preferences.putInt("Is_Mail_Gift_Bonus_Level", nextBonusLevel);

            if (!FruitCartoonGame.preferences.getBoolean(currentMode + "_Read_Mail_Gift_Bonus_" + nextBonusLevel, false)) {
                mailCount++;
            }
        }

        mailButton.refreshCount("" + mailCount);
        FruitCartoonGame.preferences.save();
    }

    /**
     * Coin shop: its first callback refreshes the counter after a purchase, and its listener
     * clears the reference and returns state to Wait.
     */
    private void openShop() {
        state = PageState.Shop;

        shopDialog = new CoinShopDialog(new GameListener.ActionCallback() {
            @Override
            public void onAction() {
                coinLabel.setCoins(FruitCartoonGame.preferences.getCoins());
            }
        });

        shopDialog.setListener(new GameListener.ActionCallback() {
            @Override
            public void onAction() {
                shopDialog = null;
                state = PageState.Wait;
            }
        });

        addActor(shopDialog);
    }

    /**
     * Booster shop, wired the same way as the coin shop.
     */
    private void openBooster() {
        state = PageState.BuyBooster;

        boosterDialog = new ShopPopup(new GameListener.ActionCallback() {
            @Override
            public void onAction() {
                coinLabel.setCoins(FruitCartoonGame.preferences.getCoins());
            }
        });

        boosterDialog.setListener(new GameListener.ActionCallback() {
            @Override
            public void onAction() {
                boosterDialog = null;
                state = PageState.Wait;
            }
        });

        addActor(boosterDialog);
    }

    /**
     * Sale dialog, wired the same way as the coin shop.
     */
    private void openSaleDialog() {
        state = PageState.SaleDialog;

        saleDialog = new SaleDialog(new GameListener.ActionCallback() {
            @Override
            public void onAction() {
                coinLabel.setCoins(FruitCartoonGame.preferences.getCoins());
            }
        });

        saleDialog.setListener(new GameListener.ActionCallback() {
            @Override
            public void onAction() {
                saleDialog = null;
                state = PageState.Wait;
            }
        });

        addActor(saleDialog);
    }


    /**
     * Back returns to the main screen.
     */
    @Override
    protected void onBack() {

        ScreenManager.getInstance().setScreen(ScreenManager.ScreenType.MAIN);
    }

    /**
     * Each branch also checks the dialog reference, so a dialog state with no dialog falls back to
     * updating the whole stage. While a dialog acts alone, map animations and pending actions
     * pause.
     */
    @Override
    public void act(float delta) {

        // while a dialog is open only the dialog is updated
        if (state == PageState.Mission && missionDialog != null) {
            missionDialog.act(delta);
        } else if (state == PageState.Shop && shopDialog != null) {
            shopDialog.act(delta);
        } else if (state == PageState.BuyBooster && boosterDialog != null) {
            boosterDialog.act(delta);
        } else if (state == PageState.SaleDialog && saleDialog != null) {
            saleDialog.act(delta);
        } else {
            super.act(delta);
        }
    }

    /**
     * Re-syncs the map after outside changes: the coin display, each button's unlock state from
     * saveData, then a new friends request whose answer redraws avatars through onPairs. Does
     * nothing while hidden.
     */
    public void refresh() {

        if (state == PageState.Hide) return;

        coinLabel.setCoins(saveData.getCoins());
        int tol = levelNodes.size();

        for (int i = 0; i < tol; i++) {
            levelNodes.get(i).setUnlocked(saveData.isActive(currentMode, levelNodes.get(i).getLevel()));
        }

        ScreenManager.getInstance().getGame().getFriendsLastLevels(this, currentMode);
    }

    /**
     * Only animates: a coin fades in at the stage center over 0.1 seconds, flies to the counter in
     * 0.5, fades out in 0.1, then is removed and the counter shows the balance from preferences.
     * The argument does not change the balance, so callers add coins first.
     */
    private void giveCoins(int coin) {

        final RegionActor flyingCoin = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("coin"));
        flyingCoin.setSize(flyingCoin.getWidth() * 0.8f, flyingCoin.getHeight() * 0.8f);
        flyingCoin.setPosition(getWidth() / 2, getHeight() / 2);
        // Starts transparent for the fade-in.
        flyingCoin.setColor(1, 1, 1, 0);
        addActor(flyingCoin);

        SoundManager.getInstance().playSound(SoundManager.SoundType.GetCoin);

        flyingCoin.addAction(Actions.sequence(
                Actions.alpha(1, 0.1f),

                Actions.moveTo(coinLabel.getX() + 5, coinLabel.getY() + 5, 0.5f),

                Actions.alpha(0, 0.1f),

                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        flyingCoin.remove();
                        coinLabel.setCoins(FruitCartoonGame.preferences.getCoins());
                    }
                })));

        SoundManager.getInstance().playSound(SoundManager.SoundType.GetCoin);

    }
}
