/*
 * Supplies accessibility data for a ColorRecyclerView. The outer methods describe the list itself
 * and pass actions and events to its layout manager, while itemDelegate gives each child a row or
 * column index taken from its position. Every override calls the superclass first, then skips the
 * list-specific part while updates are pending or no layout manager is set.
 */
package com.calvofen.support.widget;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import color.support.v4.view.a_2;
import color.support.v4.view.z;

public final class RecyclerViewAccessibility extends a_2
{

    public RecyclerViewAccessibility(ColorRecyclerView colorrecyclerview)
    {
        // itemDelegate is built before recyclerView is assigned; this works because its methods
        // read recyclerView only when they are called, not when the delegate is created.
        itemDelegate = new a_2() {

            @Override
            public final void a(View view, color.support.v4.view.a.c info)
            {
                int i = 0;
                super.a(view, info);
                if(!recyclerView.hasPendingAdapterUpdates() && recyclerView.getLayoutManager() != null)
                {
                    ColorRecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    ColorRecyclerView.ViewHolder holder = ColorRecyclerView.viewHolderOf(view);
                    // Only a live child is described: it needs a holder that is not removed and
                    // whose itemView childHelper does not report as hidden.
                    if(holder != null && !holder.isRemoved() && !layoutManager.childHelper.isHidden(holder.itemView))
                    {
                        ColorRecyclerView.Recycler recycler = layoutManager.recyclerView.recycler;
                        ColorRecyclerView.State state = layoutManager.recyclerView.state;
                        int rowIndex;
                        int columnIndex;
                        // Example: in a vertical list, the child at position 7 gets row 7 and
                        // column 0; a layout manager that scrolls both ways would give 7 for both.
                        if(layoutManager.canScrollVertically())
                            rowIndex = ColorRecyclerView.LayoutManager.getPosition(view);
                        else
                            rowIndex = 0;
                        if(layoutManager.canScrollHorizontally())
                            columnIndex = ColorRecyclerView.LayoutManager.getPosition(view);
                        else
                            columnIndex = i;
                        info.b(color.support.v4.view.a.c.b.a(rowIndex, columnIndex));
                    }
                }
            }

            @Override
            public final boolean a(View view, int action, Bundle bundle)
            {
                boolean handled = false;
                if(super.a(view, action, bundle))
                {
                    handled = true;
                } else
                if(!recyclerView.hasPendingAdapterUpdates() && recyclerView.getLayoutManager() != null)
                {
                    ColorRecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    ColorRecyclerView.Recycler recycler = layoutManager.recyclerView.recycler;
                    ColorRecyclerView.State state = layoutManager.recyclerView.state;
                }
                return handled;
            }
        };
        recyclerView = colorrecyclerview;
    }

    @Override
    public final void a(View view, color.support.v4.view.a.c info)
    {
        // i holds 1, the column value used when the list does not scroll horizontally or has no
        // adapter.
        int i = 1;
        super.a(view, info);
        info.b(ColorRecyclerView.class.getName());
        if(!recyclerView.hasPendingAdapterUpdates() && recyclerView.getLayoutManager() != null)
        {
            // Example for the count pair passed below: a vertical list whose adapter has 30 items
            // gives 30 and 1, and with no adapter both values are 1.
            ColorRecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            ColorRecyclerView.Recycler recycler = layoutManager.recyclerView.recycler;
            ColorRecyclerView.State state = layoutManager.recyclerView.state;
            // Each direction, -1 and then 1, is checked with both z.b and z.a; if either check
            // passes, that direction's action number is added and info.i(true) is called.
            if(z.b(layoutManager.recyclerView, -1) || z.a(layoutManager.recyclerView, -1))
            {
                info.a(8192);
                info.i(true);
            }
            if(z.b(layoutManager.recyclerView, 1) || z.a(layoutManager.recyclerView, 1))
            {
                info.a(4096);
                info.i(true);
            }
            // static factory reached through a typed null reference
            info.a(((color.support.v4.view.a.c.a) null)
                    .a(layoutManager.recyclerView != null && layoutManager.recyclerView.adapter != null
                    ? layoutManager.canScrollVertically() ? layoutManager.recyclerView.adapter.getItemCount() : 1 : 1,
                    layoutManager.recyclerView != null && layoutManager.recyclerView.adapter != null
                    && layoutManager.canScrollHorizontally() ? layoutManager.recyclerView.adapter.getItemCount()
                    : i));
        }
    }

    @Override
    public final void d(View view, AccessibilityEvent accessibilityevent)
    {
        super.d(view, accessibilityevent);
        accessibilityevent.setClassName(ColorRecyclerView.class.getName());
        // The pending-update check uses the stored recyclerView, but the layout manager is taken
        // from the event's view after the cast.
        if((view instanceof ColorRecyclerView) && !recyclerView.hasPendingAdapterUpdates())
        {
            ColorRecyclerView colorrecyclerview = (ColorRecyclerView)view;
            if(colorrecyclerview.getLayoutManager() != null)
                colorrecyclerview.getLayoutManager().onInitializeAccessibilityEvent(accessibilityevent);
        }
    }

    @Override
    public final boolean a(View view, int action, Bundle bundle)
    {
        boolean handled = true;
        // If the superclass handles the action, that result wins; otherwise the result is the
        // layout manager's performAccessibilityAction, or false while updates are pending or no
        // layout manager is set.
        if(super.a(view, action, bundle))
            return handled;
        if(recyclerView.hasPendingAdapterUpdates() || recyclerView.getLayoutManager() == null)
            handled = false;
        else
            handled = recyclerView.getLayoutManager().performAccessibilityAction(action);
        return handled;
    }

    final ColorRecyclerView recyclerView;
    final a_2 itemDelegate;
}
