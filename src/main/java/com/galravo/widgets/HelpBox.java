/*
 * Builds a hint bubble from an arrow and a stretchable three-part ribbon, with type choosing the
 * arrow's flip and where the ribbon sits. Types 3, 4 and 5 hang the ribbon below the arrow with
 * its pieces flipped upside down, while types 1, 2 and 6 put it above. The text only sets the
 * ribbon width and is never shown by this group. The getters report the ribbon's position, nudged
 * per type, and its scaled size less margins.
 */
package com.galravo.widgets;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;

import com.galravo.core.TextureAtlases;
import com.galravo.manager.FontManager;

public class HelpBox extends Group {

    /**
     * Expected to be 1 to 6; any other value leaves the ribbon at its default position.
     */
    private int type;

    RibbonGroup meter;
    TypewriterLabel label;

    public HelpBox(int type, String text) {
        this.type = type;

        TextureRegion arrow = new TextureRegion(TextureAtlases.homeScreenAtlas.findRegion("box_help_arrow"));

        TextureRegion left = new TextureRegion(TextureAtlases.homeScreenAtlas.findRegion("box_help_left"));
        TextureRegion right = new TextureRegion(TextureAtlases.homeScreenAtlas.findRegion("box_help_right"));
        TextureRegion middle = new TextureRegion(TextureAtlases.homeScreenAtlas.findRegion("box_help_middle"));

        // Used only to measure getPrefWidth; it is never added, and the field is cleared at the
        // end.
        label = new TypewriterLabel(text, FontManager.getInstance().getFont("fntMission"));
        label.setText(text);

        // flip the arrow to point the way the type asks for
        if (this.type == 4)
            arrow.flip(false, true);
        else if (this.type == 2)
            arrow.flip(true, false);
        else if (this.type == 3)
            arrow.flip(true, true);
        else if (this.type == 5)
            arrow.flip(false, true);

        if (this.type == 3 || this.type == 4 || this.type == 5) {
            left.flip(false, true);
            middle.flip(false, true);
            right.flip(false, true);
        }

        // Capped at 360. A label.getPrefWidth() of 500 gives 300, and 700 gives 420, which becomes
        // 360.
        float meterWidth = label.getPrefWidth() * 0.6f > 360 ? 360 : label.getPrefWidth() * 0.6f;
        meter = new RibbonGroup(left, middle, right, meterWidth, 109, 2);
        addActor(meter);

        RegionActor arrowActor = new RegionActor(arrow);
        // Centres the arrow horizontally on the group's origin; the flipped types then move it
        // below the origin.
        arrowActor.setPosition(-arrowActor.getWidth() / 2, 0);
        if (this.type == 4 || this.type == 3 || this.type == 5) {
            arrowActor.setY(-arrowActor.getHeight());
        }

        if (this.type == 2 || this.type == 3) {
            arrowActor.setZIndex(0);
        }
        addActor(arrowActor);

        // position the box relative to the arrow
        if (this.type == 1) {
            // Types 1 and 4 extend the ribbon leftwards so its right end lines up with the arrow's
            // right edge; every type overlaps arrow and ribbon by 26 vertically.
            meter.setPosition(-meter.getWidth() + arrowActor.getWidth(),
                    arrowActor.getY() + arrowActor.getHeight() - 26);
        } else if (this.type == 4) {
            meter.setPosition(-meter.getWidth() + arrowActor.getWidth(),
                    arrowActor.getY() - meter.getHeight() + 26);
        } else if (this.type == 2) {
            // Types 2 and 3 start the ribbon 20 to the left of the arrow and extend it rightwards.
            meter.setPosition(arrowActor.getX() - 20,
                    arrowActor.getY() + arrowActor.getHeight() - 26);
        } else if (this.type == 3) {
            meter.setPosition(arrowActor.getX() - 20,
                    arrowActor.getY() - meter.getHeight() + 26);
        } else if (this.type == 5) {
            // Types 5 and 6 centre the ribbon on the origin.
            meter.setPosition(-meter.getWidth() / 2,
                    arrowActor.getY() - meter.getHeight() + 26);
        } else if (this.type == 6) {
            meter.setPosition(-meter.getWidth() / 2,
                    arrowActor.getY() + arrowActor.getHeight() - 26);
        }

        float w = meter.getWidth();
        // Derived from the ribbon's getY() and getHeight() and the arrow's getY(), so it only
        // holds once both are positioned.
        float h = Math.abs(arrowActor.getY()
                - (Math.abs(meter.getY()) + meter.getHeight()));
        // For type 1 with a 30-high arrow at y 0, the ribbon sits at y 4, and if it is 109 high
        // then h is |0 - (4 + 109)| = 113.
        setSize(w, h);

        label = null;

    }

    public float getMeterX() {
        return meter.getX();
    }

    public float getMeterY() {
        float y = meter.getY();
        // Per-type offsets move the reported y up from the ribbon's bottom edge; types 3 and 5 get
        // no offset.
        if (type == 1) {
            y += 25;
        } else if (type == 2) {
            y += 22;
        } else if (type == 4) {
            y += 5;
        } else if (type == 6) {
            y += 25;
        }

        return y;
    }

    public float getBarWidth() {
        // 20 and 30 are margins taken off the ribbon's getWidth() and getHeight().
        return meter.getWidth() * getScaleX() - 20;
    }

    public float getBarHeight() {
        // Uses the group's own Y scale, so a scaled box reports its on-screen height less 30.
        return meter.getHeight() * getScaleY() - 30;
    }

}
