package com.galravo.widgets;

import com.galravo.core.TextureAtlases;
import com.galravo.manager.FontManager;
import com.galravo.manager.SoundManager;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

/**
 * Displays an image button that runs a callback action on click.
 */
public class BoosterButton extends Group {
  private TypewriterLabel countLabel;
  RegionImage badge;

  private RegionImage icon;
  private SoundManager.SoundType clickSound = SoundManager.SoundType.Select;
  private SequenceAction pressAction = null;
  /**
   * Public so callers can read or reset it. It is cleared only by the final step of animatePress.
   */
  public boolean busy = false;

  private float originX = -1;
  private float originY = -1;

  /**
   * Custom image button that executes a runnable action on click.
   *
   * @param imageRegion image atlas region
   */
  public BoosterButton(TextureRegion imageRegion) {
    super();
    icon = new RegionImage(imageRegion);
    c(icon);
    f(icon.F(), icon.G());
    b_(Align.center);

    setTouchable(Touchable.enabled);

  }

  public BoosterButton(TextureRegion imageRegion, float width, float height) {
    icon = new RegionImage(imageRegion, width, height);
    c(icon);

    f(icon.F(), icon.G());
    b_(Align.center);

    setTouchable(Touchable.enabled);

  }

  /**
   * A one-shot pulse with no sound, no callback and no change to busy.
   */
  public void press() {


    t();

    // Captured before the pulse starts, so a later animatePress resets to the pre-pulse values.
    if (originX == -1) {
      originX = M();
      originY = N();
    }

    final SequenceAction pulse = Actions.sequence(
      Actions.d(0.15f, 0.1f, 1.2f, Interpolation.s), // press
      Actions.c(0.05f), // delay
      Actions.d(-0.15f, -0.1f, 1.2f, Interpolation.s)  // press-out
    );


    this.a(Actions.c(pulse));

  }

