/* Stand-in for the UI library's action bar handle returned by its activities; hands on to the framework action bar. */
package color.support.v7.app;

/**
 * Wraps the framework action bar so callers can chain on it even when the window has none.
 */
public final class ActionBar {
    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    /**
     * Shows the home button as an "up" arrow.
     */
    public void setDisplayHomeAsUpEnabled(boolean homeAsUp) {
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(homeAsUp);
        }
    }

    /**
     * Sets the bar's title; a title set this way is kept when the window title changes.
     */
    public void setTitle(CharSequence title) {
        if (bar != null) {
            bar.setTitle(title);
        }
    }
}
