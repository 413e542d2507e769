/* Stand-in for the UI library's app-update client. No update service is reachable, so it
   reports no update unless a test has set one with setPendingUpdate. */
package com.calvofen.support.update;

import android.content.Context;

import com.calvofen.support.widget.UpdateDialog;

public class ApplicationUpdateUtil {
    private static String versionName;
    private static String size;
    private static String description;

    public ApplicationUpdateUtil(Context context) {
    }

    /**
     * Makes the client report an update with these texts; a null versionName means none.
     */
    public static synchronized void setPendingUpdate(String newVersionName, String newSize, String newDescription) {
        versionName = newVersionName;
        size = newSize;
        description = newDescription;
    }

    /**
     * True when the update service has answered with an update.
     */
    public synchronized boolean hasUpdateInfo() {
        return versionName != null;
    }

    /**
     * True when there is a newer version of the app in context.
     */
    public synchronized boolean hasNewVersion(Context context) {
        return versionName != null;
    }

    /**
     * Builds the dialog offering the update, or null when there is none.
     */
    public synchronized UpdateDialog createUpdateDialog(Context context) {
        if (versionName == null) {
            return null;
        }
        UpdateDialog dialog = new UpdateDialog(context);
        dialog.appendVersionName(versionName);
        dialog.appendSize(size);
        dialog.setDescription(description);
        dialog.setNetworkPrompt(0);
        dialog.setButtonsForState(8);
        // Nothing can download the update here, so either button only closes the dialog.
        dialog.setListener(new UpdateDialog.UpdateListener() {
            @Override
            public void onButtonClick(int which) {
            }
        });
        return dialog;
    }
}