  /**
   * Each call adds another listener. The shared busy flag lets one click start only one press.
   */
  public void setClickAction(final RunnableAction clickAction) {

    c(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {

        if (!busy) {
          busy = true;
          try {
            // A fresh RunnableAction per click lets the callback run on every press, not just the
            // first.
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

  /**
   * The callback is appended after the release step, so it runs only once the animation ends. A
   * null action is skipped.
   */
  protected void animatePress(RunnableAction action) {

    try {
      SoundManager.getInstance().playSound(clickSound);
      SequenceAction seq;

      if (pressAction == null) {
        if (originX == -1) {
          originX = M();
          originY = N();
        }

        c(originX, originY);

        seq = Actions.sequence(
          Actions.d(0.20f, -0.1f, 0.15f, Interpolation.M), // press
          Actions.c(0.05f), // delay
          Actions.d(-0.2f, +0.1f, 0.15f, Interpolation.M)  // release
        );

        if (action != null)
          seq.addAction(action);

      } else {
        seq = pressAction;
        seq.addAction(action);
      }

      // busy is cleared only after the whole sequence, including the callback, has run.
      this.a(
        Actions.sequence(seq, Actions.run(new Runnable() {
          @Override
          public void run() {
            // animation finished
            busy = false;
          }

        }))
      );

    } catch (Exception e) {
      System.out.println(e.getMessage());
    }
  }

  /**
   * The label takes 75% of F() and is centred: with F() of 100 the label is 75 wide at 12.5. Any
   * later setCount then only updates this label and never creates the count badge.
   */
  public void setCaption(String text, BitmapFont font, float y) {

    countLabel = new TypewriterLabel(text, font);
    countLabel.f(F() * 0.75f, G());
    countLabel.b((F() - countLabel.F()) / 2, y);
    countLabel.b(Align.center);

    countLabel.fitToBounds();

    c(countLabel);

  }

  public void setCaptionAt(String text, BitmapFont font, float y, float offsetX) {

    countLabel = new TypewriterLabel(text, font);
    // With F() of 100 and offsetX of 20, the width is 60 and the x is 40.
    countLabel.f((F() - offsetX) * 0.75f, G());
    countLabel.b((F() - countLabel.F()) / 2 + offsetX, y);
    countLabel.b(Align.center);

    countLabel.fitToBounds();

    c(countLabel);

  }

  /**
   * Uses the caller's scale instead of fitToBounds, so text may overflow.
   */
  public void setCaptionScaled(String text, BitmapFont font, float y, float offsetX, float scale) {

    countLabel = new TypewriterLabel(text, font);
    countLabel.f((F() - offsetX) * 0.75f, G());
    countLabel.b((F() - countLabel.F()) / 2 + offsetX, y);
    countLabel.b(Align.center);

    countLabel.e(scale);

    c(countLabel);

  }

  public void setPriceTag(String text, BitmapFont font, float y, float offsetX, float areaWidth) {

    countLabel = new TypewriterLabel(text, font);
    countLabel.f((icon.F() - offsetX) * 0.5f + 6, G());
    countLabel.b(offsetX, y);
    countLabel.b(Align.right);
    countLabel.shrinkToWidth(areaWidth);

    c(countLabel);

    RegionImage img = new RegionImage(TextureAtlases.dialogScreenAtlas.a("coin"));
    img.b_(Align.center);
    // img.F() * scale works out to 25, and the other side keeps its ratio: 50x40 becomes 25x20.
    float scale = 25 / img.F();
    img.f(img.F() * scale, img.G() * scale);
    img.b(countLabel.D() + countLabel.F() + 4, countLabel.E() + (countLabel.G() - img.G()) / 2);

    c(img);

    // This text is always "15", whatever text was passed in.
    TypewriterLabel priceLabel = new TypewriterLabel("15", font);
    priceLabel.shrinkToWidth(areaWidth);
    priceLabel.i(countLabel.G());

    priceLabel.b(img.D() + img.F() + 4, countLabel.E());

    c(priceLabel);

  }

  public void showFreeBadge() {

    RegionImage freeBadge = new RegionImage(TextureAtlases.dialogScreenAtlas.a("free"));
    freeBadge.b_(Align.center);
    freeBadge.b(-freeBadge.F() + 28, 20);

    c(freeBadge);

  }

  public void showSecondFreeBadge() {

    RegionImage freeBadge = new RegionImage(TextureAtlases.dialogScreenAtlas.a("free2"));
    freeBadge.b_(Align.center);
    freeBadge.b(F() - 28, 49);

    c(freeBadge);

  }

  /**
   * Keeps the current size, so swapping the icon does not resize the button.
   */
  public void setIcon(TextureRegion icon) {

    this.icon.setRegionKeepSize(icon);

  }


  /**
   * Only the first call builds the badge and label and applies the "0" hiding rule. Later calls
   * just replace the text, so use refreshCount to update visibility.
   */
  public void setCount(String count) {

    if (countLabel == null) {

      badge = new RegionImage(TextureAtlases.homeScreenAtlas.a("bg_mail_number"));
      badge.f(40, 39);

      badge.b(F() - badge.F() * 0.75f, G() - badge.G() * 0.75f);

      c(badge);
      badge.setTouchable(Touchable.disabled); // badge doesn't respond to input

      BitmapFont fnt = FontManager.getInstance().getFont("booster");
      countLabel = new TypewriterLabel("" + count, fnt);
      countLabel.f(badge.F(), badge.G());
      countLabel.b(badge.D(), badge.E() + 3);
      countLabel.b(Align.center);
      countLabel.setTouchable(Touchable.disabled); // Label doesn't respond to input

      c(countLabel);

      if (count.equals("0")) {
        badge.c(false);
        countLabel.c(false);
      }

    } else {
      countLabel.a(count);
    }

  }

  /**
   * Shows or hides the badge and label on every call. A null count throws at the equals check.
   */
  public void refreshCount(String count) {

    if (countLabel != null)
      countLabel.a(count);

    if (count.equals("0")) {
      if (badge != null) badge.c(false);
      if (countLabel != null) countLabel.c(false);
    } else {
      if (badge != null) badge.c(true);
      if (countLabel != null) countLabel.c(true);
    }

  }

}
