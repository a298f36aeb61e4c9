/*
 * Reads a debug flag from the "debug" preferences of a separate debug-tool package. init must be
 * called first: it sets initialized and then stores the debugUiEnabled flag. readDebugFlag returns
 * false while initialized is still false, when the package cannot be opened, or when the read
 * fails.
 */
package com.quanevex.debug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

public final class DebugUtil {

    private static Boolean debugUiEnabled;

    private static Boolean initialized = false;

    public static void init(Context ctx) {
        initialized = true;
        debugUiEnabled = readDebugFlag(ctx, "debugUiEnabled");
    }

    @SuppressLint({"WorldReadableFiles", "WorldWriteableFiles"})
    @SuppressWarnings("deprecation")
    private static boolean readDebugFlag(Context ctx, String key) {
        boolean res = false;
        if (initialized) {
            try {
                // Opening another package's context throws NameNotFoundException when that package
                // is not installed, and res then stays false.
                Context debugCtx = ctx.createPackageContext("com.quanevex.debugtool",
                        0);
                SharedPreferences prefs = debugCtx.getSharedPreferences(
                        "debug", Context.MODE_WORLD_READABLE
                                | Context.MODE_WORLD_WRITEABLE);

                res = prefs.getBoolean(key, false);
            } catch (PackageManager.NameNotFoundException nnfe) {
                // This could happen normally if user has not installed
                // DebugTool.
            } catch (Exception e) {
                Log.e("DebugUtil", "Not debug data shared: " + e.toString());
            }
        }
        return res;
    }

}
