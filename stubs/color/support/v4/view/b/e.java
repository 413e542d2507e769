/* Stand-in for the UI library's path interpolator helper (class e); hands on to androidx PathInterpolatorCompat. */
package color.support.v4.view.b;

import android.view.animation.Interpolator;

import androidx.core.view.animation.PathInterpolatorCompat;

public final class e {

    /**
     * A cubic Bezier interpolator with control points (x1, y1) and (x2, y2).
     */
    public static Interpolator a(float x1, float y1, float x2, float y2) {
        return PathInterpolatorCompat.create(x1, y1, x2, y2);
    }
}
