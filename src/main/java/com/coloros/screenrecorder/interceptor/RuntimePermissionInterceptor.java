/*
 * Checks four runtime permissions (storage write, audio recording, camera, phone state) and
 * forwards to the next link only when all are granted. Otherwise it requests just the missing
 * ones, in that fixed order, with request code 4. It then returns true, so the chain stops here
 * while the system prompt is shown.
 */
package com.coloros.screenrecorder.interceptor;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.coloros.screenrecorder.log.AppLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class RuntimePermissionInterceptor extends AbstractInterceptor {
    public RuntimePermissionInterceptor(Interceptor nextInterceptor) {
        super(nextInterceptor);
    }

    @Override
    public final boolean intercept(Activity activity) {
        List<String> missingPermissions = new ArrayList<>();
        // Any result other than PERMISSION_GRANTED counts as missing.
        if (activity.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
        }
        if (activity.checkSelfPermission("android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add("android.permission.RECORD_AUDIO");
        }
        if (activity.checkSelfPermission("android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add("android.permission.CAMERA");
        }
        if (activity.checkSelfPermission("android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add("android.permission.READ_PHONE_STATE");
        }
        if (missingPermissions.isEmpty()) {
            return super.intercept(activity);
        }
        // Copies the list into an array for requestPermissions. For example, if only camera and
        // phone state are denied, the result is a two-element array in that order.
        String[] permissions = new String[missingPermissions.size()];
        for (int i = 0; i < missingPermissions.size(); i++) {
            permissions[i] = missingPermissions.get(i);
        }
        if (AppLog.debugEnabled) {
            AppLog.debug("request permissions = " + Arrays.toString(permissions));
            AppLog.debug("PrivacyStatementInterceptor intercept");
        }
        // The outcome arrives through the activity's permission result callback under request code
        // 4.
        activity.requestPermissions(permissions, 4);
        return true;
    }
}
