/*
 * Offers the player more moves after running out, either for 15 coins or, when a rewarded video is
 * ready, for watching one. The constructor turns the mission type and remaining count into a
 * localized message and asks the game whether a video is ready. buildLayout then uses both to lay
 * out the box, texts, buttons and a coin counter. Paying or watching the video calls onConfirm and
 * then closes, while the close button and onClose report onCancelled. When coins are short, a
 * CoinShopDialog opens on top, and its callback refreshes the counter.
 */
package com.galravo.dialog;

import com.galravo.core.TextureAtlases;
import com.galravo.fruitcartoon.FruitCartoonGame;
import com.galravo.level.GameListener;
import com.galravo.level.Level;
import com.galravo.manager.FontManager;
import com.galravo.manager.LocalizedStrings;
import com.galravo.manager.ScreenManager;
import com.galravo.manager.SoundManager;
import com.galravo.widgets.BoosterButton;
import com.galravo.widgets.CoinCounter;
import com.galravo.widgets.RegionActor;
import com.galravo.widgets.RegionImage;
import com.galravo.widgets.TypewriterLabel;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

public class OutOfMoveDialog extends PopupLayer {
    /**
     * Used on every exit: onConfirm after paying or watching, and onCancelled from the close
     * button and from onClose.
     */
    private GameListener.ConfirmCallback confirmCallback;

    /**
     * Remaining target amount. Above zero it is formatted into text; otherwise a fixed message is
     * shown.
     */
    private int count;
    private Level.MissionType targetType;
    /**
     * True only if the isDisplayVideo preference was set and the readiness callback ran before
     * buildLayout reads this field.
     */
    private boolean videoReady;

    public OutOfMoveDialog(int target, Level.MissionType type, GameListener.ConfirmCallback confirmListener) {
        super();

        this.count = target;
        this.targetType = type;
        confirmCallback = confirmListener;

        String name = "";
        // Read only in the KillDragon case, which has separate keys for mode 1 and mode 2. Any
        // other mode leaves name empty.
        int phase = FruitCartoonGame.preferences.getCurrentMode();
        // A zero target takes priority over the mission type.
        if (target == 0) {
            name = "text_extra_mission2";
        } else if (targetType == Level.MissionType.SuperChain || targetType == Level.MissionType.ClearChain) {
            name = "target_name_clearchain";
        } else if (targetType == Level.MissionType.CollectType) {
            name = "target_name_collect_type";
        } else if (targetType == Level.MissionType.CellType) {
            name = "target_name_celltype";
        } else if (targetType == Level.MissionType.ClearIce) {
            name = "target_name_ice";
        } else if (targetType == Level.MissionType.Kill) {
            name = "target_name_kill";
        } else if (targetType == Level.MissionType.ClearAll) {
            name = "target_name_clearall";
        } else if (targetType == Level.MissionType.ClearBlocker || targetType == Level.MissionType.ClearBlockerSpecial) {
            name = "target_name_clearblocker";
        } else if (targetType == Level.MissionType.FruitClimb) {
            name = "target_name_climb";
        } else if (targetType == Level.MissionType.FindKey) {
            name = "target_name_findkey";
        } else if (targetType == Level.MissionType.CollectPower) {
            name = "target_name_collect_power";
        } else if  (targetType == Level.MissionType.KillDragon) {
            if (phase == 1) {
                name = "target_name_killdragon";
            } else if (phase ==2) {
                name = "target_name_killdragon_campagn";
            }
        } else if (targetType == Level.MissionType.Stretch) {
            name = "target_name_stretch";
        }

        // With no matching key, text keeps its empty default and buildLayout formats an empty
        // string.
        if (!name.equals("")) {
            text = LocalizedStrings.getInstance().get(name);
        }

        // The flag is cleared first and set back to true only by the readiness callback, so an
        // unready video leaves it false.
        videoReady = FruitCartoonGame.preferences.getBoolean("isDisplayVideo");
        if (videoReady) {
            videoReady = false;
            ScreenManager.getInstance().getGame().ifRewardedVideoReady(new GameListener.ActionCallback() {
                @Override
                public void onAction() {
                    videoReady = true;
                }
            });
        }
    }

    /**
     * Instance initializers run before the constructor body, so this empty default is set first
     * and does not overwrite the constructor's assignment.
     */
    String text = "";

    @Override
    protected void buildLayout() {
        super.buildLayout();

        final RegionActor box = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("box_mission"));
        box.setSize(545, 389);
        // x = (640 - 545) / 2 = 47.5, so the box spans y 240 to 629.
        box.setPosition((640 - box.getWidth()) / 2, 240);
        contentGroup.addActor(box);

