/*
 * Forwards a camera launch request to CamLauncherService without showing anything lasting. Each
 * resume posts, 100 ms later, an intent with the LaunchCamera action and then finishes at once;
 * onStop finishes as well, so the activity never stays on screen.
 */
package com.quanevex.silentcamera.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.quanevex.silentcamera.CamLauncherService;
import com.quanevex.silentcamera.R;

/**
 * Activity that forwards a Camera Launch event to the service
 */
public class CameraLaunchActivity extends Activity {
	/**
	 * Built only inside the delayed runnable, so it stays null until the first posted callback has
	 * run.
	 */
	Intent launchIntent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_launchcamera);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The callback stays queued on the main looper after finish() below, so the service still
		// starts once the activity is gone; it uses the activity as its Context.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				launchIntent = new Intent(CameraLaunchActivity.this, CamLauncherService.class);
				launchIntent.setAction("com.quanevex.silentcam.LaunchCamera");
				startService(launchIntent);
			}
		}, 100);
		
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Finishing on stop as well keeps the activity from remaining in the back stack once it is
		// hidden.
		finish();
	}
}
