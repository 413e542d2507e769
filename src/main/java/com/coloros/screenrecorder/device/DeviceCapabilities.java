/*
 * Answers static questions about the device: the SDK level, platform system features reported by
 * PackageManager, the package of the foreground activity, and whether recordings should be written
 * to the SD card. The SD card decision combines a system feature flag, a Settings.System switch
 * and the mount state from StorageUtils, and all three must hold. Failed queries end in false or
 * an empty string instead of an exception.
 */
package com.coloros.screenrecorder.device;

import android.app.OppoActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.RemoteException;
import android.provider.Settings;

import com.coloros.screenrecorder.log.AppLog;

/**
 * check device capabilities.
 */
public final class DeviceCapabilities {

    /**
     * True for API level 27 and every later level.
     */
    public static boolean isSdk27OrLater() {
        return Build.VERSION.SDK_INT >= 27;
    }

    /**
     * get top activity package name
     *
     * @return top activity package name when query top activity success
     */
    public static String getTopActivityPackage() {
        final String defaultName = "";
        final OppoActivityManager oppoActivityManager = new OppoActivityManager();
        ComponentName componentName = null;
        try {
            // A RemoteException leaves componentName null, so the method returns the empty default
            // instead of throwing.
            componentName = oppoActivityManager.getTopActivityComponentName();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return componentName != null ? componentName.getPackageName() : defaultName;
    }

    /**
     * whether has MediaTek Platform
     *
     * @param context the context to judge platform
     */
    public static boolean isMediaTekPlatform(Context context) {
        boolean isMediaTek = false;
        PackageManager pm = context.getPackageManager();
        // A missing PackageManager is treated as the feature being absent.
        if (pm != null) {
            isMediaTek = pm.hasSystemFeature("oppo.hw.manufacturer.mtk");
        }
        return isMediaTek;
    }

    /**
     * whether has internal record module
     *
     * @param context the context to judge system feature
     */
    public static boolean hasInternalRecordFeature(Context context) {
        boolean hasFeature = false;
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            hasFeature = pm.hasSystemFeature("oppo.multimedia.internal.record");
        }
        return hasFeature;
    }

    /**
     * whether video record to sdcard
     *
     * @param context the context to judge
     */
    public static boolean isRecordToSDCard(Context context) {
        boolean isRecordToSDCard = false;
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            // Only devices that report this feature can record to the SD card; other devices
            // return false without reading the setting.
            if (pm.hasSystemFeature("oppo.version.exp")) {
                AppLog.debug("is Exp Device");
                boolean isSdCardOpen = false;
                if (context != null) {
                    isSdCardOpen = Settings.System.getInt(context.getContentResolver(),
                            "oppo_sdcard_storage_switch_com_coloros_screenrecorder", 0) == 1;
                    AppLog.debug("defaultOpen = false/ isOpen = " + isSdCardOpen);
                }
                // The switch alone is not enough: a switch value of 1 with an unmounted card still
                // gives false.
                if (isSdCardOpen && StorageUtils.isExternalSdMounted(context)) {
                    isRecordToSDCard = true;
                }
            }
        }
        AppLog.debug("isRecordToSDCard: " + isRecordToSDCard);
        return isRecordToSDCard;
    }
}
