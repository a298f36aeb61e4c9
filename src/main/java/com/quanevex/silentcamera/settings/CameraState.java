package com.quanevex.silentcamera.settings;

/**
 * State of an auto launch, shared by the service and the overlay.
 */
public final class CameraState {

	private static CameraState instance;

	/**
	 * When the auto launch was armed, or 0 while it is not armed
	 */
	public long startTime;

	/**
	 * Sensor samples counted since the auto launch was armed
	 */
	public int counter;

	/**
	 * When the launch countdown started, or 0 while none runs
	 */
	public long launchStartTime;

	/**
	 * Fade-in of the launch icon, from 0 to 1
	 */
	public float fadeProgress;

	public static CameraState getInstance() {
		if (instance == null)
			instance = new CameraState();

		return instance;
	}

	private CameraState() {
	}
}
