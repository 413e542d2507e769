/* Stand-in for the backup SDK's BRPluginService, the service the backup host binds to. */
package com.heytap.backup.sdk.component;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class BRPluginService extends Service {
    private final IBinder binder = new Binder();

    /**
     * The host drives the plugins itself, so the binding only marks the service as in use.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
