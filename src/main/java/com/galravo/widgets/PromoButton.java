/*
 * A wobbling promotional button: a background region with a wrapped, fitted caption that rocks
 * between 5 and -5 degrees forever. For the "bg_ads" background, a randomly chosen animated sprite
 * is also added first, in the space below the raised background. setClickAction makes each
 * accepted click play a sound and a squash-and-stretch animation, then run the caller's Runnable,
 * and ignores further clicks until that has finished. scaleSprite can resize the sprite
 * afterwards.
 */
package com.galravo.widgets;

import com.galravo.sprite.AnimatedActor;
import com.galravo.core.TextureAtlases;
import com.galravo.core.UiEffects;
import com.galravo.manager.FontManager;
import com.galravo.manager.SoundManager;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

public class PromoButton extends Group {
  public enum PromoType {
    MoreGames,
    FreeCoin,
    Ad,
    NewGames,
    TopGames,
    DownloadGame
  }

  private SoundManager.SoundType clickSound = SoundManager.SoundType.Select;
  private SequenceAction pressAction = null;

  private TypewriterLabel text = null;

  /**
   * Set by an accepted click and cleared only by the last step of the press sequence.
   */
  private boolean busy = false;
  /**
   * -1 means "not captured yet". The first press records getScaleX() and getScaleY(), and every
   * later press passes those same values back to setScale(). A real value of exactly -1 counts as
   * not captured.
   */
  private float baseScaleX = -1;
  private float baseScaleY = -1;

  /**
   * Exists only for the "bg_ads" background; scaleSprite checks it for null.
   */
  AnimatedActor sprite;

  public PromoButton(String backgroundRegionName, String label) {

    boolean promoFlag = backgroundRegionName.equals("bg_ads");
    if (promoFlag) {

      // random(1, 3) includes both ends, so each button picks one of three animation ids.
      int r = MathUtils.random(1, 3);
      String animId = "baby" + r;
      sprite = UiEffects.createSprite(animId, animId);
      sprite.setOrigin(Align.bottom);
      // Scales the sprite so it shows 75 units tall, for example scale 0.5 for a 150-tall sprite;
      // the bottom origin keeps its base in place while it scales.
      sprite.setScale(75 / sprite.getHeight());
      float xOffset = sprite.getWidth() / 2f;
      sprite.setX(xOffset);
      sprite.setSpeed(20);
      addActor(sprite);
      sprite.setName(animId);

    }

    RegionImage bg = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion(backgroundRegionName));
    bg.setOrigin(bg.getWidth() / 2, bg.getHeight() / 2);
    addActor(bg);

    if (promoFlag) {
      // Raised by 55 to leave room below for the sprite.
      bg.setPosition(20, 55);
      // Background 200x100 gives setSize(200, 155) here, against setSize(200, 100) for other names.
      setSize(bg.getWidth(), bg.getHeight() + 55);

    } else
      setSize(bg.getWidth(), bg.getHeight());

    // Runs after setSize() so it reads the group's updated values.
    bg.setOrigin(getWidth() / 2, getHeight() / 2);

    TypewriterLabel lbl = new TypewriterLabel(label, FontManager.getInstance().getFont("fntMission"));
    lbl.setAlignment(Align.center);
    // 0.8 is the starting scale that fitToBounds shrinks from.
    lbl.setFontScaleX(0.8f);

    lbl.setSize(bg.getWidth() - 15, bg.getHeight() - 15);
    lbl.setPosition(bg.getX() + (bg.getWidth() - lbl.getWidth()) / 2, bg.getY() + (bg.getHeight() - lbl.getHeight()) / 2);
    // Wrap is set before fitToBounds because a wrapped Label reports a pref width of 0, which
    // sends fitToBounds to its height loop: if the text is too tall, the scale steps from 0.8 to
    // 0.76, then 0.72 and so on until it fits.
    lbl.setWrap(true);
    lbl.fitToBounds();

    addActor(lbl);

    // endless wobble of the background
    bg.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.sequence(
      Actions.rotateTo(5, 0.5f),
      Actions.rotateTo(0, 0.5f),
      Actions.rotateTo(-5, 0.5f),
      Actions.rotateTo(0, 0.5f)
    )));

    // For "bg_ads", the background and caption move into a child group so they rock together about
    // that group's centre, instead of the background rocking under a caption that stays still.
    if (promoFlag) {
      Group g = new Group();
      addActor(g);
      g.setPosition(bg.getX(), bg.getY());
      // bg's position was copied into g's position before this reset, so the background stays
      // where it was on screen.
      bg.setPosition(0, 0);
      g.addActor(bg);
      g.setSize(bg.getWidth(), bg.getHeight());
      g.setOrigin(Align.center);
      g.addActor(lbl);
      // Converts the label's position from this button's coordinates to g's by subtracting g's
      // offset, so it keeps its place on screen.
      lbl.setPosition(lbl.getX() - g.getX(), lbl.getY() - g.getY());
      // Removes the background's own wobble so that it does not add to the one g now runs.
      bg.clearActions();
      g.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.sequence(
        Actions.rotateTo(5, 0.5f),
        Actions.rotateTo(0, 0.5f),
        Actions.rotateTo(-5, 0.5f),
        Actions.rotateTo(0, 0.5f)
      )));
    }

  }

  public void setClickAction(final RunnableAction clickAction) {

    addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {

        if (!busy) {
          busy = true;
          try {
            // A fresh RunnableAction around the same Runnable is built for each click, keeping the
            // caller's action object out of the sequence.
            RunnableAction action = new RunnableAction();
            action.setRunnable(clickAction.getRunnable());

            animatePress(action);

          } catch (Exception e) {
            System.out.println(e.getMessage());
          }
        }

      }


    });
  }

  protected void animatePress(RunnableAction action) {
    SoundManager.getInstance().playSound(clickSound);

    if (baseScaleX == -1) {
      baseScaleX = getScaleX();
      baseScaleY = getScaleY();
    }

    // Resets to the base so the relative scaleBy steps always start from it: 1 by 1 goes to 1.2 by
    // 0.9 and back.
    setScale(baseScaleX, baseScaleY);

    // The order is press animation, then the click Runnable, then clearing busy, so the callback
    // runs after 0.35 seconds of animation and clicks are ignored until it returns.
    this.addAction(
      Actions.sequence((pressAction == null
        ? Actions.sequence(
        Actions.scaleBy(0.20f, -0.1f, 0.15f, Interpolation.swingOut), // press
        Actions.delay(0.05f), // delay
        Actions.scaleBy(-0.2f, +0.1f, 0.15f, Interpolation.swingOut))  // release
        : pressAction), action,
        Actions.run(new Runnable() {
          @Override
          public void run() {
            // animation finished
            busy = false;
          }

        }))
    );
  }

  /**
   * Passes minus the size of the change to setY() whether it grows or shrinks: 100 to 120 and 120
   * to 100 both give setY(-20). Does nothing without the "bg_ads" sprite.
   */
  public void scaleSprite(float scale) {

    if (sprite != null) {

      // Heights include the scale, so a 150-tall sprite at scale 0.5 counts as 75.
      float heightBefore = sprite.getHeight() * sprite.getScaleY();

      sprite.setScale(scale);

      float heightAfter = sprite.getHeight() * sprite.getScaleY();
      if (heightAfter > heightBefore)
        sprite.setY(heightBefore - heightAfter);
      else
        sprite.setY(heightAfter - heightBefore);

    }

  }

}
