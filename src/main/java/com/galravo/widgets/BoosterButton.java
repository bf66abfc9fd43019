/*
 * A scene2d group that wraps an icon image, plays a sound and a squash-and-stretch press animation
 * when clicked, and then runs a Runnable the caller supplies. setClickAction registers the
 * listener, and each accepted click goes through animatePress, which uses busy to hold off further
 * clicks until the animation and the callback have both run. The caption, price-tag and count
 * methods all store their label in the same countLabel field, so whichever runs last owns it.
 * setCount builds the corner badge only when no label exists yet. press and animatePress share
 * baseScaleX and baseScaleY, which are captured by whichever of them runs first.
 */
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
  /**
   * Holds the most recent label created by any caption method or by setCount; refreshCount and
   * later setCount calls update only this one label.
   */
  private TypewriterLabel countLabel;
  /**
   * Created only by setCount, so it stays null after a caption method has set countLabel, and
   * refreshCount then skips it.
   */
  RegionImage badge;

  private RegionImage icon;
  private SoundManager.SoundType clickSound = SoundManager.SoundType.Select;
  private SequenceAction pressAction = null;
  /**
   * True from an accepted click until the last run step of the press sequence; clicks that arrive
   * in between are ignored.
   */
  public boolean busy = false;

  /**
   * -1 marks the base scale as not captured yet; the first call to press or animatePress records
   * the current scale here.
   */
  private float baseScaleX = -1;
  private float baseScaleY = -1;

  /**
   * Custom image button that executes a runnable action on click.
   *
   * @param imageRegion image atlas region
   */
  public BoosterButton(TextureRegion imageRegion) {
    super();
    icon = new RegionImage(imageRegion);
    addActor(icon);
    // The group takes the icon's size, so a 120x80 region gives a 120x80 group whose centre origin
    // is at (60, 40), the point the press scaling pivots on.
    setSize(icon.getWidth(), icon.getHeight());
    setOrigin(Align.center);

    setTouchable(Touchable.enabled);

  }

  /**
   * Same as the one-argument constructor, except that the icon is forced to width by height
   * instead of keeping the region's own size.
   */
  public BoosterButton(TextureRegion imageRegion, float width, float height) {
    icon = new RegionImage(imageRegion, width, height);
    addActor(icon);

    setSize(icon.getWidth(), icon.getHeight());
    setOrigin(Align.center);

    setTouchable(Touchable.enabled);

  }

  public void press() {


    // Drops every action the group is running, so calling press again restarts the pulse instead
    // of stacking a second forever loop.
    clearActions();

    if (baseScaleX == -1) {
      baseScaleX = getScaleX();
      baseScaleY = getScaleY();
    }

    // Each cycle grows the scale by 0.15 in x and 0.1 in y over 1.2 seconds, pauses 0.05 seconds,
    // then shrinks by the same amounts, so from a base of 1 by 1 it reaches 1.15 by 1.1 and
    // returns.
    final SequenceAction pulse = Actions.sequence(
      Actions.scaleBy(0.15f, 0.1f, 1.2f, Interpolation.pow5), // press
      Actions.delay(0.05f), // delay
      Actions.scaleBy(-0.15f, -0.1f, 1.2f, Interpolation.pow5)  // press-out
    );


    this.addAction(Actions.forever(pulse));

  }

  public void setClickAction(final RunnableAction clickAction) {

    addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {

        if (!busy) {
          busy = true;
          try {
            // A fresh RunnableAction wrapping the same Runnable is built for each click, so the
            // caller's action object is never placed in a sequence itself and can serve every
            // click.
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

    try {
      SoundManager.getInstance().playSound(clickSound);
      SequenceAction seq;

      if (pressAction == null) {
        if (baseScaleX == -1) {
          baseScaleX = getScaleX();
          baseScaleY = getScaleY();
        }

        // Resets to the captured base before the relative scaleBy steps, so every press starts
        // from the same scale: from 1 by 1 it reaches 1.2 by 0.9 and returns to 1 by 1.
        setScale(baseScaleX, baseScaleY);

        seq = Actions.sequence(
          Actions.scaleBy(0.20f, -0.1f, 0.15f, Interpolation.swingOut), // press
          Actions.delay(0.05f), // delay
          Actions.scaleBy(-0.2f, +0.1f, 0.15f, Interpolation.swingOut)  // release
        );

        // The click Runnable is appended after the release step, so it runs only once the
        // 0.35-second press animation has played.
        if (action != null)
          seq.addAction(action);

      } else {
        seq = pressAction;
        seq.addAction(action);
      }

      // busy is cleared in a run step placed after the whole sequence, click Runnable included, so
      // the next click is accepted only after that Runnable has returned.
      this.addAction(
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
   * The label takes 75% of getWidth() and is centred: with getWidth() of 100 the label is 75 wide
   * at 12.5. Any later setCount then only updates this label and never creates the count badge.
   */
  public void setCaption(String text, BitmapFont font, float y) {

    countLabel = new TypewriterLabel(text, font);
    countLabel.setSize(getWidth() * 0.75f, getHeight());
    countLabel.setPosition((getWidth() - countLabel.getWidth()) / 2, y);
    countLabel.setAlignment(Align.center);

    // When the text is wider than the 75% box, fitToBounds shrinks the font scale in proportion to
    // the overflow.
    countLabel.fitToBounds();

    addActor(countLabel);

  }

  public void setCaptionAt(String text, BitmapFont font, float y, float offsetX) {

    countLabel = new TypewriterLabel(text, font);
    // With getWidth() of 100 and offsetX of 20, the width is 60 and the x is 40.
    countLabel.setSize((getWidth() - offsetX) * 0.75f, getHeight());
    countLabel.setPosition((getWidth() - countLabel.getWidth()) / 2 + offsetX, y);
    countLabel.setAlignment(Align.center);

    countLabel.fitToBounds();

    addActor(countLabel);

  }

  public void setCaptionScaled(String text, BitmapFont font, float y, float offsetX, float scale) {

    countLabel = new TypewriterLabel(text, font);
    // Uses the same box as setCaptionAt but sets the font scale directly instead of fitting it, so
    // nothing here shrinks text that is wider than the box.
    countLabel.setSize((getWidth() - offsetX) * 0.75f, getHeight());
    countLabel.setPosition((getWidth() - countLabel.getWidth()) / 2 + offsetX, y);
    countLabel.setAlignment(Align.center);

    countLabel.setFontScaleX(scale);

    addActor(countLabel);

  }

  public void setPriceTag(String text, BitmapFont font, float y, float offsetX, float areaWidth) {

    countLabel = new TypewriterLabel(text, font);
    // Sized from the icon, not the group: an icon 100 wide with offsetX 20 gives a label 46 wide
    // at x 20, and its right-aligned text ends next to the coin.
    countLabel.setSize((icon.getWidth() - offsetX) * 0.5f + 6, getHeight());
    countLabel.setPosition(offsetX, y);
    countLabel.setAlignment(Align.right);
    // areaWidth goes to shrinkToWidth as a cap on the font scale, not as a width.
    countLabel.shrinkToWidth(areaWidth);

    addActor(countLabel);

    RegionImage img = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("coin"));
    img.setOrigin(Align.center);
    // img.getWidth() * scale works out to 25, and the other side keeps its ratio: 50x40 becomes
    // 25x20.
    float scale = 25 / img.getWidth();
    img.setSize(img.getWidth() * scale, img.getHeight() * scale);
    // The coin sits 4 units to the right of the label's box and is centred on the label's height.
    img.setPosition(countLabel.getX() + countLabel.getWidth() + 4, countLabel.getY() + (countLabel.getHeight() - img.getHeight()) / 2);

    addActor(img);

    // A second label with the fixed text "15" follows 4 units to the right of the coin, at the
    // same y as the first label.
    TypewriterLabel priceLabel = new TypewriterLabel("15", font);
    priceLabel.shrinkToWidth(areaWidth);
    priceLabel.setHeight(countLabel.getHeight());

    priceLabel.setPosition(img.getX() + img.getWidth() + 4, countLabel.getY());

    addActor(priceLabel);

  }

  public void showFreeBadge() {

    RegionImage freeBadge = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("free"));
    freeBadge.setOrigin(Align.center);
    // x of 28 minus the badge width puts all but 28 units of the badge left of the button: a badge
    // 60 wide lands at x -32.
    freeBadge.setPosition(-freeBadge.getWidth() + 28, 20);

    addActor(freeBadge);

  }

  public void showSecondFreeBadge() {

    RegionImage freeBadge = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("free2"));
    freeBadge.setOrigin(Align.center);
    // Starts 28 units inside the right edge, so the rest of the badge extends past it.
    freeBadge.setPosition(getWidth() - 28, 49);

    addActor(freeBadge);

  }

  public void setIcon(TextureRegion icon) {

    // Swaps only the drawable: the icon keeps its current size and origin, so a region of a
    // different size is stretched to fit.
    this.icon.setRegionKeepSize(icon);

  }


  public void setCount(String count) {

    if (countLabel == null) {

      badge = new RegionImage(TextureAtlases.homeScreenAtlas.findRegion("bg_mail_number"));
      badge.setSize(40, 39);

      // Three quarters of the badge hang past the top-right corner: on a 100x100 button, the 40x39
      // badge sits at (70, 70.75).
      badge.setPosition(getWidth() - badge.getWidth() * 0.75f, getHeight() - badge.getHeight() * 0.75f);

      addActor(badge);
      badge.setTouchable(Touchable.disabled); // badge doesn't respond to input

      BitmapFont fnt = FontManager.getInstance().getFont("booster");
      countLabel = new TypewriterLabel("" + count, fnt);
      countLabel.setSize(badge.getWidth(), badge.getHeight());
      // Covers the badge exactly, raised by 3 units.
      countLabel.setPosition(badge.getX(), badge.getY() + 3);
      countLabel.setAlignment(Align.center);
      countLabel.setTouchable(Touchable.disabled); // Label doesn't respond to input

      addActor(countLabel);

      // Only the exact string "0" hides the badge here; any other value leaves it shown, and only
      // refreshCount changes this visibility later.
      if (count.equals("0")) {
        badge.setVisible(false);
        countLabel.setVisible(false);
      }

    } else {
      // An existing label, including one made by a caption method, just gets the new text; its
      // visibility is left as it was.
      countLabel.setText(count);
    }

  }

  public void refreshCount(String count) {

    if (countLabel != null)
      countLabel.setText(count);

    // Unlike setCount, this also shows the badge and label again for any value other than "0".
    if (count.equals("0")) {
      if (badge != null) badge.setVisible(false);
      if (countLabel != null) countLabel.setVisible(false);
    } else {
      if (badge != null) badge.setVisible(true);
      if (countLabel != null) countLabel.setVisible(true);
    }

  }

}
