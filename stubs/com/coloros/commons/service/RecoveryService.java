/* Stand-in for the system's RecoveryService base, through which the system resets an app's settings. */
package com.coloros.commons.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public abstract class RecoveryService extends Service {

    /**
     * Resets this app's settings; true when done.
     */
    public abstract boolean recover(Context context);

    /**
     * The system binds to ask for the reset, so binding runs it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        recover(this);
        return new Binder();
    }
}
