package com.coloros.screenrecorder.device;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * permission and privacy statement preferences
 *
 */
public final class PermissionPrefs {

    /**
     * set PrivacyStatementGrant boolean var for permission
     *
     * @param context to operation sp
     * @param grant   this param will set to sp
     */
    public static void setPrivacyStatementGranted(Context context, boolean grant) {
        // A null context makes the call a no-op.
        if (context == null) {
            return;
        }
        // All three setters and the reader share the "recorder_permission_value" file; renaming it
        // would lose stored values.
        SharedPreferences preferences = context.getSharedPreferences(
                "recorder_permission_value", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("privacy_statement_grant", grant);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // later read in this process sees the new value.
        edit.apply();
    }

    /**
     * set PeRmissionGranted boolean var for permission
     *
     * @param context of permission
     * @param grant   config will set to sp
     */
    public static void setPermissionGranted(Context context, boolean grant) {
        if (context == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(
                "recorder_permission_value", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("permission_grant", grant);
        edit.apply();
    }

    /**
     * set check box status for reminder
     *
     * @param context for permission
     * @param check   check status
     */
    public static void setPrivacyStatementChecked(Context context, boolean check) {
        if (context == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(
                "recorder_permission_value", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("privacy_statement_check", check);
        edit.apply();
    }

    /**
     * get check status from sp
     *
     * @param context of prefs.
     * @return true is checked box
     */
    public static boolean isPrivacyStatementChecked(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences preferences = context.getSharedPreferences(
                "recorder_permission_value", Context.MODE_PRIVATE);
        // Reads false when the flag was never written or the context is null.
        return preferences != null && preferences.getBoolean("privacy_statement_check", false);
    }
}
