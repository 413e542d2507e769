/* Stand-in for the UI library's ColorMarkPreference (a row with a check mark), on the framework CheckBoxPreference. */
package com.calvofen.support.preference;

import android.content.Context;
import android.preference.CheckBoxPreference;

public class ColorMarkPreference extends CheckBoxPreference {

    public ColorMarkPreference(Context context) {
        super(context);
    }
}
