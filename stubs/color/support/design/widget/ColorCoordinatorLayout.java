/* Stand-in for the UI library's ColorCoordinatorLayout and its Behavior base, on FrameLayout: it creates each
   child's behaviour from layout_behavior and asks the behaviours when a descendant starts a nested scroll. */
package color.support.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import color.support.design.R;

public class ColorCoordinatorLayout extends FrameLayout {

    public ColorCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public FrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /**
     * Asks each child's behaviour; the scroll is taken when one of them takes part.
     */
    @Override
    @SuppressWarnings("unchecked")
    public boolean onStartNestedScroll(View directTargetChild, View target, int axes) {
        boolean handled = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getLayoutParams() instanceof LayoutParams) {
                Behavior behavior = ((LayoutParams) child.getLayoutParams()).behavior;
                if (behavior != null) {
                    handled |= behavior.onStartNestedScroll(this, child, directTargetChild, target, axes, 0);
                }
            }
        }
        return handled;
    }

    /**
     * A child's layout attributes with the behaviour named by its layout_behavior class name.
     */
    static class LayoutParams extends FrameLayout.LayoutParams {
        Behavior<?> behavior;

        LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorCoordinatorLayout_Layout);
            String name = a.getString(R.styleable.ColorCoordinatorLayout_Layout_layout_behavior);
            a.recycle();
            if (name != null) {
                try {
                    behavior = (Behavior<?>) Class.forName(name, true, context.getClassLoader())
                            .getConstructor(Context.class, AttributeSet.class).newInstance(context, attrs);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException("Could not create behaviour " + name, e);
                }
            }
        }
    }

    /**
     * Base for behaviours that react to nested scrolls of a child of the layout.
     */
    public abstract static class Behavior<V extends View> {

        public Behavior() {
        }

        public Behavior(Context context, AttributeSet attrs) {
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
