/* Stand-in for the UI library's local broadcast manager (class d); hands on to androidx LocalBroadcastManager. */
package color.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class d {
    private final LocalBroadcastManager manager;

    private d(LocalBroadcastManager manager) {
        this.manager = manager;
    }

    public static d a(Context context) {
        return new d(LocalBroadcastManager.getInstance(context));
    }

    /**
     * Registers a receiver for broadcasts sent inside this process.
     */
    public void a(BroadcastReceiver receiver, IntentFilter filter) {
        manager.registerReceiver(receiver, filter);
    }

    /**
     * Unregisters a receiver registered through a(receiver, filter).
     */
    public void a(BroadcastReceiver receiver) {
        manager.unregisterReceiver(receiver);
    }
}
