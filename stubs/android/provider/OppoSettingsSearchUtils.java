/* Stand-in for the vendor framework's settings-search helper, which brings a searched-for preference into view. */
package android.provider;

import android.os.Bundle;
import android.preference.PreferenceScreen;
import android.widget.ListAdapter;
import android.widget.ListView;

public final class OppoSettingsSearchUtils {
    /** Extra in which the system settings search names the key of the preference it found. */
    private static final String EXTRA_KEY = ":settings:fragment_args_key";

    /**
     * Scrolls the list to the preference whose key the search put in extras; no key, no change.
     */
    public static void highlightPreference(PreferenceScreen screen, ListView listView, Bundle extras) {
        String key = extras == null ? null : extras.getString(EXTRA_KEY);
        if (key == null || screen == null || listView == null) {
            return;
        }
        Object target = screen.findPreference(key);
        ListAdapter adapter = screen.getRootAdapter();
        for (int i = 0; target != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == target) {
                listView.setSelection(i + listView.getHeaderViewsCount());
                return;
            }
        }
    }
}
