/*
 * Checks free space on the recording target before the chain continues: the external SD card when
 * recording goes there, internal storage otherwise. Each target has its own threshold, and free
 * space must be strictly above it. When it is not, the matching low-space dialog is shown, the
 * activity is finished, and true is returned.
 */
package com.coloros.screenrecorder.interceptor;

import android.app.Activity;

import com.coloros.screenrecorder.device.DeviceCapabilities;
import com.coloros.screenrecorder.device.RecorderDialogManager;
import com.coloros.screenrecorder.device.StorageUtils;
import com.coloros.screenrecorder.log.AppLog;

public final class StorageSpaceInterceptor extends AbstractInterceptor {
    public StorageSpaceInterceptor(Interceptor nextInterceptor) {
        super(nextInterceptor);
    }

    @Override
    public final boolean intercept(Activity activity) {
        if (DeviceCapabilities.isRecordToSDCard(activity)) {
            boolean isHasEnoughStorage;
            // For example, free space of exactly 54525952 fails and 54525953 passes. The SD
            // threshold is lower than the internal one of 104857600.
            if (StorageUtils.getExternalSdFreeSpace(activity) > 54525952) {
                isHasEnoughStorage = true;
            } else {
                isHasEnoughStorage = false;
            }
            if (isHasEnoughStorage) {
                return super.intercept(activity);
            }
            RecorderDialogManager.getInstance().showSdCardLowStorageDialog(activity);
            activity.finish();
            return true;
        }
        boolean isHasEnoughStorage;
        long freeSize = StorageUtils.getInternalSdFreeSpace(activity);
        if (freeSize > 104857600) {
            isHasEnoughStorage = true;
        } else {
            isHasEnoughStorage = false;
        }
        AppLog.debug("isHasEnoughStorage : " + isHasEnoughStorage + " freeSize = " + freeSize);
        if (isHasEnoughStorage) {
            return super.intercept(activity);
        }
        RecorderDialogManager.getInstance().showStorageFullDialog(activity);
        activity.finish();
        return true;
    }
}
