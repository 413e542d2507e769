/* Stand-in for the UI library's alert dialog (class b) and its builder, on the framework AlertDialog. */
package color.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class b extends AlertDialog {

    protected b(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Sets the button for which (e.g. BUTTON_POSITIVE) with its text and click listener.
     */
    public void a(int which, CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(which, text, listener);
    }

    /**
     * Builder: a title and a content view.
     */
    public static class a {
        private final Context context;
        private final int theme;
        private int titleId;
        private View view;

        public a(Context context, int theme) {
            this.context = context;
            this.theme = theme;
        }

        public a a(int titleId) {
            this.titleId = titleId;
            return this;
        }

        public a a(View view) {
            this.view = view;
            return this;
        }

        /**
         * Creates the dialog; it is not shown yet.
         */
        public b b() {
            b dialog = new b(context, theme);
            if (titleId != 0) {
                dialog.setTitle(titleId);
            }
            if (view != null) {
                dialog.setView(view);
            }
            return dialog;
        }
    }
}