        final RegionImage model = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("model_out_of_move"));
        model.setOrigin(Align.center);
        model.setScale(0.8f);
        // Near the top of the box: 629 - 65 = 564.
        model.setPosition(box.getX() + (box.getWidth() - model.getWidth()) / 2 - 10, box.getY() + box.getHeight() - 65);
        contentGroup.addActor(model);

        // Added after the box but moved to the back of contentGroup, so the box and the title draw
        // over it.
        model.toBack();

        RegionActor bgTitle = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("bg_title_mission"));
        bgTitle.setSize(359, 92);
        // Centred and straddling the box top: 629 - 46 - 40 = 543.
        bgTitle.setPosition((640 - bgTitle.getWidth()) / 2, box.getY() + box.getHeight() - bgTitle.getHeight() / 2.0f - 40);
        contentGroup.addActor(bgTitle);

        BitmapFont titleFont = FontManager.getInstance().getFont("dialog_title");
        final TypewriterLabel title = new TypewriterLabel(LocalizedStrings.getInstance().get("dlg_out_of_move"), titleFont);
        title.setWidth(bgTitle.getWidth() - 45);
        title.setPosition(bgTitle.getX() + 30, bgTitle.getY() + (bgTitle.getHeight() - title.getHeight()) / 2 + 5);
        title.setAlignment(Align.center);
        title.fitToBounds();
        contentGroup.addActor(title);

        final BoosterButton btnClose = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("btn_close"));
        btnClose.setPosition(box.getX() + box.getWidth() - 86, box.getY() + box.getHeight() - 80);
        btnClose.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                runOnContent(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Reports the cancel before closing.
                        confirmCallback.onCancelled();
                        close();
                    }
                }));
            }
        }));
        contentGroup.addActor(btnClose);

        TypewriterLabel contentLabel;
        if (count > 0) {
            // text is used as a format pattern and count fills it. For example, a pattern holding
            // %d with count 12 shows 12 in that place.
            contentLabel = new TypewriterLabel(String.format(text, count), FontManager.getInstance().getFont("fntMission"));
        } else {
            contentLabel = new TypewriterLabel(LocalizedStrings.getInstance().get("text_extra_mission2"), FontManager.getInstance().getFont("fntMission"));
        }
        contentLabel.setSize(box.getWidth() - 70, 90);
        contentLabel.setAlignment(Align.left);
        contentLabel.setWrap(true);
        // The mission text sits 202 above the box bottom, at y 442, above the extra-move message
        // at 240 + 135 = 375.
        contentLabel.setPosition(box.getX() + 35, box.getY() + 202);
        contentLabel.fitToBounds();
        // Limits the value reported by getFontScaleX() to at most 0.8; smaller values are left
        // unchanged.
        if (contentLabel.getFontScaleX() > 0.8f) contentLabel.setFontScaleX(0.8f);
        contentGroup.addActor(contentLabel);

        TypewriterLabel msgLabel = new TypewriterLabel(LocalizedStrings.getInstance().get("text_extra_move"), FontManager.getInstance().getFont("fntMission"));
        msgLabel.setSize(box.getWidth() - 70, 58);
        msgLabel.setWrap(true);
        msgLabel.setAlignment(Align.topLeft);
        msgLabel.setPosition(box.getX() + 35, box.getY() + 135);
        msgLabel.fitToBounds();
        // The same 0.8 ceiling on horizontal scale as the mission text.
        if (msgLabel.getFontScaleX() > 0.8f) msgLabel.setFontScaleX(0.8f);
        contentGroup.addActor(msgLabel);

        // Created before the play handler so that the handler and both shop callbacks can refresh
        // the same counter.
        final CoinCounter coinCounter = new CoinCounter();
        final BoosterButton btnPlay = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("dialog_button_bg"),199,83);
        btnPlay.setPriceTag(LocalizedStrings.getInstance().get("play_on"), FontManager.getInstance().getFont("button"), 12, 20, 0.5f);
        contentGroup.addActor(btnPlay);
        btnPlay.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                // Needs at least 15 coins: 20 coins leaves 5 after paying, and 14 opens the shop
                // instead.
                if (FruitCartoonGame.preferences.getCoins() >= 15) {
                    // Paid once: a tap before the dialog has left must not pay again.
                    btnPlay.setTouchable(Touchable.disabled);
                    SoundManager.getInstance().playSound(SoundManager.SoundType.GetCoin);

                    FruitCartoonGame.preferences.addCoins(-15);
                    FruitCartoonGame.preferences.save();

                    // Shows the balance after the deduction.
                    coinCounter.setCoins(FruitCartoonGame.preferences.getCoins());

                    final TypewriterLabel label = new TypewriterLabel("-15 " + LocalizedStrings.getInstance().get("coins"), FontManager.getInstance().getFont("fntMission"));
                    label.setFontScaleX(0.9f);
                    label.setPosition(btnPlay.getX(), btnPlay.getY());
                    contentGroup.addActor(label);
                    label.setColor(1, 1, 1, 0f);
                    // The label fades in over 0.1 s while rising 100 over 0.4 s, then fades out
                    // over 0.1 s. About 0.5 s pass before the final Runnable runs.
                    label.addAction(Actions.sequence(Actions.parallel(Actions.alpha(1, 0.1f), Actions.moveBy(0, 100, 0.4f)),
                            Actions.alpha(0, 0.1f), Actions.run(new Runnable() {

                                @Override
                                public void run() {
                                    label.remove();
                                    // onConfirm and close run only from this Runnable at the end
                                    // of the label's action chain, not directly on click, and
                                    // after label.remove().
                                    runOnContent(Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            confirmCallback.onConfirm();
                                            close();
                                        }
                                    }));
                                }
                            })));
                } else {
                    // Not enough coins: the shop opens as a child of this dialog, btnPlay stays
                    // enabled, and the callback updates the counter to the new balance.
                    CoinShopDialog dialog = new CoinShopDialog(new GameListener.ActionCallback() {
                        @Override
                        public void onAction() {
                            coinCounter.setCoins(FruitCartoonGame.preferences.getCoins());
                        }
                    });
                    addActor(dialog);
                }
            }
        }));

        if (!videoReady) {
            // Without a video, the play button is centred: 47.5 + (545 - 199) / 2 = 220.5, at y
            // 293.
            btnPlay.setPosition(box.getX() + (box.getWidth()-btnPlay.getWidth())/2, box.getY() + 53);
        } else {
            // With a video, the two buttons share the row: play at x 333.5 and video at 47.5 + 74
            // = 121.5.
            btnPlay.setPosition(box.getX() + 286, box.getY() + 53);

            final BoosterButton btnVideo = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("bg_btn_video"));
            btnVideo.setCaptionScaled(LocalizedStrings.getInstance().get("watch_video"), FontManager.getInstance().getFont("button"), 12, 20, 0.45f);
            btnVideo.setPosition(box.getX() + 74, btnPlay.getY());
            btnVideo.showFreeBadge();
            contentGroup.addActor(btnVideo);
            btnVideo.setClickAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    ScreenManager.getInstance().getGame().showRewardedVideo(new GameListener.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            // Hidden as soon as the video reports success, before the close runs.
                            btnVideo.setVisible(false);
                            runOnContent(Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    // Clearing the flag means the constructor of any later dialog
                                    // leaves videoReady false and shows no video button.
                                    FruitCartoonGame.preferences.putBoolean("isDisplayVideo", false);
                                    FruitCartoonGame.preferences.save();
                                    confirmCallback.onConfirm();
                                    close();
                                }
                            }));
                        }

                        @Override
                        public void onCancelled() {
                        }
                    });
                }
            }));
        }

        // coins
        coinCounter.setPosition(5, getStage().getHeight() - coinCounter.getHeight() - 25);
        // Added to the dialog itself, not to contentGroup, so it stays at the top left when
        // contentGroup is shifted.
        addActor(coinCounter);
        coinCounter.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // This path builds the shop with an empty callback and then installs the
                // refreshing listener through setListener. btnPlay instead passes the refresh as
                // the constructor callback.
                CoinShopDialog dialog = new CoinShopDialog(new GameListener.ActionCallback() {
                    @Override
                    public void onAction() {
                    }
                });
                OutOfMoveDialog.this.addActor(dialog);
                dialog.setListener(new GameListener.ActionCallback() {
                    @Override
                    public void onAction() {
                        coinCounter.setCoins(FruitCartoonGame.preferences.getCoins());
                    }
                });
                // Returning true claims the touch for this listener.
                return true;
            }
        });
        // A base offset of 100 plus three quarters of the amount by which getStage().getHeight()
        // exceeds 960. That gives 100 at 960 and 340 at 1280.
        contentGroup.setPosition(0, 100 + (getStage().getHeight() - 960) * 0.75f);
    }

    @Override
    protected void onClose() {
        confirmCallback.onCancelled();
        close();
    }
}
