package com.quanevex.system.ui.overlay;

import android.app.Activity;

/**
 * Base of the activities that are shown over other apps and the lock screen.
 */
public abstract class OverlayActivity extends Activity {
}
