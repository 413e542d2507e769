/* Stand-in for the backup SDK's BRPluginHandler, through which a plugin reports progress to the host. */
package com.heytap.backup.sdk.component;

import android.os.Bundle;

public class BRPluginHandler {
    private Bundle lastProgress;

    public synchronized void updateProgress(Bundle progress) {
        lastProgress = progress;
    }

    /**
     * The last progress reported, or null before any.
     */
    public synchronized Bundle getLastProgress() {
        return lastProgress;
    }
}
