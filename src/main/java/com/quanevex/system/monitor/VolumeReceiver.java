package com.quanevex.system.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Hands each VOLUME_CHANGED_ACTION broadcast on with its stream type, new and previous volume. A
 * missing extra reads as -1.
 */
public abstract class VolumeReceiver extends BroadcastReceiver
{
    public AudioManager audioManager;

    public abstract void onVolumeChanged(int streamType, int volume, int previousVolume);

    public void onReceive(Context context, Intent intent)
    {
        if("android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction()))
            onVolumeChanged(intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1),
                    intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", -1),
                    intent.getIntExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", -1));
    }
}
