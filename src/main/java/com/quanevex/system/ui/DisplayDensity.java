/*
 * Lazily caches the system scaled density from the first non-null context; zero means not yet
 * read, so a null context returns 0 and a later call tries again.
 */
package com.quanevex.system.ui;

import android.content.Context;

public final class DisplayDensity {
    public static float density;
    private static float cachedScaledDensity = 0.0F;

    public static float getScaledDensity(Context context) {
        if(cachedScaledDensity == 0.0F && context != null) {
            cachedScaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        }

        return cachedScaledDensity;
    }
}
