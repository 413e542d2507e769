/*
 * Ends the flow with a non-cancelable dialog that lists the permissions still missing. Its
 * positive button opens this app's application details settings screen, and its negative button
 * closes the activity. The constructor copies the given list, so later changes to the caller's
 * list don't reach the dialog. It is built with no next link and returns true once the dialog is
 * shown.
 */
package com.coloros.screenrecorder.interceptor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.coloros.screenrecorder.R;
import com.coloros.screenrecorder.log.AppLog;

import java.util.ArrayList;
import java.util.List;

public final class GuideSettingInterceptor extends AbstractInterceptor {
    private List<String> missingPermissions;

    /**
     * Positive button: starts the application details screen for this package with the new-task
     * flag and request code 5. A failure to start it is ignored, and the dialog still closes.
     */
    class OpenAppDetailsListener implements DialogInterface.OnClickListener {
        final Activity activity;

        OpenAppDetailsListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", this.activity.getPackageName(), null));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                this.activity.startActivityForResult(intent, 5);
            } catch (Exception e) {
            }
            dialog.dismiss();
        }
    }

    /**
     * Negative button: closes the dialog and finishes the activity, so the flow ends there.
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

    public GuideSettingInterceptor(ArrayList<String> permissions) {
        super(null);
        this.missingPermissions = new ArrayList<>(permissions);
    }

    @Override
    public final boolean intercept(Activity activity) {
        if (AppLog.debugEnabled) {
            AppLog.debug("GuideSettingInterceptor intercept");
        }
        super.intercept(activity);
        if (AppLog.debugEnabled) {
            AppLog.debug("lack permissions = " + this.missingPermissions);
        }
        StringBuilder sb = new StringBuilder();
        // The permission names are joined with a localized separator. For example, [A, B] becomes
        // A, sign, B, sign in the loop, and the trim below leaves A, sign, B.
        String sign = activity.getString(R.string.caesure_sign);
        for (String permission : this.missingPermissions) {
            sb.append(permission).append(sign);
        }
        // Drop the trailing separator
        if (sb.length() > 0) {
            // Removes exactly sign.length() characters. An empty list skips this step and passes
            // an empty string into the message template.
            sb.delete(sb.length() - sign.length(), sb.length());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, 201523207);
        builder.setTitle(R.string.guide_dialog_title).setMessage(activity.getString(R.string.color_runtime_dialog_msg, new Object[]{sb.toString()})).setPositiveButton(R.string.guide_dialog_positive_btn_text, new OpenAppDetailsListener(activity)).setNegativeButton(R.string.guide_dialog_negative_btn_text, new CancelListener(activity)).create();
        builder.setCancelable(false);
        AlertDialog permissionDeniedDialog = builder.create();
        permissionDeniedDialog.show();
        // Looked up after show(), once the dialog content exists. If the result is not a TextView,
        // the gravity step is skipped.
        View message = permissionDeniedDialog.findViewById(android.R.id.message);
        if (message instanceof TextView) {
            ((TextView) message).setGravity(8388627);
        }
        return true;
    }
}
