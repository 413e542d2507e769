/* Stand-in for the UI library's drawable tint helper (class a); hands on to androidx DrawableCompat. */
package color.support.v4.a.a;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

public final class a {

    /**
     * Wraps the drawable so it can be tinted.
     */
    public static Drawable a(Drawable drawable) {
        return DrawableCompat.wrap(drawable);
    }

    public static void a(Drawable drawable, ColorStateList tint) {
        DrawableCompat.setTintList(drawable, tint);
    }
}
