/* Stand-in for the UI library's ColorJumpPreference (a row that opens another screen), on the framework Preference. */
package com.calvofen.support.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

public class ColorJumpPreference extends Preference {

    public ColorJumpPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the current value of the setting; it goes in the summary line.
     */
    public void setStatusText(String statusText) {
        setSummary(statusText);
    }
}
