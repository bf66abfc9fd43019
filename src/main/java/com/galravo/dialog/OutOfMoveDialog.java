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

/**
 * Shown when the player runs out of moves. It offers continuing for 15 coins or, when a video is
 * available, watching one for free, and reports the outcome to a ConfirmCallback.
 */
public class OutOfMoveDialog extends PopupLayer {
    private GameListener.ConfirmCallback listener4;

    private int count;
    private Level.MissionType targetType;
    private boolean videoReady;

    public OutOfMoveDialog(int target, Level.MissionType type, GameListener.ConfirmCallback confirmListener) {
        super();

        this.count = target;
        this.targetType = type;
        listener4 = confirmListener;

        // Stays empty for a mission type with no case here, or for a KillDragon stage other than 1
        // or 2. In that case text keeps its empty default and the count label shows nothing.
        String name = "";
        int phase = FruitCartoonGame.preferences.getCurrentMode();
        // A zero target uses the extra-mission text whatever the mission type.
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

        // The field initializer for text runs before this constructor body, so the declaration
        // below does not overwrite this assignment.
        if (!name.equals("")) {
            text = LocalizedStrings.getInstance().get(name);
        }

        videoReady = FruitCartoonGame.preferences.getBoolean("isDisplayVideo");
        // Starts false even when the preference is set. Only the game's action callback turns it
        // on, and buildLayout uses whatever value it holds at that point.
        if (videoReady) {
            videoReady = false;
            ScreenManager.getInstance().getGame().runAction(new GameListener.ActionCallback() {
                @Override
                public void onAction() {
                    videoReady = true;
                }
            });
        }
    }

    String text = "";

