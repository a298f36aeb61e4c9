package com.quanevex.silentcamera;

import com.quanevex.system.monitor.VolumeReceiver;

/**
 * Volume key hotkey ("1"): a volume step while the camera is not active is undone and launches
 * the camera. Every change holds off an auto launch.
 */
final class KeyEventHandler extends VolumeReceiver {

    final CamLauncherService service;

    /**
     * The volume the last undo restored, until the change the undo makes arrives; -1 for none.
     */
    private int restoredVolume = -1;

    KeyEventHandler(CamLauncherService service) {
        super();

        this.service = service;
    }

    @Override
    public final void onVolumeChanged(int streamType, int volume, int previousVolume) {
        service.lastKeyTime = CamLauncherService.currentTime();

        if (volume == restoredVolume && streamType == service.volumeStream) {
            restoredVolume = -1;
        } else if (!service.active && service.settings.getHotkeyType().equals("1")) {
            service.volumeStream = streamType;
            service.savedVolume = previousVolume;
            restoredVolume = previousVolume;
            CamLauncherService.cancelVolumeChange(service);
            CamLauncherService.hideLockScreen(service);
        }
    }
}
