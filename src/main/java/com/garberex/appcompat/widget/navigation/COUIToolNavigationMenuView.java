/*
 * Measures tool-style navigation items by splitting the available width evenly and capping each
 * item. It then sizes itself to the sum of the results, so its parent can center it. Its own start
 * and end margins come from edgePadding, whose dimension depends on the item layout type. That
 * padding is refreshed on configuration changes, and the margins are reapplied at the start of
 * every measure pass. setItemHeight stores an item height that is then applied as the exact height
 * of every child.
 */
package com.garberex.appcompat.widget.navigation;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import coui.support.appcompat.R;

/**
 * 主要用于底部工具的menuView
 */

public class COUIToolNavigationMenuView extends COUINavigationMenuView {

    private int itemHeight;
    private int edgePadding;
    /**
     * Holds one width per child. The array has size 5, so the child count must not exceed 5.
     */
    private int[] itemWidths;
    /**
     * This is the upper bound for each item's width when there are two or more items.
     */
    private int maxClickableWidth;

    public COUIToolNavigationMenuView(Context context) {
        this(context, null);
    }

    public COUIToolNavigationMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUIToolNavigationMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        edgePadding = getResources().
                getDimensionPixelSize(R.dimen.coui_tool_navigation_edge_item_padding);
        if (getItemLayoutType() != 0) {
            edgePadding = getResources().
                    getDimensionPixelSize(R.dimen.coui_tool_navigation_edge_item_default_padding);
        }
        itemWidths = new int[5];
        maxClickableWidth = getContext().getResources().getDimensionPixelOffset(R.dimen.coui_navigation_item_max_clickable_width);
    }


    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resources are read again because the dimensions can differ in the new configuration, and
        // then the margins are reapplied.
        edgePadding = getResources().
                getDimensionPixelSize(R.dimen.coui_tool_navigation_edge_item_padding);
        if (getItemLayoutType() != 0) {
            edgePadding = getResources().
                    getDimensionPixelSize(R.dimen.coui_tool_navigation_edge_item_default_padding);
        }
        updateEdgeMargins();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        updateEdgeMargins();
        int width = MeasureSpec.getSize(widthMeasureSpec);

        final int count = getChildCount();
        final int heightSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);

        // With no children the divisor is 1, which avoids division by zero. The loops then do
        // nothing and the measured width is 0.
        final int divisor = (count == 0) ? 1 : count;
        final int averageWidth = width / divisor;
        final int totalRemain = width - (averageWidth * count);
        // Leftover pixels go one each to the first items. For example, width 1003 with 4 children
        // gives 250 each with 3 left over, so the widths are 251, 251, 251 and 250.
        int remain = totalRemain;
        for (int i = 0; i < count; i++) {
            itemWidths[i] = averageWidth;
            if (remain > 0) {
                itemWidths[i]++;
                remain--;
            }
        }

        int totalWidth = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // A single item takes at most half the width; otherwise each item is capped at
            // maxClickableWidth. Each child's measured width is written back to its layout params.
            int maxItemWidth = count == 1 ? width / 2 : maxClickableWidth;
            child.measure(MeasureSpec.makeMeasureSpec(Math.min(maxItemWidth, itemWidths[i]), MeasureSpec.EXACTLY), heightSpec);
            child.getLayoutParams().width = child.getMeasuredWidth();
            totalWidth += child.getMeasuredWidth();
        }

        // The view's width is the sum of the capped child widths rather than the full spec width,
        // so capped items leave it narrower than its parent.
        int widthSpec = MeasureSpec.makeMeasureSpec(totalWidth, MeasureSpec.EXACTLY);

        setMeasuredDimension(resolveSizeAndState(totalWidth, widthSpec, 0),
                resolveSizeAndState(itemHeight, heightSpec, 0));

    }

    @Override
    public void setItemHeight(int itemHeight) {
        // The value is only stored here. It takes effect on the next measure pass as the exact
        // child height.
        this.itemHeight = itemHeight;
    }

    @Override
    public void setItemLayoutType(int layoutType) {
        super.setItemLayoutType(layoutType);
        // Only a non-zero type changes the padding here. The padding for type 0 is read again on
        // the next configuration change.
        if (getItemLayoutType() != 0) {
            edgePadding = getResources().
                    getDimensionPixelSize(R.dimen.coui_tool_navigation_edge_item_default_padding);
        }
    }

    public void updateEdgeMargins() {
        // The cast requires the parent to supply MarginLayoutParams, which FrameLayout's layout
        // params are.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        lp.setMarginStart(edgePadding);
        lp.setMarginEnd(edgePadding);
        setLayoutParams(lp);
    }
}
