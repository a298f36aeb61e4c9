/*
 * Refreshes a ListPreferenceShowSummary's displayed summary whenever its value changes, always
 * accepting the change.
 */
package com.quanevex.ui.preferences;

import android.preference.Preference;

final class SummaryUpdateListener implements Preference.OnPreferenceChangeListener {

    final ListPreferenceShowSummary summaryPreference;

    SummaryUpdateListener(final ListPreferenceShowSummary listPreference) {
        this.summaryPreference = listPreference;
    }

    @Override
    public final boolean onPreferenceChange(final Preference preference, final Object newValue) {
        // Writes the computed summary into the preference's summary; returning true lets the new
        // value be saved.
        preference.setSummary(this.summaryPreference.getSummary());
        return true;
    }
}
