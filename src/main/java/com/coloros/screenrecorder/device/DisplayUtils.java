/*
 * Helpers for screen metrics and display features. The status bar height comes from an internal
 * dimension resolved by reflection, and the navigation bar height from a public resource that is
 * only used when the window manager reports a bar. The heteromorphism flag is a cached static:
 * initHeteromorphism writes it and isHeteromorphism reads it. loadBoldFont loads a system font
 * file and falls back to the default typeface.
 */
package com.coloros.screenrecorder.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.WindowManagerGlobal;

import com.coloros.screenrecorder.log.AppLog;

import java.lang.reflect.Field;

/**
 * display and screen helpers
 *
 */
public final class DisplayUtils {
    /**
     * Written only by initHeteromorphism; it reads false until that method has run with a working
     * PackageManager.
     */
    private static boolean heteromorphismSupported;

    /**
     * get status bar height from the internal status_bar_height dimension.
     */
    public static int getStatusBarHeight(final Context context) {
        int statusBarHeight = 0;
        try {
            // Any failure in the reflection chain, such as a missing class or field, is caught and
            // leaves the height at 0.
            final Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
            final Object dimenObject = dimenClass.newInstance();
            final Field heightField = dimenClass.getField("status_bar_height");
            final int resId = (Integer) heightField.get(dimenObject);
            statusBarHeight = context.getResources().getDimensionPixelSize(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * android 探测底部导航条高度的方法
     *
     * @param context 上下文
     * @return 返回高度 0 表示没有底部导航条，或者是一个非零值的高度
     */
    public static int getNavigationBarHeight(final Context context) {
        int height = 0;

        final Resources rs = context.getResources();
        // getIdentifier returns 0 when no such resource exists, which the check below relies on.
        final int id = rs.getIdentifier("navigation_bar_height", "dimen", "android");
        // The resource must exist and the window manager must report a bar on the default display;
        // otherwise the result is 0, meaning no bar.
        if (id > 0 && hasSoftNavigationBar()) {
            height = rs.getDimensionPixelSize(id);
        }
        return height;
    }

    private static boolean hasSoftNavigationBar() {
        boolean hasNavigationBar = false;
        try {
            // Any exception from the window manager service gives false, so getNavigationBarHeight
            // then returns 0.
            hasNavigationBar = WindowManagerGlobal.getWindowManagerService().hasNavigationBar(android.view.Display.DEFAULT_DISPLAY);
        } catch (final Exception e) {
            AppLog.info("hasSoftNavigationBar Exception = " + e);
        }
        return hasNavigationBar;
    }

    /**
     * check target is heteromorphism
     *
     * @return true if have feature
     */
    public static boolean isHeteromorphism() {
        return heteromorphismSupported;
    }

    /**
     * init status
     *
     * @param context used to query the system feature
     */
    public static void initHeteromorphism(Context context) {
        PackageManager pkgManager = context.getPackageManager();
        // With a null PackageManager the cached flag keeps its previous value.
        if (pkgManager != null) {
            heteromorphismSupported = pkgManager
                    .hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        }
    }

    /**
     * load custom font.
     */
    public static Typeface loadBoldFont() {
        // load the font XTYPE-BOLD
        Typeface boldTypeface;
        try {
            // If the file cannot be loaded, the exception is caught and Typeface.DEFAULT is
            // returned instead.
            boldTypeface = Typeface.createFromFile("/system/fonts/XType-Bold.otf");
        } catch (Exception e) {
            boldTypeface = Typeface.DEFAULT;
        }
        return boldTypeface;
    }

}
