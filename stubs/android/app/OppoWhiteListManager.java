/* Stand-in for the vendor framework's OppoWhiteListManager, which keeps named apps from being killed for a time. */
package android.app;

import android.content.Context;

public class OppoWhiteListManager {

    public OppoWhiteListManager(Context context) {
    }

    /**
     * This host kills no background apps, so there is nothing to protect against.
     */
    public void addStageProtectInfo(String packageName, long timeoutMillis) {
    }

    public void removeStageProtectInfo(String packageName) {
    }
}
