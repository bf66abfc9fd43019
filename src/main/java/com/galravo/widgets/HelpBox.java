package com.galravo.widgets;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;

import com.galravo.core.TextureAtlases;
import com.galravo.manager.FontManager;

/**
 * Help bubble built from an arrow and a three-piece ribbon. type 1 to 6 picks how the pieces are
 * flipped and where the ribbon sits relative to the arrow.
 */
public class HelpBox extends Group {

    private int type;

    RibbonGroup meter;
    TypewriterLabel label;

    public HelpBox(int type, String text) {
        this.type = type;

        TextureRegion arrow = new TextureRegion(TextureAtlases.homeScreenAtlas.a("box_help_arrow"));

        TextureRegion left = new TextureRegion(TextureAtlases.homeScreenAtlas.a("box_help_left"));
        TextureRegion right = new TextureRegion(TextureAtlases.homeScreenAtlas.a("box_help_right"));
        TextureRegion middle = new TextureRegion(TextureAtlases.homeScreenAtlas.a("box_help_middle"));

        label = new TypewriterLabel(text, FontManager.getInstance().getFont("fntMission"));
        label.a(text);

        // flip the arrow to point the way the type asks for
        if (this.type == 4)
            arrow.b(false, true);
        else if (this.type == 2)
            arrow.b(true, false);
        else if (this.type == 3)
            arrow.b(true, true);
        else if (this.type == 5)
            arrow.b(false, true);

        // The ribbon pieces get the same second flag as the arrow only for types 3, 4 and 5.
        if (this.type == 3 || this.type == 4 || this.type == 5) {
            left.b(false, true);
            middle.b(false, true);
            right.b(false, true);
        }

        // Capped at 360. A label.h() of 500 gives 300, and 700 gives 420, which becomes 360.
        float lh = label.h() * 0.6f > 360 ? 360 : label.h() * 0.6f;
        meter = new RibbonGroup(left, middle, right, lh, 109, 2);
        c(meter);

        RegionActor arrowActor = new RegionActor(arrow);
        arrowActor.b(-arrowActor.F() / 2, 0);
        if (this.type == 4 || this.type == 3 || this.type == 5) {
            arrowActor.g(-arrowActor.G());
        }

        if (this.type == 2 || this.type == 3) {
            arrowActor.f(0);
        }
        c(arrowActor);

        // position the box relative to the arrow
        if (this.type == 1) {
            meter.b(-meter.F() + arrowActor.F(),
                    arrowActor.E() + arrowActor.G() - 26);
        } else if (this.type == 4) {
            meter.b(-meter.F() + arrowActor.F(),
                    arrowActor.E() - meter.G() + 26);
        } else if (this.type == 2) {
            meter.b(arrowActor.D() - 20,
                    arrowActor.E() + arrowActor.G() - 26);
        } else if (this.type == 3) {
            meter.b(arrowActor.D() - 20,
                    arrowActor.E() - meter.G() + 26);
        } else if (this.type == 5) {
            meter.b(-meter.F() / 2,
                    arrowActor.E() - meter.G() + 26);
        } else if (this.type == 6) {
            meter.b(-meter.F() / 2,
                    arrowActor.E() + arrowActor.G() - 26);
        }

        float w = meter.F();
        // Derived from the ribbon's E() and G() and the arrow's E(), so it only holds once both
        // are positioned.
        float h = Math.abs(arrowActor.E()
                - (Math.abs(meter.E()) + meter.G()));
        f(w, h);

        // The label is only used during construction, so the field is null afterwards.
        label = null;

    }

    public float getMeterX() {
        return meter.D();
    }

    public float getMeterY() {
        // Per-type offsets: +25 for types 1 and 6, +22 for 2, +5 for 4, none for 3 and 5.
        float y = meter.E();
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
        // 20 and 30 are margins taken off the ribbon's F() and G().
        return meter.F() * M() - 20;
    }

    public float getBarHeight() {
        return meter.G() * N() - 30;
    }

}
