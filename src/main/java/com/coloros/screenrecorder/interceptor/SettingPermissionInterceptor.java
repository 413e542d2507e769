/*
 * Forwards to the next link only when the app may write system settings. Otherwise it shows a
 * non-cancelable dialog built from the shared permission message template with the
 * modify-system-settings label. The positive button opens the write-settings screen for this
 * package under request code 6, and the negative button finishes the activity. In both cases the
 * chain stops here with true.
 */
package com.coloros.screenrecorder.interceptor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.coloros.screenrecorder.R;
import com.coloros.screenrecorder.log.AppLog;

public final class SettingPermissionInterceptor extends AbstractInterceptor {

    /**
     * Positive button: unlike the other settings launches in these checks, it sets no new-task
     * flag. A failed start is ignored, and the dialog still closes.
     */
    class OpenWriteSettingsListener implements DialogInterface.OnClickListener {
        final Activity activity;

        OpenWriteSettingsListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent permissionIntent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
            permissionIntent.setData(Uri.parse("package:" + this.activity.getPackageName()));
            try {
                this.activity.startActivityForResult(permissionIntent, 6);
            } catch (Exception e) {
            }
            dialog.dismiss();
        }
    }

    /**
     * Negative button: closing the dialog and finishing the activity ends the flow without the
     * permission.
     */
    class CancelListener implements DialogInterface.OnClickListener {
        final Activity activity;

        CancelListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            this.activity.finish();
        }
    }

    public SettingPermissionInterceptor(Interceptor nextInterceptor) {
        super(nextInterceptor);
    }

    @Override
    public final boolean intercept(Activity activity) {
        boolean hasSettingPermission = Settings.System.canWrite(activity);
        if (AppLog.debugEnabled) {
            AppLog.debug("hasSettingPermission = " + hasSettingPermission);
        }
        if (hasSettingPermission) {
            return super.intercept(activity);
        }
        // Logged through debug(), which checks the debug flag itself, so no outer check is needed.
        AppLog.debug("SettingPermissionInterceptor intercept");
        String message = activity.getString(R.string.appops_permission_message, new Object[]{activity.getString(R.string.modify_system_settings)});
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, 201523207);
        builder.setTitle(R.string.guide_dialog_title).setMessage(message).setPositiveButton(R.string.guide_dialog_positive_btn_text, new OpenWriteSettingsListener(activity)).setNegativeButton(R.string.guide_dialog_negative_btn_text, new CancelListener(activity)).create();
        builder.setCancelable(false);
        AlertDialog permissionDeniedDialog = builder.create();
        permissionDeniedDialog.show();
        // Found after show(), once the dialog content exists; only a TextView gets its gravity
        // changed.
        View messageView = permissionDeniedDialog.findViewById(android.R.id.message);
        if (messageView instanceof TextView) {
            ((TextView) messageView).setGravity(8388627);
        }
        return true;
    }
}
