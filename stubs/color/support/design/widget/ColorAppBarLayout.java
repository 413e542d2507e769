/* Stand-in for the UI library's ColorAppBarLayout: a vertical LinearLayout app bar over a scrolling view. */
package color.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ColorAppBarLayout extends LinearLayout {
    private View blurView;

    public ColorAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * The view that scrolls under the bar.
     */
    public void setBlurView(View view) {
        blurView = view;
    }

    /**
     * True once a view scrolls under the bar, so its divider follows that scroll.
     */
    public boolean hasBlurView() {
        return blurView != null;
    }

    /**
     * The scroll distance over which the divider grows: the bar's own height.
     */
    public int getTotalScaleRange() {
        return getMeasuredHeight();
    }

    /**
     * Shows the divider for a scroll fraction from 0 to 1; the bar's shadow stands in for it.
     */
    public void setDividerScale(float fraction) {
        setElevation(fraction * getResources().getDisplayMetrics().density);
    }
}
