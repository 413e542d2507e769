/*
 * Applies only when recording targets the SD card. If the writable-root check on the external SD
 * path returns true, it launches a document-tree picker with request code 8000 and stops the
 * chain. In every other case it forwards to the next link.
 */
package com.coloros.screenrecorder.interceptor;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.coloros.screenrecorder.device.DeviceCapabilities;
import com.coloros.screenrecorder.device.SdCardFileUtils;
import com.coloros.screenrecorder.device.StorageUtils;
import com.coloros.screenrecorder.log.AppLog;

import java.io.File;

public final class SdCardPermissionInterceptor extends AbstractInterceptor {

    public SdCardPermissionInterceptor(Interceptor nextInterceptor) {
        super(nextInterceptor);
    }

    @Override
    public final boolean intercept(Activity activity) {
        if (DeviceCapabilities.isRecordToSDCard(activity)) {
            String sdcardPath = StorageUtils.getExternalSdPath(activity);
            if (SdCardFileUtils.checkWritableRootPath(activity, sdcardPath)) {
                Intent intent;
                AppLog.debug("showOpenDocumentTree");
                // On API 24 and later it first asks the storage volume holding the path for an
                // access intent with a null directory, which covers the whole volume. If that
                // intent is null, it falls back to the generic open-document-tree action.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    StorageVolume storageVolume = activity.getSystemService(StorageManager.class).getStorageVolume(new File(sdcardPath));
                    if (storageVolume != null) {
                        intent = storageVolume.createAccessIntent(null);
                        if (intent == null) {
                            intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                        }
                        activity.startActivityForResult(intent, 8000);
                        return true;
                    }
                }
                // Reached below API 24, or when no volume contains the path; the generic picker is
                // used.
                intent = null;
                if (intent == null) {
                    intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                }
                activity.startActivityForResult(intent, 8000);
                return true;
            }
            AppLog.debug("have writable SDCard permission");
        }
        return super.intercept(activity);
    }
}
