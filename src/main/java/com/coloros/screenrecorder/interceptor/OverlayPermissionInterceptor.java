/*
 * Lets the chain continue only when the app may draw overlays. Otherwise it shows a non-cancelable
 * dialog: the positive button opens the overlay permission screen for this package with request
 * code 7, and the negative button finishes the activity. Neither button calls the next link, and
 * this path returns true, so the chain stops here.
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

public final class OverlayPermissionInterceptor extends AbstractInterceptor {
    public OverlayPermissionInterceptor(Interceptor nextInterceptor) {
        super(nextInterceptor);
    }

    @Override
    public final boolean intercept(Activity activity) {
        boolean hasOverlayPermission = Settings.canDrawOverlays(activity);
        if (AppLog.debugEnabled) {
            AppLog.debug(" hasOverlayPermission = " + hasOverlayPermission);
        }
        if (hasOverlayPermission) {
            return super.intercept(activity);
        }
        if (AppLog.debugEnabled) {
            AppLog.debug("OverlayPermissionInterceptor intercept");
        }
        // Fills the shared permission message template with the overlay label. The write-settings
        // check fills the same template with its own label.
        String message = activity.getString(R.string.appops_permission_message, new Object[]{activity.getString(R.string.overlay_dialog)});
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, 201523207);
        builder.setTitle(R.string.guide_dialog_title).setMessage(message).setPositiveButton(R.string.guide_dialog_positive_btn_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent permissionIntent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
                permissionIntent.setData(Uri.parse("package:" + activity.getPackageName()));
                permissionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // A failure to start the settings screen is swallowed. The dialog is dismissed
                // either way, which leaves the activity open without the permission.
                try {
                    activity.startActivityForResult(permissionIntent, 7);
                } catch (Exception e) {
                }
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.guide_dialog_negative_btn_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.finish();
            }
        }).create();
        builder.setCancelable(false);
        AlertDialog permissionDeniedDialog = builder.create();
        permissionDeniedDialog.show();
        // Found after show(), when the message view exists. A result that is not a TextView is
        // left as is.
        View messageView = permissionDeniedDialog.findViewById(android.R.id.message);
        if (messageView instanceof TextView) {
            ((TextView) messageView).setGravity(8388627);
        }
        return true;
    }
}
