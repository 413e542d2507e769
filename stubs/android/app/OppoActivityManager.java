/* Stand-in for the vendor framework's OppoActivityManager; reads the top activity from ActivityManager. */
package android.app;

import android.content.ComponentName;
import android.content.Context;
import android.os.RemoteException;

import java.util.List;

public class OppoActivityManager {

    /**
     * The activity at the top of the current task, or null when it can't be read.
     */
    public ComponentName getTopActivityComponentName() throws RemoteException {
        Application app = ActivityThread.currentApplication();
        ActivityManager manager = app == null ? null
                : (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = manager == null ? null : manager.getRunningTasks(1);
        return tasks == null || tasks.isEmpty() ? null : tasks.get(0).topActivity;
    }
}
