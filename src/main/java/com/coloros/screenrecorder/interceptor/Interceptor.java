/*
 * Check run against an activity; true means a link stopped the chain.
 */
package com.coloros.screenrecorder.interceptor;

import android.app.Activity;

public interface Interceptor {
    boolean intercept(Activity activity);
}
