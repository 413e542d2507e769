/* Stand-in for the vendor framework's OppoUsbEnvironment: internal storage and SD card paths and state. */
package com.oppo.os;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;

public final class OppoUsbEnvironment {

    /**
     * The removable volume (the SD card), or null when there is none.
     */
    private static StorageVolume sdCard(Context context) {
        StorageManager manager = context.getSystemService(StorageManager.class);
        if (manager != null) {
            for (StorageVolume volume : manager.getStorageVolumes()) {
                if (volume.isRemovable()) {
                    return volume;
                }
            }
        }
        return null;
    }

    /**
     * An Environment.MEDIA_* state; "removed" when there is no card.
     */
    public static String getExternalSdState(Context context) {
        StorageVolume volume = sdCard(context);
        return volume == null ? Environment.MEDIA_REMOVED : volume.getState();
    }

    public static File getExternalSdDirectory(Context context) {
        StorageVolume volume = sdCard(context);
        return volume == null ? null : volume.getDirectory();
    }

    /**
     * The built-in shared storage; never null.
     */
    public static File getInternalSdDirectory(Context context) {
        return Environment.getExternalStorageDirectory();
    }
}
