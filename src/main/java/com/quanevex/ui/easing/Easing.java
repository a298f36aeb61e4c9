/*
 * Static float helpers: clamp bounds a value to the range from zero to max, and easeIn and easeOut
 * raise progress to a power. For example, easeOut(0.5, 2) = 1 - 0.25 = 0.75.
 */
package com.quanevex.ui.easing;

public final class Easing {

    public static float clamp(float value, float max) {
        return value < 0.0F?0.0F:(value > max?max:value);
    }

    public static float pow(float base, float exponent) {
        return (float)Math.pow(base, exponent);
    }

    /**
     * For example, easeIn(0.5, 2) = 0.25. t = 0 gives 0 and t = 1 gives 1.
     */
    public static float easeIn(float t, float exponent) {
        return pow(t, exponent);
    }

    public static float easeOut(float t, float exponent) {
        return 1.0F - pow(1.0F - t, exponent);
    }
}
