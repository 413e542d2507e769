/* Stand-in for the UI library's ColorPreference, on the framework Preference. */
package com.calvofen.support.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

public class ColorPreference extends Preference {

    public ColorPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorPreference(Context context) {
        super(context);
    }
}
