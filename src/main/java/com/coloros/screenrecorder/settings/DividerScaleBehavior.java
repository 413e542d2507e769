/*
 * Coordinator layout behavior on the app bar that scales the bar's divider by how far the content
 * has scrolled up under the title. onStartNestedScroll captures, once, the bar's measured height,
 * its top on screen and its scale range, then installs a scroll listener on the scrolling target.
 * It always returns false, so it never takes part in the nested scroll itself. On each scroll,
 * onListScroll takes the first visible child of the target, measures how far its top has moved
 * into the bar's height, and sets the divider scale to that distance over the bar height, from 0
 * to 1. All this state lives in the fields and is not reset once captured.
 */
package com.coloros.screenrecorder.settings;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import color.support.design.widget.ColorAppBarLayout;
import color.support.design.widget.ColorCoordinatorLayout;

/**
 * A custom coordinatorLayout behavior, which scales the app bar divider as the content scrolls
 */

public class DividerScaleBehavior extends ColorCoordinatorLayout.Behavior<ColorAppBarLayout> implements AbsListView.OnScrollListener{

    /**
     * Captured with the listener; onListScroll uses it without a null check, so scroll callbacks
     * arrive only after capture.
     */
    private ColorAppBarLayout mAppBarLayout;

    private View mChild;

    private View mScrollView;

    /**
     * Bar height at capture time; 0 means not captured yet, and it is the divisor for the divider
     * scale.
     */
    private int mMaxHeight = 0;

    /**
     * Only checked to decide whether measurements still need capturing.
     */
    private int mTotalScaleRange = 0;

    /**
     * Last offset applied, so setDividerScale runs only when the offset changes.
     */
    private int mCurrentOffset;

    /**
     * Screen y of the bar's top at capture time, the line content is measured against.
     */
    private int mTitleTop;

    public DividerScaleBehavior() {
    }

    public DividerScaleBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(ColorCoordinatorLayout coordinatorLayout, ColorAppBarLayout
            child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        // Needs a vertical scroll, a bar with a blur view, and content whose height leaves no more
        // than the bar's height above it: coordinator 2000, content 1800, bar 200 gives 200 <=
        // 200, which qualifies.
        boolean shouldAuto = (nestedScrollAxes & View.SCROLL_AXIS_VERTICAL) != 0
                && child.hasBlurView()
                && (coordinatorLayout.getHeight() -
                    directTargetChild.getHeight() <=
                        child.getHeight());
        // Captures only while either value is still 0, so later nested scrolls reuse the first
        // measurements and listener.
        if (shouldAuto && (mMaxHeight <= 0 || mTotalScaleRange <= 0)) {
            mMaxHeight = child.getMeasuredHeight();
            int [] xy = new int[2];
            child.getLocationOnScreen(xy);
            mTitleTop = xy[1];
            mTotalScaleRange = child.getTotalScaleRange();
            mAppBarLayout = child;
            mScrollView = target;
            // View.setOnScrollChangeListener exists from API 23; older devices fall back to
            // AbsListView's listener. Either call replaces any scroll listener already on the
            // target.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                target.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX,
                                               int oldScrollY) {
                        onListScroll();
                    }
                });
            } else if (target instanceof AbsListView) {
                ((AbsListView) target).setOnScrollListener(this);
            }
        }
        // Always false: the behavior only watches scrolling through its own listener and never
        // consumes nested scroll events.
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        onListScroll();
    }

    private void onListScroll() {
        // Recomputed on every scroll, since which child is first visible changes as the list
        // scrolls and recycles views.
        mChild = null;
        if (mScrollView instanceof ViewGroup) {
            ViewGroup scrollView = (ViewGroup) mScrollView;
            if (scrollView.getChildCount() > 0) {
                for (int i = 0; i < scrollView.getChildCount(); i++) {
                    if (scrollView.getChildAt(i).getVisibility() == View.VISIBLE) {
                        mChild = scrollView.getChildAt(i);
                        break;
                    }
                }
            }
        }
        // Falls back to the scroll view itself when it isn't a ViewGroup or has no visible child.
        if (mChild == null) {
            mChild = mScrollView;
        }
        int currentOffset = 0;
        int[] xy = new int[2];
        mChild.getLocationOnScreen(xy);
        int currentTop = xy[1];
        // With mTitleTop 100 and mMaxHeight 200: a top at 250 gives offset 50 and scale 0.25; a
        // top at 90 gives 200 and scale 1; a top at 350 stays 0 and scale 0.
        if (currentTop < mTitleTop) {
            currentOffset = mMaxHeight;
        } else if (currentTop <= mMaxHeight + mTitleTop) {
            currentOffset = mTitleTop + mMaxHeight - currentTop;
        }
        if (mCurrentOffset != currentOffset) {
            mCurrentOffset = currentOffset;
            // Math.abs keeps the scale non-negative; the ratio runs from 0 with content fully
            // below the bar to 1 once it passes the title top.
            mAppBarLayout.setDividerScale((float) Math.abs(mCurrentOffset) / mMaxHeight);
        }
    }
}
