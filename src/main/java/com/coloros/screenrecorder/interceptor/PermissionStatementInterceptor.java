/*
 * Shows a permission statement dialog until the user has both granted it and ticked its checkbox.
 * Both flags are read from the private preference file recorder_permission_value, and once both
 * are true it just forwards to the next link. The dialog's listener first stores the checkbox
 * state, then records allow or reject through PermissionPrefs. Allow resumes the chain at the next
 * link, and reject finishes the activity.
 */
package com.coloros.screenrecorder.interceptor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.coloros.screenrecorder.R;
import com.coloros.screenrecorder.device.PermissionPrefs;
import com.coloros.screenrecorder.log.AppLog;
import com.oppo.app.OppoSecurityAlertDialog;

public final class PermissionStatementInterceptor extends AbstractInterceptor {
    public PermissionStatementInterceptor(Interceptor nextInterceptor) {
        super(nextInterceptor);
    }

    @Override
    public final boolean intercept(Activity activity) {
        boolean isGranted;
        SharedPreferences sharedPreferences;
        // A null activity or preference file counts as not granted. The assignment inside the
        // condition runs only when the activity is non-null.
        if (activity == null || (sharedPreferences = activity.getSharedPreferences("recorder_permission_value", Context.MODE_PRIVATE)) == null) {
            isGranted = false;
        } else {
            isGranted = sharedPreferences.getBoolean("permission_grant", false);
        }
        // Both flags must be true to skip the dialog. For example, granted true with the checkbox
        // false still shows it.
        boolean isChecked = false;
        if (activity != null) {
            SharedPreferences checkPreferences = activity.getSharedPreferences("recorder_permission_value", Context.MODE_PRIVATE);
            if (checkPreferences != null) {
                isChecked = checkPreferences.getBoolean("permission_check", false);
            }
        }
        if (isGranted && isChecked) {
            return super.intercept(activity);
        }
        if (AppLog.debugEnabled) {
            AppLog.debug("PermissionStatementInterceptor intercept");
        }
        OppoSecurityAlertDialog dialog = new OppoSecurityAlertDialog(activity, R.string.recorder_permission_dialog_title, R.string.recorder_permission_content, true, true, R.string.oppo_allow_text, R.string.oppo_reject_text);
        dialog.setOnSelectedListener(new OppoSecurityAlertDialog.OnSelectedListener() {
            public void onSelected(DialogInterface dialog, boolean checked, int which) {
                if (activity != null) {
                    SharedPreferences.Editor editor = activity.getSharedPreferences("recorder_permission_value", Context.MODE_PRIVATE).edit();
                    // The checkbox state is saved on every selection, before the button is
                    // examined, so a rejection stores it too.
                    editor.putBoolean("permission_check", checked);
                    editor.apply();
                }
                AppLog.debug("PermissionStatementInterceptor ischeck: " + checked);
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        AppLog.debug("PermissionStatementInterceptor grant: true");
                        PermissionPrefs.setPermissionGranted(activity, true);
                        // Continues from the next link directly rather than through super, so this
                        // check is not run again.
                        PermissionStatementInterceptor.this.next.intercept(activity);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        AppLog.debug("PermissionStatementInterceptor grant: false");
                        PermissionPrefs.setPermissionGranted(activity, false);
                        activity.finish();
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.show();
        return true;
    }
}
