package com.coloros.screenrecorder.device;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * whether recorder service is running
 *
 */
public final class RecorderServiceChecker {
    /**
     * @param context used to query running services
     * @return whether recorder service is running
     */
    public static boolean isRecorderServiceRunning(Context context) {
        boolean isRunning = false;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        //Check if it is running in relation to the record service
        if (manager != null) {
            // Integer.MAX_VALUE asks for every running service, so no limit cuts the target off.
            List<ActivityManager.RunningServiceInfo> serviceInfoList = manager.getRunningServices(Integer.MAX_VALUE);
            int serviceInfoListSize;
            // A null or empty list means not running.
            if (serviceInfoList == null || (serviceInfoListSize = serviceInfoList.size()) <= 0) {
                return false;
            }
            for (int i = 0; i < serviceInfoListSize; i++) {
                // Matches on the exact class name only, so a service of that name in any package
                // counts.
                if (serviceInfoList.get(i).service.getClassName()
                        .equals("com.coloros.screenrecorder.RecorderService")) {
                    isRunning = true;
                    break;
                }
            }
        }
        return isRunning;
    }
}
