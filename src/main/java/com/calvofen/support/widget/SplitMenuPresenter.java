/*
 * Adapts a ColorSplitMenuView to the l interface. a(Context, f) stores the f it is given, b()
 * marks the leading items that need no action button through d(boolean), and b(boolean) sends
 * SplitMenuHelper.getItems for that stored f to the view. The remaining l methods return fixed
 * values or do nothing.
 */
package com.calvofen.support.widget;

import android.content.Context;
import android.os.Parcelable;

import color.support.v7.internal.view.menu.f;
import color.support.v7.internal.view.menu.h;
import color.support.v7.internal.view.menu.l;
import color.support.v7.internal.view.menu.o;

import java.util.List;

public final class SplitMenuPresenter
    implements l
{

    public SplitMenuPresenter(ColorSplitMenuView colorsplitmenuview)
    {
        // The null assignments are overwritten at once, and only the view is set here, so the
        // stored f stays null until a(Context, f) runs.
        splitMenuView = null;
        menu = null;
        splitMenuView = colorsplitmenuview;
    }

    @Override
    public final void a(Context context, f menuBuilder)
    {
        menu = menuBuilder;
    }

    @Override
    public final void a(f menuBuilder, boolean flag)
    {
    }

    @Override
    public final boolean b()
    {
        boolean changed;
        int splitCount;
        if(menu != null)
        {
            List list = menu.j();
            int count = list.size();
            splitCount = 0;
            // at most five items without an action button go to the split menu
            for(int k = 0; k < count; k++)
            {
                h item = (h)list.get(k);
                // Items that need an action button are skipped and not counted. Example: with
                // seven other items, the first five get d(true) and the last two get d(false). The
                // method returns true whenever an f is stored, whether or not any mark changed.
                if(!item.requiresActionButton())
                {
                    splitCount++;
                    item.d(splitCount <= 5);
                }
            }

            changed = true;
        } else
        {
            changed = false;
        }
        return changed;
    }

    @Override
    public final int c()
    {
        return -1;
    }

    @Override
    public final Parcelable d()
    {
        return null;
    }

    @Override
    public final void a(Parcelable parcelable)
    {
    }

    @Override
    public final void b(boolean cleared)
    {
        if(splitMenuView != null && menu != null)
            splitMenuView.setMenuItems(SplitMenuHelper.getItems(menu), cleared);
    }

    @Override
    public final boolean a(o subMenu)
    {
        return false;
    }

    @Override
    public final boolean a(f menuBuilder, h item)
    {
        return false;
    }

    @Override
    public final boolean b(f menuBuilder, h item)
    {
        return false;
    }

    private ColorSplitMenuView splitMenuView;
    private f menu;
}
