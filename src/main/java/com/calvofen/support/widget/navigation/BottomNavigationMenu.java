/*
 * A menu that rejects submenus and, for each item added through a(), calls the superclass version
 * between f() and g(), then passes true to the new item's a method whenever that item is an h.
 */
package com.calvofen.support.widget.navigation;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import color.support.v7.internal.view.menu.f;
import color.support.v7.internal.view.menu.h;

public final class BottomNavigationMenu extends f {

    public BottomNavigationMenu(Context context) {
        super(context);
    }

    @Override
    public SubMenu addSubMenu(int group, int id, int categoryOrder, CharSequence title) {
        // Every request for a submenu ends here, whatever the group, id, order or title.
        throw new UnsupportedOperationException(
                "BottomNavigationView does not support submenus");
    }

    @Override
    protected MenuItem a(int group, int itemId, int categoryOrder, CharSequence title) {
        f();
        final MenuItem item = super.a(group, itemId, categoryOrder, title);
        if (item instanceof h) {
            // Make the new item exclusively checkable.
            ((h) item).a(true);
        }
        g();
        return item;
    }
}
