package com.calvofen.support.util;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;

public final class DrawableUtils {

    public static Drawable tintDrawable(Drawable drawable, ColorStateList tintList) {
        drawable = color.support.v4.a.a.a.a(drawable);
        // Mutating first keeps the tint off other drawables that share the same state.
        color.support.v4.a.a.a.a(drawable.mutate(), tintList);
        return drawable;
    }

    public static Drawable tintDrawable(Drawable drawable, int tintColor) {
        drawable = color.support.v4.a.a.a.a(drawable);
        Drawable mutated = drawable.mutate();
        // Below API 21 the tint applies only to a c instance; anything else stays untinted.
        if (Build.VERSION.SDK_INT >= 21) {
            mutated.setTint(tintColor);
        } else if (mutated instanceof color.support.v4.a.a.c) {
            ((color.support.v4.a.a.c) mutated).setTint(tintColor);
        }
        return drawable;
    }

}
