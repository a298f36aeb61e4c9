package com.quanevex.system.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class CameraButtonReceiver extends BroadcastReceiver
{
    
    public CameraButtonReceiver()
    {
    }

    public abstract void onCameraButton();

    public void onReceive(Context context, Intent intent)
    {
        if(intent.getAction().equals("android.intent.action.CAMERA_BUTTON"))
        {
            // Aborting is only valid for ordered broadcasts. It keeps lower-priority receivers
            // from also handling the button.
            if(isOrderedBroadcast())
                abortBroadcast();
            onCameraButton();
        }
    }
}