    @Override
    protected void buildLayout() {
        super.buildLayout();

        final RegionActor box = new RegionActor(TextureAtlases.dialogScreenAtlas.a("box_mission"));
        box.f(545, 389);
        box.b((640 - box.F()) / 2, 240);
        contentGroup.c(box);

        final RegionImage model = new RegionImage(TextureAtlases.dialogScreenAtlas.a("model_out_of_move"));
        model.b_(Align.center);
        model.d(0.8f);
        model.b(box.D() + (box.F() - model.F()) / 2 - 10, box.E() + box.G() - 65);
        contentGroup.c(model);

        model.S();

        RegionActor bgTitle = new RegionActor(TextureAtlases.dialogScreenAtlas.a("bg_title_mission"));
        bgTitle.f(359, 92);
        bgTitle.b((640 - bgTitle.F()) / 2, box.E() + box.G() - bgTitle.G() / 2.0f - 40);
        contentGroup.c(bgTitle);

        BitmapFont titleFont = FontManager.getInstance().getFont("dialog_title");
        final TypewriterLabel title = new TypewriterLabel(LocalizedStrings.getInstance().get("dlg_out_of_move"), titleFont);
        title.h(bgTitle.F() - 45);
        title.b(bgTitle.D() + 30, bgTitle.E() + (bgTitle.G() - title.G()) / 2 + 5);
        title.b(Align.center);
        title.fitToBounds();
        contentGroup.c(title);

        final BoosterButton btnClose = new BoosterButton(TextureAtlases.dialogScreenAtlas.a("btn_close"));
        btnClose.b(box.D() + box.F() - 86, box.E() + box.G() - 80);
        btnClose.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                runOnContent(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        listener4.onCancelled();
                        close();
                    }
                }));
            }
        }));
        contentGroup.c(btnClose);

        TypewriterLabel contentLabel;
        // Only a positive count is formatted into text, as its format argument. With count 5, a
        // "%d" in text becomes "5". Zero and negative counts use the fixed extra-mission text.
        if (count > 0) {
            contentLabel = new TypewriterLabel(String.format(text, count), FontManager.getInstance().getFont("fntMission"));
        } else {
            contentLabel = new TypewriterLabel(LocalizedStrings.getInstance().get("text_extra_mission2"), FontManager.getInstance().getFont("fntMission"));
        }
        contentLabel.f(box.F() - 70, 90);
        contentLabel.b(Align.left);
        contentLabel.a(true);
        contentLabel.b(box.D() + 35, box.E() + 202);
        contentLabel.fitToBounds();
        // Limits the value reported by q() to at most 0.8; smaller values are left unchanged.
        if (contentLabel.q() > 0.8f) contentLabel.e(0.8f);
        contentGroup.c(contentLabel);

        TypewriterLabel msgLabel = new TypewriterLabel(LocalizedStrings.getInstance().get("text_extra_move"), FontManager.getInstance().getFont("fntMission"));
        msgLabel.f(box.F() - 70, 58);
        msgLabel.a(true);
        msgLabel.b(Align.topLeft);
        msgLabel.b(box.D() + 35, box.E() + 135);
        msgLabel.fitToBounds();
        if (msgLabel.q() > 0.8f) msgLabel.e(0.8f);
        contentGroup.c(msgLabel);

        final CoinCounter coinCounter = new CoinCounter();
        final BoosterButton btnPlay = new BoosterButton(TextureAtlases.dialogScreenAtlas.a("dialog_button_bg"),199,83);
        btnPlay.setPriceTag(LocalizedStrings.getInstance().get("play_on"), FontManager.getInstance().getFont("button"), 12, 20, 0.5f);
        contentGroup.c(btnPlay);
        btnPlay.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                // Costs 15 coins. With 20 the player keeps 5 and continues. With 14 or fewer the
                // coin shop opens instead and nothing is spent.
                if (FruitCartoonGame.preferences.getCoins() >= 15) {
                    // Paid once: a tap before the dialog has left must not pay again.
                    btnPlay.a(Touchable.disabled);
                    SoundManager.getInstance().playSound(SoundManager.SoundType.GetCoin);

                    FruitCartoonGame.preferences.addCoins(-15);
                    // Saved right away, so the deduction is stored before the confirm callback
                    // runs.
                    FruitCartoonGame.preferences.save();

                    coinCounter.setCoins(FruitCartoonGame.preferences.getCoins());

                    final TypewriterLabel label = new TypewriterLabel("-15 " + LocalizedStrings.getInstance().get("coins"), FontManager.getInstance().getFont("fntMission"));
                    label.e(0.9f);
                    label.b(btnPlay.D(), btnPlay.E());
                    contentGroup.c(label);
                    label.b(1, 1, 1, 0f);
                    label.a(Actions.a(Actions.b(Actions.e(1, 0.1f), Actions.b(0, 100, 0.4f)),
                            Actions.e(0, 0.1f), Actions.run(new Runnable() {

                                @Override
                                public void run() {
                                    label.d_();
                                    // onConfirm and close run only from this Runnable at the end
                                    // of the label's action chain, not directly on click, and
                                    // after label.d_().
                                    runOnContent(Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener4.onConfirm();
                                            close();
                                        }
                                    }));
                                }
                            })));
                } else {
                    // The shop's callback refreshes the counter so a purchase shows at once. The
                    // player must press play again to spend.
                    CoinShopDialog dialog = new CoinShopDialog(new GameListener.ActionCallback() {
                        @Override
                        public void onAction() {
                            coinCounter.setCoins(FruitCartoonGame.preferences.getCoins());
                        }
                    });
                    c(dialog);
                }
            }
        }));

        // btnVideo's position is taken from btnPlay's, so btnPlay is placed first in this branch.
        if (!videoReady) {
            btnPlay.b(box.D() + (box.F()-btnPlay.F())/2, box.E() + 53);
        } else {
            btnPlay.b(box.D() + 286, box.E() + 53);

            final BoosterButton btnVideo = new BoosterButton(TextureAtlases.dialogScreenAtlas.a("bg_btn_video"));
            btnVideo.setCaptionScaled(LocalizedStrings.getInstance().get("watch_video"), FontManager.getInstance().getFont("button"), 12, 20, 0.45f);
            btnVideo.b(box.D() + 74, btnPlay.E());
            btnVideo.showFreeBadge();
            contentGroup.c(btnVideo);
            btnVideo.setClickAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    // Each click replaces the game's confirm callback with this one.
                    ScreenManager.getInstance().getGame().setListener(new GameListener.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            btnVideo.c(false);
                            runOnContent(Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    // Clearing the flag means the next constructor leaves
                                    // videoReady false and shows no video button.
                                    FruitCartoonGame.preferences.putBoolean("isDisplayVideo", false);
                                    FruitCartoonGame.preferences.save();
                                    listener4.onConfirm();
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
        coinCounter.b(5, w().af() - coinCounter.G() - 25);
        c(coinCounter);
        coinCounter.c(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // This constructor callback is empty. The counter refresh comes from the listener
                // set just below.
                CoinShopDialog dialog = new CoinShopDialog(new GameListener.ActionCallback() {
                    @Override
                    public void onAction() {
                    }
                });
                OutOfMoveDialog.this.c(dialog);
                dialog.setListener(new GameListener.ActionCallback() {
                    @Override
                    public void onAction() {
                        coinCounter.setCoins(FruitCartoonGame.preferences.getCoins());
                    }
                });
                // Returning true claims the touch, so libGDX keeps sending this pointer's later
                // events to this listener.
                return true;
            }
        });
        // A base offset of 100 plus three quarters of the amount by which w().af() exceeds 960.
        // That gives 100 at 960 and 340 at 1280.
        contentGroup.b(0, 100 + (w().af() - 960) * 0.75f);
    }

    @Override
    protected void onClose() {
        // onCancelled is reported before close(), the same order the close button uses.
        listener4.onCancelled();
        close();
    }
}
