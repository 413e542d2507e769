/* Stand-in for the UI library's tint-aware drawable type (class c); hands on to androidx TintAwareDrawable. */
package color.support.v4.a.a;

import androidx.core.graphics.drawable.TintAwareDrawable;

public interface c extends TintAwareDrawable {
}
