/*
 * Tints a drawable through the androidx DrawableCompat wrapper, by color state list or by single
 * color; both overloads wrap, tint the mutate() result so other drawables sharing the same
 * constant state keep their look, and return the wrapper.
 */
package com.calvofen.support.util;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.graphics.drawable.TintAwareDrawable;

public final class DrawableUtils {

    public static Drawable tintDrawable(Drawable drawable, ColorStateList tintList) {
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(drawable.mutate(), tintList);
        // Callers should draw the returned drawable in place of the one they passed in.
        return drawable;
    }

    public static Drawable tintDrawable(Drawable drawable, int tintColor) {
        drawable = DrawableCompat.wrap(drawable);
        Drawable mutated = drawable.mutate();
        // Below API 21 the tint applies only to a TintAwareDrawable; anything else stays untinted.
        if (Build.VERSION.SDK_INT >= 21) {
            mutated.setTint(tintColor);
        } else if (mutated instanceof TintAwareDrawable) {
            ((TintAwareDrawable) mutated).setTint(tintColor);
        }
        return drawable;
    }

}
