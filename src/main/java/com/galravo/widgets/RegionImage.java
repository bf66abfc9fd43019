package com.galravo.widgets;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

/**
 * Keeps the TextureRegion it draws so getRegion can return it. The three setters differ only in
 * how they size the image.
 */
public class RegionImage extends Image {

  protected TextureRegion region;

  /**
   * Image constructor.
   * @param region {@link TextureRegion} to use to fill the image.
   */
  public RegionImage(TextureRegion region) {
    super();
    setRegion(region);
  }

  public RegionImage(TextureRegion region, float width, float height) {
    super();
    setRegionSized(region, width, height);
  }

  /**
   * Sets new {@link TextureRegion} to this image.
   * @param region {@link TextureRegion} to set to this image.
   */
  public void setRegion(TextureRegion region) {
    this.region = region;
    // A null region is stored, but the drawable and size stay as they were, so getRegion can
    // return null while the old image still shows.
    if (this.region != null) {
      super.setDrawable(new TextureRegionDrawable(this.region));
      setSize(this.region.getRegionWidth(), this.region.getRegionHeight());
      setOrigin(Align.center);
    }
  }

  public void setRegionSized(TextureRegion region, float width, float height) {
    this.region = region;
    if (this.region != null) {
      super.setDrawable(new TextureRegionDrawable(this.region));
      setSize(width, height);
      setOrigin(Align.center);
    }
  }

  /**
   * Unlike setRegion, leaves the size and the setOrigin(Align.center) call untouched.
   */
  public void setRegionKeepSize(TextureRegion region) {
    this.region = region;
    if (this.region != null) {
      super.setDrawable(new TextureRegionDrawable(this.region));
    }
  }

  /**
   * Gets the {@link TextureRegion} which is used by this image.
   * @return {@link TextureRegion} used by this image.
   */
  public TextureRegion getRegion() {
    return this.region;
  }

}
