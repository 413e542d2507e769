/*
 * Gates the chain on a privacy statement, but only when the region system property matches an
 * entry in the overseas-area string array; elsewhere it just forwards. In those regions the chain
 * continues only if the statement was both granted and checked. Otherwise it shows a
 * non-cancelable dialog with a checkbox and keeps it in the dialog field, so a repeat call
 * replaces it and the back-key listener can tell whether it is showing. Agreeing stores the
 * checkbox state and the grant, then resumes at the next link. Rejecting or pressing back clears
 * both flags and finishes the activity.
 */
package com.coloros.screenrecorder.interceptor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.SystemProperties;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.coloros.screenrecorder.R;
import com.coloros.screenrecorder.device.PermissionPrefs;
import com.coloros.screenrecorder.log.AppLog;

public final class PrivacyStatementInterceptor extends AbstractInterceptor {
    /**
     * The dialog this interceptor currently owns, or null. It is dismissed and replaced whenever a
     * new one is built.
     */
    AlertDialog dialog;

    // A back press on the statement dialog counts as a rejection
    class BackKeyListener implements DialogInterface.OnKeyListener {
        final Activity activity;

        BackKeyListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
            // Acts only on key-down and only while the dialog is showing, so the key-up of the
            // same press is ignored.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && PrivacyStatementInterceptor.this.dialog != null && PrivacyStatementInterceptor.this.dialog.isShowing()) {
                PermissionPrefs.setPrivacyStatementChecked(activity, false);
                PermissionPrefs.setPrivacyStatementGranted(activity, false);
                activity.finish();
            }
            // Returning false lets the dialog's default key handling run as well.
            return false;
        }
    }

    public PrivacyStatementInterceptor(Interceptor nextInterceptor) {
        super(nextInterceptor);
    }

    @Override
    public final boolean intercept(Activity activity) {
        boolean handled = false;
        // Defaults to "None" when the property is unset, which matches no area unless the array
        // lists that exact value.
        String area = SystemProperties.get("ro.oppo.regionmark", "None");
        boolean isOverSea = false;
        String[] overseasAreas = activity.getResources().getStringArray(R.array.recorder_overseas_area);
        // Linear search in which the first match sets isOverSea and ends the loop. A null or empty
        // array leaves it false.
        if (overseasAreas != null && overseasAreas.length > 0) {
            int i = 0;
            while (i < overseasAreas.length) {
                if (area.equals(overseasAreas[i])) {
                    isOverSea = true;
                    break;
                }
                i++;
            }
        }
        if (isOverSea) {
            // Both the checked and the granted flag are required; missing either one shows the
            // dialog again.
            boolean isChecked = PermissionPrefs.isPrivacyStatementChecked(activity);
            boolean isGranted;
            SharedPreferences sharedPreferences;
            // A null activity or preference file reads as not granted.
            if (activity == null || (sharedPreferences = activity.getSharedPreferences("recorder_permission_value", Context.MODE_PRIVATE)) == null) {
                isGranted = false;
            } else {
                isGranted = sharedPreferences.getBoolean("privacy_statement_grant", false);
            }
            if (isChecked && isGranted) {
                return super.intercept(activity);
            }
            if (AppLog.debugEnabled) {
                AppLog.debug("PrivacyStatementInterceptor intercept");
            }
            // Dismisses a dialog left from an earlier call, so at most one statement dialog is
            // held.
            if (this.dialog != null) {
                this.dialog.dismiss();
                this.dialog = null;
            }
            AlertDialog.Builder privacyDialogBuilder = new AlertDialog.Builder(activity);
            View dialogBodyView = LayoutInflater.from(activity).inflate(R.layout.privacy_alert_dialog_layout, null);
            int statementTextSize = activity.getResources().getDimensionPixelSize(R.dimen.TD05);
            float fontSizeScale = activity.getResources().getConfiguration().fontScale;
            TextView statementTv = dialogBodyView.findViewById(R.id.color_security_alertdialog_statement);
            // Each text size comes from a dimension resource in pixels and is scaled by the user's
            // font scale through the support font helper, with 5 as its last argument. The result
            // is applied in pixel units.
            statementTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) com.calvofen.support.util.FontUtils.scaleFontSize(statementTextSize, fontSizeScale, 5));
            statementTv.setText(R.string.privacy_dialog_agree_explanation);
            statementTv.setVisibility(View.VISIBLE);
            TextView msgTV = dialogBodyView.findViewById(R.id.color_security_alertdailog_message);
            msgTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) com.calvofen.support.util.FontUtils.scaleFontSize(activity.getResources().getDimensionPixelSize(R.dimen.TD07), fontSizeScale, 5));
            msgTV.setText(R.string.privacy_dialog_content);
            CheckBox checkbox = dialogBodyView.findViewById(R.id.color_security_alertdailog_checkbox);
            checkbox.setVisibility(View.VISIBLE);
            // The checkbox starts from the stored checked flag, so a user who ticked it before
            // sees it ticked.
            checkbox.setChecked(PermissionPrefs.isPrivacyStatementChecked(activity));
            checkbox.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) com.calvofen.support.util.FontUtils.scaleFontSize(activity.getResources().getDimensionPixelSize(R.dimen.TD05), fontSizeScale, 5));
            checkbox.setText(R.string.privacy_dialog_checkbox_msg);
            checkbox.setEnabled(true);
            checkbox.setFocusable(true);
            checkbox.setClickable(true);
            AlertDialog.Builder builder = privacyDialogBuilder.setTitle(R.string.privacy_dialog_title).setView(dialogBodyView).setCancelable(false);
            DialogInterface.OnClickListener agreeListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Reads the checkbox when the button is pressed, not when the dialog was
                    // built.
                    PermissionPrefs.setPrivacyStatementChecked(activity, checkbox.isChecked());
                    PermissionPrefs.setPrivacyStatementGranted(activity, true);
                    // Continues with the next link directly rather than re-running this check.
                    PrivacyStatementInterceptor.this.next.intercept(activity);
                }
            };
            builder.setPositiveButton(R.string.privacy_dialog_btn_agree, agreeListener).setNegativeButton(R.string.oppo_reject_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Reject clears both flags, so the dialog appears again on the next pass
                    // through the chain.
                    PermissionPrefs.setPrivacyStatementChecked(activity, false);
                    PermissionPrefs.setPrivacyStatementGranted(activity, false);
                    activity.finish();
                }
            }).setOnKeyListener(new BackKeyListener(activity));
            this.dialog = builder.create();
            this.dialog.show();
            // True tells the caller the chain stopped here for the dialog.
            handled = true;
        } else {
            handled = super.intercept(activity);
        }
        return handled;
    }
}
