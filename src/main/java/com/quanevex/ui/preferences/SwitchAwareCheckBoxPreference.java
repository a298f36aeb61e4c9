/*
 * Presents a check box preference as a switch on API 14 and later by keeping a hidden
 * SwitchPreference, built from the same constructor arguments, and using its view as the row. Both
 * objects report changes to this class's onPreferenceChange, which calls setChecked to copy the
 * value into the switch and into the check box state so the two stay equal. isChecked reads the
 * switch when it exists; on older platforms the plain check box behaviour is used throughout.
 */
package com.quanevex.ui.preferences;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A convenience class to create compat switch preferences
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class SwitchAwareCheckBoxPreference extends CheckBoxPreference
        implements Preference.OnPreferenceChangeListener {

    // Backing switch on API 14+, null on older platforms
    private SwitchPreference switchPreference = null;

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public SwitchAwareCheckBoxPreference(final Context context) {
        super(context);
        // Each constructor passes its own arguments to the switch, so the switch picks up the same
        // XML attributes as this preference.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            this.switchPreference = new SwitchPreference(context);
        }
        // Must run after the switch is created, or the switch would get no listener.
        initListeners();
    }

    public SwitchAwareCheckBoxPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            this.switchPreference = new SwitchPreference(context, attrs);
        }
        initListeners();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public SwitchAwareCheckBoxPreference(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            this.switchPreference = new SwitchPreference(context, attrs, defStyle);
        }
        initListeners();
    }

    private void initListeners() {
        if (this.switchPreference != null) {
            this.switchPreference.setOnPreferenceChangeListener(this);
        }
        // This replaces any listener set earlier; a caller or subclass that sets another change
        // listener stops the mirroring.
        this.setOnPreferenceChangeListener(this);
    }

    @Override
    public boolean isChecked() {
        final boolean isChecked;
        if (this.switchPreference != null) {
            // The switch holds the state shown on screen, so it is the source of truth when
            // present.
            isChecked = this.switchPreference.isChecked();
        } else {
            isChecked = super.isChecked();
        }
        return isChecked;
    }

    /**
     * Creates the row view: the switch preference's view on API 14+,
     * 	 the check box view otherwise.
     *
     * @param container the parent view to attach the row to
     *
     * @return the view that uses the correct switch UI for this class
     */
    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected View onCreateView(final ViewGroup container) {
        View view = null;
        // Branches on SDK_INT rather than a null check; on API 14+ every constructor has set
        // switchPreference, so it is not null here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // A null convertView makes the switch build a fresh view; its toggles reach
            // onPreferenceChange through the listener set in initListeners.
            view = this.switchPreference.getView(null, container);
        } else {
            view = super.onCreateView(container);
        }

        return view;
    }

    @Override
    public boolean onPreferenceChange(final Preference preference, final Object newValue) {
        if (this.switchPreference != null) {
            // The switch and the check box both report a Boolean, so the cast holds; on older
            // platforms there is nothing to mirror.
            this.setChecked((Boolean) newValue);
        }

        // Returning true lets the preference that fired also store the new value.
        return true;
    }

    @Override
    public void setChecked(final boolean checked) {
        if (this.switchPreference != null) {
            // The switch is updated first, then super.setChecked persists the value and updates
            // the check box state, so both agree.
            this.switchPreference.setChecked(checked);
        }
        super.setChecked(checked);
    }
}
