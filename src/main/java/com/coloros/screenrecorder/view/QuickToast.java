/*
 * Shows short text in a themed overlay window that hides itself after two seconds. show posts the
 * text to a handler, which sets it on the inflated view, adds the window if it isn't already
 * attached and schedules the timeout message; the timeout removes the window and clears the
 * remembered text. Showing the same text again while it is remembered only restarts the timeout.
 * The handler holds the toast weakly and runs on the Looper of the thread that built it.
 */
package com.coloros.screenrecorder.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.coloros.screenrecorder.R;
import com.coloros.screenrecorder.device.DeviceCapabilities;
import com.coloros.screenrecorder.log.AppLog;

import java.lang.ref.WeakReference;

public final class QuickToast {
    private final Context context;
    private final Handler handler;
    private final WindowManager windowManager;

    /**
     * Built once in the constructor and reused for every add of the view.
     */
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    private int xOffset =  0;
    private int yOffset =  0;
    private int gravity =  0;
    private int layoutId =  0;

    /**
     * Text currently on screen; it drives the repeat check in show and is cleared when the window
     * is removed or adding fails.
     */
    private CharSequence text = null;
    private TextView textView = null;
    private View view = null;

    public QuickToast(Context context) {
        this.context = new ContextThemeWrapper(context, 201523234);
        handler = new ToastHandler(this);
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        TypedArray typedArray = this.context.obtainStyledAttributes(oppo.R.styleable.ColorToastTheme);
        // When the theme has no toast style, gravity and both offsets keep their initial 0.
        int styleId = typedArray.getResourceId(oppo.R.styleable.ColorToastTheme_colorToastStyle, -1);
        typedArray.recycle();
        if (styleId != -1) {
            typedArray = this.context.obtainStyledAttributes(styleId, oppo.R.styleable.ColorToast);
            yOffset = typedArray.getDimensionPixelSize(oppo.R.styleable.ColorToast_colorToastYOffset, xOffset);
            gravity = typedArray.getInteger(oppo.R.styleable.ColorToast_colorToastGravity, gravity);
            layoutId = typedArray.getResourceId(oppo.R.styleable.ColorToast_colorToastLayout, layoutId);
            typedArray.recycle();
        }

        params.flags = 152;
        params.format = PixelFormat.TRANSLUCENT;
        if (DeviceCapabilities.isSdk27OrLater()) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.setTitle("FavoriteToast");
        params.gravity = gravity;
        params.x = xOffset;
        params.y = yOffset;
        params.windowAnimations = 0;

        view = LayoutInflater.from(this.context).inflate(layoutId, null);
        textView = view.findViewById(android.R.id.message);
    }

    public final void showSdCardRemoved() {
        show(context.getString(R.string.sd_card_is_pulled_out));
    }


    public final void show(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }

        if (text.equals(this.text)) {
            AppLog.debug("QuickToast repeat show: " + text);
            // Clears every pending message, including the earlier timeout, before scheduling a
            // fresh two-second one.
            handler.removeCallbacksAndMessages(null);
            startTimeout();
        } else {
            Message message = Message.obtain();
            message.what = 0x0;
            message.obj = text;
            AppLog.debug("QuickToast show: " + text);
            // New text goes through the handler; if the window is already showing, only its text
            // changes and the earlier timeout still applies.
            handler.sendMessage(message);
        }
    }

    private void startTimeout() {
        AppLog.debug("startTimeOut");
        // Message 2 dismisses the window after 2 × 1000 ms.
        handler.sendEmptyMessageDelayed(0x02, 2 * DateUtils.SECOND_IN_MILLIS);
    }

    private static final class ToastHandler extends Handler {
        /**
         * Weak so pending messages don't keep the toast alive; messages for a collected toast are
         * dropped.
         */
        private final WeakReference<QuickToast> quickToast;

        public ToastHandler(QuickToast quickToast) {
            this.quickToast = new WeakReference<>(quickToast);
        }

        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x0: {
                    QuickToast quickToast = this.quickToast.get();
                    if (quickToast != null) {
                        CharSequence text = (CharSequence) msg.obj;
                        AppLog.debug("QuickToast doShow: " + text);
                        quickToast.textView.setText(text);
                        quickToast.text = text;
                        // Adds the window only when the view has no parent, so showing new text
                        // while visible never adds it twice.
                        if (quickToast.view != null && quickToast.view.getParent() == null) {
                            try {
                                quickToast.windowManager.addView(quickToast.view, quickToast.params);
                                quickToast.startTimeout();
                            } catch (Exception ignored) {
                                // Forgets the text when adding fails, so the next show of the same
                                // text retries the add instead of only restarting a timeout.
                                quickToast.text = null;
                            }
                        }
                    }
                    return;
                }
                // Messages 1 and 2 both remove the window at once, but only while the view is
                // attached.
                case 0x02:
                case 0x1: {
                    QuickToast quickToast = this.quickToast.get();
                    if (quickToast != null) {
                        if (quickToast.view != null && quickToast.view.isAttachedToWindow()) {
                            try {
                                AppLog.debug("QuickToast doCancel");
                                quickToast.windowManager.removeViewImmediate(quickToast.view);
                                quickToast.text = null;
                            } catch (Exception ignored) {
                            }
                        }
                    }
                    return;
                }
            }
        }

    }
}
