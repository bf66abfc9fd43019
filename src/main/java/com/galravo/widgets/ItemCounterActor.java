/*
 * Shows an item icon with a numbered badge at its lower right and keeps a count. Once setImageName
 * is given, setCount swaps the icon to its "_dis" region when the count is zero or the counter is
 * disabled, and swaps the badge to its disabled look at zero. Without a name only the number
 * changes. hit previews one use by showing count - 1, refresh puts the true count back, and
 * consume spends one.
 */
package com.galravo.widgets;

import com.galravo.core.TextureAtlases;
import com.galravo.manager.FontManager;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

public class ItemCounterActor extends Group {
	
	private RegionImage itemImage;
	private int count = 0;
	private float baseScale = 1f;
	private String imageName = "";
	private int limit;
	
	RegionImage countBadge;
	private TypewriterLabel countLabel;
	private boolean disabled = false;
	
	/**
	 * Multiplies the icon size in buildLayout and again each time setCount swaps a region; the
	 * badge keeps its fixed size.
	 */
	float scale = 1f;
	public ItemCounterActor(TextureRegion item) {
		buildLayout(item);
	}
	
	public ItemCounterActor(TextureRegion item, float scale) {
		this.scale = scale;
		buildLayout(item);
	}

	private void buildLayout(TextureRegion item) {
		itemImage = new RegionImage(item);
		itemImage.setSize(itemImage.getWidth() * scale, itemImage.getHeight() * scale);
		
		addActor(itemImage);
		
		countBadge = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("bg_number_coin"));
		// Fixed at 34x33 and at (36, -8) whatever the scale, so the badge can reach past this
		// group's bounds, which follow the icon alone.
		countBadge.setSize(34, 33);
		countBadge.setPosition(36, -8);
		addActor(countBadge);
		
		BitmapFont font = FontManager.getInstance().getFont("booster");
		
		countLabel = new TypewriterLabel("" + count, font);
		countLabel.setSize(countBadge.getWidth(), countBadge.getHeight());
		countLabel.setPosition(countBadge.getX(), countBadge.getY() + 3);
		countLabel.setAlignment(Align.center);
		
		addActor(countLabel);
		
		setSize(itemImage.getWidth(), itemImage.getHeight());
		setOrigin(Align.center);
	}
	
	public void setCount(int count) {
		this.count = count;
		countLabel.setText("" + count);
		if(!imageName.equals("")) {
			if(count == 0) {
				countLabel.setVisible(false);
				itemImage.setRegion(TextureAtlases.dialogScreenAtlas.findRegion(imageName + "_dis"));
				countBadge.setRegion(TextureAtlases.dialogScreenAtlas.findRegion("bg_number_coin_dis"));
			} else {
				countLabel.setVisible(true);
				// A disabled counter that still has items shows the greyed icon with its number.
				if(disabled) {
					itemImage.setRegion(TextureAtlases.dialogScreenAtlas.findRegion(imageName + "_dis"));
				} else {
					itemImage.setRegion(TextureAtlases.dialogScreenAtlas.findRegion(imageName));
				}
				countBadge.setRegion(TextureAtlases.dialogScreenAtlas.findRegion("bg_number_coin"));
			}
			itemImage.setSize(itemImage.getWidth() * scale, itemImage.getHeight() * scale);
		}
	}
	
	public int getCount() {
		return count;
	}
	
	public void refresh() {
		countLabel.setText("" + count);
		// Eases the icon back to (0, 0) over 0.3 s and replaces any preview shown by hit with the
		// real count.
		itemImage.addAction(Actions.moveTo(0f, 0f, 0.3f));
		setCount(count);
	}
	
	public void consume(final boolean animate) {
		// Decrements and redraws first. With animate, the icon grows 5x while fading over 0.3 s,
		// then snaps back to baseScale, position (0, 0) and full opacity so it can be shown again.
		count--;
		setCount(count);
		if(!animate) {
			return;
		}
		itemImage.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(5f, 5f, 0.3f), Actions.alpha(0f, 0.3f)), Actions.run(new Runnable() {
			
			@Override
			public void run() {
				if(animate) {
					itemImage.setScale(baseScale, baseScale);
					itemImage.setPosition(0, 0);
					itemImage.setColor(1, 1, 1, 1);
				}
			}
		})));
	}

	public RegionImage getItemImage() {
		return itemImage;
	}
	
	/**
	 * Tests the point against this actor's box shifted by getParent()'s position. A hit only
	 * previews the count and does not change it.
	 */
	public boolean hit(float x, float y) {
		float left = getX() + getParent().getX();
		float bottom = getY() + getParent().getY();
		if(x >= left && x <= left + getWidth() && y >= bottom && y <= bottom + getHeight()) {
			previewCount();
			return true;
		}
		
		return false;
	}
	
	private void previewCount() {
		// At zero the label is left as it is, so the preview never shows -1.
		if(count > 0) {
			countLabel.setText("" + (count - 1));
		}
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
		// setCount may show the label, so visibility is set after it: disabled hides badge and
		// number, and enabled shows the number only above zero.
		setCount(count);
		
		if(disabled) {
			countBadge.setVisible(false);
			countLabel.setVisible(false);
		} else {
			countBadge.setVisible(true);
			countLabel.setVisible(count > 0);
		}
	}

	public void setLimit(int maxCount) {
		// Only stored here; no code in this class reads it against the count.
		limit = maxCount;
	}

	public int getLimit() {
		return limit;
	}

	public boolean isDisabled() {
		return disabled;
	}
}
