/*
 * Chooses which visible MenuBuilder items a ColorSplitMenuView shows. flagActionItems sets
 * showInSplit on items that need no action button, and updateMenuView sends every visible item
 * that carries that mark and needs no action button to the view. Both methods do nothing useful
 * until initForMenu has stored the menu.
 */
package com.calvofen.support.widget;

import android.content.Context;
import android.view.MenuItem;

import com.calvofen.support.menu.MenuBuilder;
import com.calvofen.support.menu.MenuItemImpl;
import com.calvofen.support.menu.MenuPresenter;

import java.util.ArrayList;
import java.util.List;

public final class SplitMenuUpdater
    implements MenuPresenter
{

    public SplitMenuUpdater(ColorSplitMenuView colorsplitmenuview)
    {
        splitMenuView = null;
        menu = null;
        splitMenuView = colorsplitmenuview;
    }

    @Override
    public final void initForMenu(Context context, MenuBuilder menuBuilder)
    {
        menu = menuBuilder;
    }

    @Override
    public final void updateMenuView(boolean cleared)
    {
        if(splitMenuView != null && menu != null)
        {
            ArrayList<MenuItem> splitItems = new ArrayList<MenuItem>();
            menu.prepareItems();
            List items = menu.getVisibleItems();
            int count = items.size();
            for(int j = 0; j < count; j++)
            {
                MenuItemImpl item = (MenuItemImpl)items.get(j);
                // Only the showInSplit mark decides membership here, so items keep whatever mark
                // they last received; no cap is applied at this step.
                if(item.isShowInSplit() && !item.requiresActionButton())
                    splitItems.add(item);
            }

            splitMenuView.setMenuItems(splitItems, cleared);
        }
    }

    @Override
    public final boolean flagActionItems()
    {
        boolean changed;
        int splitCount;
        if(menu != null)
        {
            List list = menu.getVisibleItems();
            int count = list.size();
            splitCount = 0;
            // at most five items without an action button go to the split menu
            for(int k = 0; k < count; k++)
            {
                MenuItemImpl item = (MenuItemImpl)list.get(k);
                // Example: visible items A (needs an action button) and B through G: A is skipped,
                // B to F get true and G gets false. The method returns true whenever a menu is
                // set, even if no mark changed.
                if(!item.requiresActionButton())
                {
                    splitCount++;
                    item.setShowInSplit(splitCount <= 5);
                }
            }

            changed = true;
        } else
        {
            changed = false;
        }
        return changed;
    }

    private ColorSplitMenuView splitMenuView;
    private MenuBuilder menu;
}
