package com.galravo.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

public class TypewriterLabel extends Label {

  /**
   * While fullText is null the reveal is off and this behaves as a plain Label.
   */
  float elapsed = 0;
  String fullText = null;
  float charInterval = 0f;

  public TypewriterLabel(String text, BitmapFont font) {
    super(text, new Label.LabelStyle(font, new Color(1, 1, 1, 1)));

    setOrigin(Align.center);
  }

  // fit text to bounds
  public void fitToBounds() {
    if (getText().length == 0) {
      return;
    }

    if (getPrefWidth() == 0 && getPrefHeight() > getHeight()) {
      // shrink the font in 5% steps until the text fits the height
      float scale = getFontScaleX();
      float s = 1;
      do {
        s -= 0.05f;
        setFontScaleX(scale * s);
      } while (!(getPrefHeight() <= getHeight()));
    } else if (getPrefWidth() > getWidth()) {
      // Proportional shrink: getFontScaleX() of 1 with getWidth() of 100 and getPrefWidth() of
      // 125 gives 0.8.
      setFontScaleX(getFontScaleX() * getWidth() / getPrefWidth());
    }
  }

  public void shrinkToWidth(float maxScale) {
    fitToBounds();
    float scale = getFontScaleX();
    // maxScale is compared with getFontScaleX(), so callers pass a scale cap such as 0.4, not a
    // pixel width.
    if (scale > maxScale) {
      setFontScaleX(maxScale);
    }

  }

  @Override
  public void act(float delta) {
    super.act(delta);

    if (fullText != null) {
      elapsed += delta;

      // At 0.05 per character, an elapsed time of 0.12 shows 2 characters. The count never exceeds
      // the text length.
      int shownChars = (int) (elapsed / charInterval);

      if (shownChars > fullText.length())
        shownChars = fullText.length();

      if (shownChars > 0)
        super.setText(fullText.subSequence(0, shownChars));
    }

  }

}
