/*
 * Base service that keeps a notification built by the subclass and moves in or out of foreground
 * mode to match it. updateNotification asks buildNotification for a notification and marks it as
 * not clearable. refreshForeground calls it, then starts foreground under the shared id 4096 when
 * a notification exists, or stops foreground and removes the notification when it is null. Binding
 * returns a ServiceBinder that holds this service.
 */
package com.quanevex.system.ui;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class ForegroundService extends Service {

    private static int notificationId = 4096;

    private final IBinder binder = new ServiceBinder(this);

    private boolean foreground;

    private Notification notification;

    public ForegroundService() {
	super();
    }

    public abstract Notification buildNotification();

    /**
     * Rebuilds the notification.
     */
    protected final void updateNotification() {
	notification = buildNotification();
	if (notification != null) {
	    notification.flags |= Notification.FLAG_NO_CLEAR;
	}
    }

    /**
     * Rebuilds the notification and starts or stops foreground mode of the service
     * depending on whether a notification is available.
     */
    public final void refreshForeground() {
	updateNotification();

	if (notification != null) {
	    foreground = true;
	    startForeground(notificationId, notification);
	} else {

	    if (foreground) {
		foreground = false;
	    }

	    stopForeground(true);
	}
    }

    @Override
    public IBinder onBind(Intent intent) {
	return binder;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
	return super.onStartCommand(intent, flags, startId);
    }

}
