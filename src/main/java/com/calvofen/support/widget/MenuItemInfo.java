/*
 * Holds a menu item's title, icon and callback behind final getters; only the icon has a setter.
 */
package com.calvofen.support.widget;

import android.graphics.drawable.Drawable;

public final class MenuItemInfo {

    private String title;
    private Drawable icon;
    private ItemCallback callback;

    /**
     * Sets nothing, so every field starts null.
     */
    protected MenuItemInfo() {
    }

    public final String getTitle() {
        return title;
    }

    public final Drawable getIcon() {
        return icon;
    }

    public final void setIcon(Drawable drawable) {
        icon = drawable;
    }

    public interface ItemCallback {
    }

    public final ItemCallback getCallback() {
        return callback;
    }

}
