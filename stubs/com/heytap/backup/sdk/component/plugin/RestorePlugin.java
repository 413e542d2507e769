/* Stand-in for the backup SDK's RestorePlugin, the base of a plugin that reads app data back from the host. */
package com.heytap.backup.sdk.component.plugin;

import android.os.Bundle;

public abstract class RestorePlugin extends BRPlugin {

    protected RestorePlugin() {
        super(false);
    }

    public abstract void onRestore(Bundle data);
}
