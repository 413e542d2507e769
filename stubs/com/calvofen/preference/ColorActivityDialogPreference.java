/* Stand-in for the UI library's ColorActivityDialogPreference, on the framework ListPreference. */
package com.calvofen.preference;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class ColorActivityDialogPreference extends ListPreference {

    public ColorActivityDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the chosen entry; it goes in the summary line.
     */
    public void setStatusText(CharSequence statusText) {
        setSummary(statusText);
    }
}
