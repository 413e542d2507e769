/* Stand-in for the UI library's AppCompatPreferenceActivity, on the framework PreferenceActivity. */
package color.support.v7.app;

import android.preference.PreferenceActivity;

import color.support.v7.widget.Toolbar;

public class AppCompatPreferenceActivity extends PreferenceActivity {
    private Toolbar titleBar;

    /**
     * Makes the toolbar the action bar; it is kept as the title bar.
     */
    public void a(Toolbar toolbar) {
        titleBar = toolbar;
        setActionBar(toolbar);
    }

    public ActionBar a() {
        return new ActionBar(getActionBar());
    }

    /**
     * The toolbar last given to a(Toolbar), or null before that.
     */
    public Toolbar getTitleBar() {
        return titleBar;
    }
}
