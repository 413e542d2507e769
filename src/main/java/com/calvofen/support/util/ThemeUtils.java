/*
 * Reads a boolean styleable flag from a context's theme, and resolves a resource value to the id
 * it finally references.
 */
package com.calvofen.support.util;

import android.content.Context;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.util.TypedValue;

import color.support.v7.appcompat.R;

public final class ThemeUtils {

    public static boolean isOppoTheme(Context context) {
        if (context == null) return false;
        Theme theme = context.getTheme();
        TypedArray array = theme.obtainStyledAttributes(R.styleable.OppoTheme);
        boolean isOppoTheme = array.getBoolean(R.styleable.OppoTheme_isOppoTheme, false);
        // Recycled once the flag is read; a theme lacking it yields false.
        array.recycle();
        return isOppoTheme;
    }

    public static int resolveResourceId(Context context, int res) {
        TypedValue outValue = new TypedValue();
        // true follows references, so resourceId is the final resource in the chain.
        context.getResources().getValue(res, outValue, true);
        return outValue.resourceId;
    }
}
