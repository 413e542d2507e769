/*
 * Adds, moves and reads the position of overlay windows through one shared WindowManager. A single
 * process-wide instance is built from the first context passed in; later calls reuse it and ignore
 * their context. Windows are placed by top-left offsets, and getPosition and updatePosition work
 * on views whose layout parameters came from addFloatView.
 */
package com.coloros.screenrecorder.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.coloros.screenrecorder.device.DeviceCapabilities;
import com.coloros.screenrecorder.device.StatisticsReporter;

public final class FloatViewManager {
    public WindowManager windowManager;
    private Context context;
    private static FloatViewManager instance;

    private FloatViewManager(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public synchronized static FloatViewManager getInstance(Context context) {
        if (instance == null) {
            instance = new FloatViewManager(context);
        }

        return instance;
    }

    /**
     * Uses the application-overlay window type when isSdk27OrLater is true and the system-alert
     * type otherwise; the window takes no focus and may extend past the screen bounds.
     */
    public final void addFloatView(int x, int y, int width, int height, View view) {
        int windowType;
        if (DeviceCapabilities.isSdk27OrLater()) {
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        final WindowManager.LayoutParams layoutParams =
                new WindowManager.LayoutParams(width, height, windowType,
                        (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS),
                        PixelFormat.TRANSLUCENT);

        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.x = x;
        layoutParams.y = y;
        layoutParams.dimAmount = 0.0f;
        layoutParams.setTitle("com.coloros.screenrecorder.FloatView");
        view.setFocusableInTouchMode(true);
        try {
            // A RuntimeException from addView is logged and reported as the stop reason instead of
            // propagating, so the view just isn't shown.
            windowManager.addView(view, layoutParams);
        } catch (RuntimeException e) {
            Log.e("RecordService", "PermissionException: ", e);
            StatisticsReporter.reportStopReason(context, "PermissionException");
        }
    }

    /**
     * Assumes the view was added through addFloatView, so its layout parameters are WindowManager
     * parameters.
     */
    public static Point getPosition(View view) {
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) view
                .getLayoutParams();
        return new Point(layoutParams.x, layoutParams.y);
    }

    public final void updatePosition(int x, int y, View view) {
        // Views not attached to a window are skipped, because updateViewLayout needs a view that
        // has been added.
        if (view == null || view.getParent() == null) {
            return;
        }

        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) view
                .getLayoutParams();
        layoutParams.x = x;
        layoutParams.y = y;
        windowManager.updateViewLayout(view, layoutParams);
    }
}
