/*
 * Static easing functions that map elapsed time to a value from start toward start + range, using
 * progress elapsed / duration, so duration must be nonzero.
 */
package com.galravo.core;

public class Easing {
    public static float linear(double elapsed, float start, float range, double duration) {
        return (float)(range * elapsed / duration + start);
    }

    public static float easeInQuad(double elapsed, float start, float range, double duration) {
        elapsed /= duration;
        return (float)(start + (elapsed * ((range * elapsed))));
    }

    public static float easeOutQuad(double elapsed, float start, float range, double duration) {
        elapsed /= duration;
        // Computes start - range * t * (t - 2); with start 0, range 10 and t = 0.5 this gives 7.5,
        // where easeInQuad gives 2.5.
        return (float)(start + ((elapsed - 2) * (-range * elapsed)));
    }
}
