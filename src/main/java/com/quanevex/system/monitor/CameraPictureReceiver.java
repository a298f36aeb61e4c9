package com.quanevex.system.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class CameraPictureReceiver extends BroadcastReceiver
{
    private long lastPictureTime;
    
    public CameraPictureReceiver()
    {
    }

    public abstract void onNewPicture();

    public void onReceive(Context context, Intent intent)
    {
        long now = System.currentTimeMillis();
        // A NEW_PICTURE within 1000 ms of the last accepted intent is dropped. Any other action
        // always passes and restarts that window.
        if(!intent.getAction().equals("com.android.camera.NEW_PICTURE") || now - lastPictureTime >= 1000L)
        {
            lastPictureTime = now;
            onNewPicture();
        }
    }
}
