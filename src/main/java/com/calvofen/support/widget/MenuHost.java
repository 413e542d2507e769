/*
 * Declares an empty MenuHostListener interface nested in an otherwise empty interface.
 */
package com.calvofen.support.widget;

public interface MenuHost {

    public static interface MenuHostListener
    {
    }
}
