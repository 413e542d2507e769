/* Stand-in for the backup SDK's BackupPlugin, the base of a plugin that saves app data for the host. */
package com.heytap.backup.sdk.component.plugin;

import android.os.Bundle;

public abstract class BackupPlugin extends BRPlugin {

    protected BackupPlugin() {
        super(true);
    }

    public abstract void onBackup(Bundle data);
}
