/* Stand-in for the UI library's COUIPreference, on the androidx Preference. */
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

public class COUIPreference extends Preference {

    public COUIPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Marked nullable so Kotlin subclasses may take a nullable holder. The mark is written out in
     * full: Kotlin's reading of Java sources missed it as an import.
     */
    @Override
    public void onBindViewHolder(@androidx.annotation.Nullable PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
    }
}
