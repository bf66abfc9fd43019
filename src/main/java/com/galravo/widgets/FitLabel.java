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
    if (l().length == 0) {
      return;
    }

    if (h() == 0 && i() > G()) {
      // shrink the font in 5% steps until the text fits the height
      float scale = q();
      float s = 1;
      do {
        s -= 0.05f;
        e(scale * s);
      } while (!(i() <= G()));
    } else if (h() > F()) {
      e(q() * F() / h());
    }
  }

  public void shrinkToWidth(float width) {
    fitToBounds();
    float scale = q();
    // width caps q(), so it is a scale value, not a size.
    if (scale > width) {
      e(width);
    }

  }

}
