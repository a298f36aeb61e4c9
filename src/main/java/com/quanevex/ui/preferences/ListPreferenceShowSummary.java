/*
 * Shows a list preference's summary as its static summary text followed by the chosen entry, and
 * keeps the shown summary refreshed through a change listener.
 */
package com.quanevex.ui.preferences;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A {@link android.preference.ListPreference} that includes the selected entry in the summary field
 */
public class ListPreferenceShowSummary extends ListPreference {

    /**
     * Summary text from XML, read once at construction through super so the override below plays
     * no part.
     */
    CharSequence baseSummary;

    public ListPreferenceShowSummary(final Context context) {
        super(context);
        initSummary();
    }

    public ListPreferenceShowSummary(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initSummary();
    }

    private void initSummary() {
        this.baseSummary = super.getSummary();
        this.setOnPreferenceChangeListener(new SummaryUpdateListener(this));
    }

    @Override
    public CharSequence getSummary() {
        final CharSequence summary;
        // With no base text the summary is just the entry, which is null when nothing is selected;
        // with base "Theme" and entry "Dark" the else branch gives "Theme Dark".
        if (this.baseSummary == null || this.baseSummary.length() == 0) {
            summary = super.getEntry();
        } else {
            final CharSequence value = super.getEntry();
            if (value != null) {
                summary = this.baseSummary + " " + value;
            } else {
                summary = this.baseSummary;
            }
        }

        return summary;
    }
}
