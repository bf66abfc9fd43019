package com.galravo.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

/**
 * Same fitting logic as TypewriterLabel. Change both together to keep them in step.
 */
public class FitLabel extends  Label {

  public FitLabel(String text, BitmapFont font) {
    super(text, new Label.LabelStyle(font, new Color(1, 1, 1, 1)));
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
      setFontScaleX(getFontScaleX() * getWidth() / getPrefWidth());
    }
  }

  public void shrinkToWidth(float maxScale) {
    fitToBounds();
    float scale = getFontScaleX();
    // maxScale caps getFontScaleX(), so it is a scale value, not a size.
    if (scale > maxScale) {
      setFontScaleX(maxScale);
    }

  }

}
