/* Stand-in for the UI library's AppCompatActivity, on the framework Activity. */
package color.support.v7.app;

import android.app.Activity;

import color.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {

    /**
     * Makes the toolbar the action bar of this activity.
     */
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        return new ActionBar(getActionBar());
    }
}
