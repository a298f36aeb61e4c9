package com.quanevex.silentcamera.settings;

import android.content.Context;
import android.preference.PreferenceManager;

import com.quanevex.content.ContextHolder;

public final class Settings2 extends ContextHolder {
	//
	// Singleton stuff
	//
	
	public static Settings2 getInstance(Context ctx) {
		// Created on the first call only; later calls ignore ctx and return the same instance.
		if (instance == null)
			instance = new Settings2(ctx);
		
		return (Settings2) instance;
	}

	private Settings2(Context ctx) {
		super(ctx);
		reset();
	}

	//
	// Member vars
	//
	
	public long lastSyncTime;

	//
	// Cached values
	//

	private int cachedLaunchTime;
	private int cachedRotationIndicatorType;
	
	//
	// Methods
	//
	
	/**
	 * Resets cached values
	 */
	public final void reset() {
		// -1 marks a value as not yet read, so the next getter call reads the preference again.
		cachedRotationIndicatorType = -1;
		cachedLaunchTime = -1;
	}
	
	/**
	 * Reads an integer pref from Android's pref store
	 * 
	 * @param pref the reference
	 * @param defaultValue the default value to use if no pref is found
	 * 
	 * @return the value of the pref
	 */
	private int getIntPref(String pref, int defaultValue) {
		int v = defaultValue;
		// The value is stored as a string; an empty or non-numeric string yields defaultValue.
		String temp = PreferenceManager.getDefaultSharedPreferences(context).getString(pref, "");
		if (!temp.isEmpty()) {
			try {
				v = Integer.valueOf(temp);
			} catch (NumberFormatException e) {
				// Keep the default value
			}
		}
		
		return v;
	}
	
	/**
	 * Determines if the app is enabled
	 * 
	 * @return {@code true} if so, else {@code false}
	 */
	public final boolean isAppEnabled() {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("appEnabledPref", true);
	}
	
	/**
	 * Gets the hotkey type preference
	 * 
	 * @return the hotkey to use
	 */
	public final String getHotkeyType() {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString("hotkeyTypePref", "0");
	}

	/**
	 * Determines if the rotation indicator is enabled
	 * 
	 * @return {@code true} if so, else {@code false}
	 */
	public final boolean hasRotationIndicator() {
		return getRotationIndicatorType() > 0;
	}

	/**
	 * Gets the camera launch time preference (nominally 3000)
	 * 
	 * @return the camera launch time
	 */
	public final int getLaunchTime() {
		// A negative stored value is never cached and is read again on every call.
		if (cachedLaunchTime < 0) {
			cachedLaunchTime = getIntPref("launchTimePref", 3000);
		}
		
		return cachedLaunchTime;
	}
	
	/**
	 * Gets the rotation indicator type (0: none)
	 * 
	 * @return the rotation indicator type
	 */
	public final int getRotationIndicatorType() {
		if (cachedRotationIndicatorType < 0) {
			// -1 means the type preference is unset; the boolean cameraRotationIndicatorPref then
			// picks 1 when true or 0 when false.
			int v = getIntPref("cameraRotationIndicatorTypePref", -1);
			if (v < 0) {
				if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("cameraRotationIndicatorPref", true))
					v = 1;
				else
					v = 0;
			}
			cachedRotationIndicatorType = v;
		}
		
		return cachedRotationIndicatorType; 
	}
	
	/**
	 * Determines if the device vibrates when the camera is launched
	 * 
	 * @return {@code true} if so, else {@code false}
	 */
	public final boolean isVibrateLaunchEnabled() {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("vibrateLaunchEnabledPref", true);
	}
}
