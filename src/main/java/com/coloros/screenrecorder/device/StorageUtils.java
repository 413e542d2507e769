package com.coloros.screenrecorder.device;

import android.content.Context;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.StatFs;
import android.os.storage.DiskInfo;
import android.os.storage.IStorageManager;
import android.os.storage.VolumeInfo;
import android.text.TextUtils;

import com.coloros.screenrecorder.log.AppLog;
import com.oppo.os.OppoUsbEnvironment;

import java.io.File;
import java.util.List;

/**
 * sdcard status check
 *
 */
public final class StorageUtils {

    /**
     * if the external storage(sdcard) is mounted
     *
     * @param context to judge
     * @return true if mounted
     */
    public static boolean isExternalSdMounted(Context context) {
        // Compares the state string against "mounted" exactly; any other state counts as not
        // mounted.
        return OppoUsbEnvironment.getExternalSdState(context).equals("mounted");
    }

    /**
     * get external storage's path
     *
     * @param context to use for path getting
     * @return sd path or null if sd not mounted.
     */
    public static String getExternalSdPath(Context context) {
        // Null unless the card is mounted when checked.
        String path = null;
        if (isExternalSdMounted(context)) {
            path = OppoUsbEnvironment.getExternalSdDirectory(context).getAbsolutePath();
        }
        return path;
    }

    /***
     * whether sdcard is vfat
     *
     * @return true if vfat
     */
    public static boolean isSdCardVfat() {
        boolean isVfat = false;
        try {
            // Returns false if the mount service call fails with RemoteException.
            IStorageManager mountService = IStorageManager.Stub.asInterface(ServiceManager.getService("mount"));
            // getVolumes returns an array on this platform.
            VolumeInfo[] volumeList = mountService.getVolumes(0);
            for (VolumeInfo volume : volumeList) {
                final DiskInfo disk = volume.getDisk();
                // Only consider SD cards
                if (disk == null || !disk.isSd()) {
                    continue;
                }
                AppLog.debug("fsType: " + volume.fsType);
                if ("vfat".equals(volume.fsType)) {
                    isVfat = true;
                }
                // Only the first SD volume found decides the result; later ones are never
                // examined.
                break;
            }
        } catch (RemoteException e) {
        }
        return isVfat;
    }

    /**
     * get external sdcard's free space
     *
     * @param context to get card's stats
     * @return free space(byte) or -2 if sd not mounted
     */
    public static long getExternalSdFreeSpace(Context context) {
        // -2 is kept when the card is unmounted, the path is empty, or the directory does not
        // exist.
        long freeSpace = -2L;
        if (isExternalSdMounted(context)) {
            final String sdCardPath = getExternalSdPath(context);
            if (!TextUtils.isEmpty(sdCardPath) && new File(sdCardPath).exists()) {
                final StatFs stats = new StatFs(getExternalSdPath(context));
                final long availableBlocks = stats.getAvailableBlocksLong();
                final long blockSize = stats.getBlockSizeLong();
                // Both factors are long, so large cards do not overflow; for example, 1000000
                // blocks of 4096 bytes give 4096000000.
                freeSpace = availableBlocks * blockSize;
                // This threshold only affects the log line; the returned value does not depend on
                // it.
                final boolean isSpaceEnough = freeSpace > 54525952L;
                AppLog.debug("SDCardFreeSpace : " + freeSpace + " ;  isEnoughRecord： " + isSpaceEnough);
            }
        }
        return freeSpace;
    }

    /**
     * get internal sdcard's free space, we haven't judge whether the memory card is mounted.
     *
     * @param context to get card's stats
     * @return free space(byte) or -2 if the stats can't be read
     */
    public static long getInternalSdFreeSpace(Context context) {
        long freeSpace = -2L;
        StatFs stats;
        long availableBlocks;
        // Returns -2 when this directory is null; mount state is not checked.
        File dataDir = OppoUsbEnvironment.getInternalSdDirectory(context);
        if (dataDir != null) {
            String path = dataDir.toString();
            try {
                stats = new StatFs(path);
                availableBlocks = stats.getAvailableBlocks();
                // available space
                freeSpace = stats.getBlockSize() * availableBlocks;
            } catch (Exception e) {
                // Any StatFs failure also gives -2.
                freeSpace = -2L;
            }
        }
        return freeSpace;
    }

}
