/*
 * Restores the recorder settings to their defaults whenever recovery is requested and always
 * reports success; the service asks the system not to restart it after it is killed.
 */
package com.coloros.screenrecorder;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.coloros.commons.service.RecoveryService;
import com.coloros.screenrecorder.settings.RecorderSettings;

public class RecorderRecoverySettingsService extends RecoveryService {

    @Override
    public boolean recover(Context context) {
        RecorderSettings.restoreDefaults(context);
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_NOT_STICKY;
    }
}
