/* Stand-in for the UI library's AppCompatPreferenceActivity, on the framework PreferenceActivity. */
package color.support.v7.app;

import android.preference.PreferenceActivity;

import color.support.v7.widget.Toolbar;

public class AppCompatPreferenceActivity extends PreferenceActivity {
    /**
     * Makes the toolbar the action bar.
     */
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        return new ActionBar(getActionBar());
    }

    /**
     * The title bar, through the action bar, so a title set here stays over the window title.
     */
    public ActionBar getTitleBar() {
        return getSupportActionBar();
    }
}
