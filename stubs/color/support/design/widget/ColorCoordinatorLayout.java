/* Stand-in for the UI library's ColorCoordinatorLayout and its Behavior base b, on FrameLayout. */
package color.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ColorCoordinatorLayout extends FrameLayout {

    public ColorCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Base for behaviours that react to nested scrolls of a child of the layout.
     */
    public abstract static class b<V extends View> {

        public b() {
        }

        public b(Context context, AttributeSet attrs) {
        }

        /**
         * Returns true to take part in the nested scroll; the base takes no part.
         */
        public boolean onStartNestedScroll(ColorCoordinatorLayout coordinatorLayout, V child,
                View directTargetChild, View target, int nestedScrollAxes, int type) {
            return false;
        }
    }
}
