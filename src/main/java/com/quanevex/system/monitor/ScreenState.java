package com.quanevex.system.monitor;

/**
 * States passed to ScreenStateReceiver.onScreenState, one for each handled broadcast.
 */
public enum ScreenState
{
	on,
	off,
	userPresent
}
