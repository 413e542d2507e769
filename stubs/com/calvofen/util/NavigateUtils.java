/* Stand-in for the UI library's NavigateUtils, which titles a screen opened from another app. */
package com.calvofen.util;

import android.app.Activity;
import android.content.Intent;

public final class NavigateUtils {

    /**
     * Uses the title the opening intent carries in Intent.EXTRA_TITLE, if any.
     */
    public static void setNavigateTitle(Activity activity, Intent intent) {
        CharSequence title = intent == null ? null : intent.getCharSequenceExtra(Intent.EXTRA_TITLE);
        if (title != null) {
            activity.setTitle(title);
        }
    }
}
