/*
 * Stops the chain to show an update dialog when the update helper has update info and reports a
 * newer version; otherwise it forwards to the next link.
 */
package com.coloros.screenrecorder.interceptor;

import android.app.Activity;

import com.calvofen.support.update.ApplicationUpdateUtil;
import com.coloros.screenrecorder.device.RecorderDialogManager;
import com.coloros.screenrecorder.log.AppLog;

public final class SauUpdateInterceptor extends AbstractInterceptor {
    public SauUpdateInterceptor(Interceptor nextInterceptor) {
        super(nextInterceptor);
    }

    @Override
    public final boolean intercept(Activity activity) {
        ApplicationUpdateUtil applicationUpdateUtil = new ApplicationUpdateUtil(activity);
        // Short-circuit evaluation: the version check runs only when update info exists.
        if (!applicationUpdateUtil.hasUpdateInfo() || !applicationUpdateUtil.hasNewVersion(activity)) {
            return super.intercept(activity);
        }
        if (AppLog.debugEnabled) {
            AppLog.debug("SauUpdateInterceptor intercept");
        }
        RecorderDialogManager.getInstance().showSauDialog(applicationUpdateUtil, activity);
        return true;
    }
}
