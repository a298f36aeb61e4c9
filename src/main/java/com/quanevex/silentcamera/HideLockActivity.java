/*
 * A window shown over the lock screen that starts CamLauncherService with the LaunchCamera action
 * and finishes as soon as it gains focus. CamLauncherService.hideLockScreen starts it when the
 * service is not active.
 */
package com.quanevex.silentcamera;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.quanevex.system.ui.overlay.OverlayActivity;

public class HideLockActivity extends OverlayActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // FLAG_DISMISS_KEYGUARD only dismisses a keyguard without a secure lock; a secure one
        // still asks for credentials.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {

        super.onResume();

    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {

            Intent intent = new Intent(this, CamLauncherService.class);
            intent.setAction("com.quanevex.silentcam.LaunchCamera");
            startService(intent);

            finish();
        }
    }
}
