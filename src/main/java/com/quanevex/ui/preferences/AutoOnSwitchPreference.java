/*
 * Makes a switch-style preference that starts from its default value instead of restoring a saved
 * one, and falls back to on when no default is declared.
 */
package com.quanevex.ui.preferences;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

public class AutoOnSwitchPreference extends SwitchAwareCheckBoxPreference {

    /**
     * Used only when no default is supplied; true means the preference starts checked.
     */
    protected boolean defaultValue = true;

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public AutoOnSwitchPreference(Context context) {
        super(context);
    }

    public AutoOnSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public AutoOnSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSetInitialValue(final boolean restoreValue, final Object defaultValue) {
        final Boolean defValue = defaultValue == null ? this.defaultValue : (Boolean) defaultValue;
        // Passing false for restoreValue makes the superclass apply defValue rather than the
        // persisted value, so a stored off state does not survive.
        super.onSetInitialValue(false, defValue);
        // Applies the value again through this hierarchy's setChecked, so the backing switch
        // matches when it exists.
        this.setChecked(defValue);
    }
}
