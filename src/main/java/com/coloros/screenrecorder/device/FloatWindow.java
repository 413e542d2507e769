/*
 * Shows a recording float ball and a draggable camera preview as overlay windows, through one
 * process-wide instance. addFloatView inflates the ball, puts it at the right edge, centred
 * vertically, and wires its touch and click listeners: dragging moves the window through
 * FloatViewManager, and on release the ball animates to the nearer side edge. The recording flags
 * set by onRecordStart, onRecordStop and onRecordFinish decide whether a tap broadcasts a stop
 * request or goes to the FloatActionListener. The Handler from setHandler gets delayed
 * NOTIFY_STOP_FLOAT_CLICK messages, so it must be set before addFloatView's rotation animation
 * ends or the ball is touched. The camera preview keeps its own window params, which
 * resetCameraViewSize and resetCameraOrientation resize and rotate.
 */
package com.coloros.screenrecorder.device;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemProperties;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coloros.screenrecorder.R;
import com.coloros.screenrecorder.RecorderService;
import com.coloros.screenrecorder.log.AppLog;
import com.coloros.screenrecorder.notify.NotificationHelper;
import com.coloros.screenrecorder.view.CameraView;
import com.coloros.screenrecorder.view.FloatViewManager;

import java.util.Formatter;

/**
 * 浮标窗口
 *
 */

public class FloatWindow {

    /**
     * Message code for the handler. It is posted with a delay when the rotate animation ends,
     * posted again when a dimmed ball is touched, and removed when a tap goes to the listener.
     */
    private static final int NOTIFY_STOP_FLOAT_CLICK = 10;
    /**
     * Delay in milliseconds (10 seconds) before NOTIFY_STOP_FLOAT_CLICK is delivered.
     */
    private static final int IDLE_STATE_DELAY_TIME = 10000;
    /**
     * Holds the Context passed to the first getInstance call for the life of the process. Contexts
     * passed to later calls are ignored.
     */
    @SuppressLint("StaticFieldLeak")
    private static FloatWindow sInstance;

    private final Context context;
    private final LayoutInflater inflater;
    private final FloatViewManager viewHelper;
    /**
     * Edge length of the ball in pixels, taken from the intrinsic height of screen_record_bg, or 0
     * if that drawable is missing. It is used as both the width and the height of the ball window.
     */
    private final int ballSize;
    private final NotificationHelper notifyHelper;
    /**
     * Navigation bar height, read once at construction. isNavBarChanged and snapToEdge measure
     * against it.
     */
    private final int edgeMargin;
    private final WindowManager windowManager;
    /**
     * Default top-left position of the camera preview, from dimension resources. addCameraView and
     * resetCameraPosition both use it.
     */
    private final int cameraPosX;
    private final int cameraPosY;

    private PointF touchDownPoint = new PointF();
    /**
     * Screen size as adjusted by updateScreenSize. The touch handlers read it to clamp the ball
     * and the camera window, so it must be refreshed before it is used after a rotation.
     */
    private PointF screenSize = new PointF();
    private float touchSlop = 0f;
    RelativeLayout floatView;
    private ImageView ballBgView;
    private ImageView rotateBallView;
    private TextView countdownText;
    private ImageView stopIcon;
    private TextView timeText;
    Handler handler;
    private FloatActionListener listener;
    /**
     * Either 0 or edgeMargin, depending on a system property read in isNavBarChanged. It starts at
     * 0, so the first call reports a change when the bar is shown and edgeMargin is non-zero.
     */
    private int navBarHeight;
    private int statusBarHeight;
    /**
     * Set once a move passes touchSlop. It blocks the click branches, makes ACTION_UP consume the
     * event, and is reset on the next ACTION_DOWN or ACTION_UP.
     */
    private boolean mIsDragging = false;
    private boolean mIsRecording = false;
    /**
     * True after dimFloatView lowers the alpha. The first touch while recording restores the alpha
     * and clears the flag.
     */
    private boolean mIdleState;
    private WindowManager.LayoutParams cameraLayoutParams;
    private int cameraWidth;
    private int cameraHeight;
    /**
     * Down point of the camera drag, in the camera view's own coordinates.
     */
    private float cameraDownX;
    private float cameraDownY;
    private CameraView cameraView;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppLog.debug("onClick , mIsDragging = " + mIsDragging
                    + ", mIsRecording = " + mIsRecording + " mIdleState = " + mIdleState);
            // While dragging, neither branch runs. While recording and not dimmed, a tap
            // broadcasts a stop request. While not recording, the tap goes to the listener, and
            // the pending idle message is removed only when a listener is set.
            if (!mIsDragging && mIsRecording && !mIdleState) {
                Intent stopIntent = new Intent("receive_click_stop_recording");
                context.sendBroadcast(stopIntent);
            } else if (!mIsDragging && !mIsRecording) {
                if (listener != null) {
                    listener.onFloatClick();
                    handler.removeMessages(NOTIFY_STOP_FLOAT_CLICK);
                }
            }
        }
    };

    /**
     * Returns false on an ordinary ACTION_DOWN, so the view's own handling still sees the gesture
     * and can deliver the click to clickListener.
     */
    private View.OnTouchListener floatTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (floatView == null) {
                return false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mIsDragging = false;
                    // The slop test in ACTION_MOVE measures from the finger's down point.
                    touchDownPoint.set(event.getRawX(), event.getRawY());
                    //点击浮标时，将悬浮球透明度调整为100%
                    if (mIdleState && mIsRecording) {
                        if (floatView != null) {
                            // Restores full opacity over 300 ms on the first touch after dimming.
                            ObjectAnimator ballAnimator = ObjectAnimator.ofFloat(floatView,
                                    View.ALPHA, 1.0f);
                            ballAnimator.setDuration(300);
                            ballAnimator.start();
                            mIdleState = false;
                        }
                        // Removes any pending message before posting, so only one idle countdown
                        // is queued at a time.
                        handler.removeMessages(NOTIFY_STOP_FLOAT_CLICK);
                        handler.sendEmptyMessageDelayed(NOTIFY_STOP_FLOAT_CLICK,
                                IDLE_STATE_DELAY_TIME);
                        // Consuming ACTION_DOWN keeps this tap from becoming a click, so waking a
                        // dimmed ball does not also stop the recording.
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // windowParam stays null when the ball is not attached. The snap animation is
                    // then skipped, but the drag flag is still reset below.
                    WindowManager.LayoutParams windowParam = null;
                    View parentView = getParentView();
                    if (parentView != null) {
                        windowParam = getLayoutParam(parentView);
                    }
                    float rawX = event.getRawX();
                    float rawY = event.getRawY();
                    if (windowParam != null) {
                        updateScreenSize();
                        // middle is the left x at which the ball would be centred horizontally.
                        // For example, a width of 1080 and a 120-pixel ball give 480. The finger's
                        // raw x is compared against it.
                        float middle = (screenSize.x - ballSize) / 2f;
                        float bottom = screenSize.y - ballSize;
                        // Vertical clamping uses the finger's y. For example, with a height of
                        // 2340 and a 120-pixel ball, bottom is 2220, so a finger at y 2300 puts
                        // the top of the ball at 2220. A finger above statusBarHeight plus half
                        // the ball pins the top to statusBarHeight. Otherwise y keeps its value
                        // from the drag.
                        if (rawY > bottom) {
                            windowParam.y = (int) bottom;
                        } else if (rawY < (statusBarHeight + ballSize / 2)) {
                            windowParam.y = statusBarHeight;
                        }

                        // Context.getDisplay() throws on a non-visual context (API 30+).
                        Display display = windowManager.getDefaultDisplay();
                        // Rotation stays at ROTATION_0 when no default display is returned, which
                        // turns off the side offsets below.
                        int rotation = 0;
                        if (display != null) {
                            rotation = display.getRotation();
                        }
                        int leftOffset = 0;
                        int rightOffset = 0;
                        // When DisplayUtils reports heteromorphism and the finger is more than 300
                        // px from the top and bottom, the target edge moves inward by the status
                        // bar height. It moves on the left at ROTATION_90 and on the right at
                        // ROTATION_270.
                        if (DisplayUtils.isHeteromorphism()
                                && rawY > 300
                                && rawY < (screenSize.y - 300)) {
                            //左右横屏时不与状态栏冲突
                            if (rotation == Surface.ROTATION_90) {
                                leftOffset = statusBarHeight;
                            } else if (rotation == Surface.ROTATION_270) {
                                rightOffset = statusBarHeight;
                            }
                        }
                        // Picks the nearer side edge. For example, with a width of 1080, a
                        // 120-pixel ball and no right offset, a finger past 480 targets x = 960.
                        if (rawX <= middle) {
                            rawX = leftOffset;
                        } else if (rawX > middle) {
                            rawX = (int) screenSize.x - ballSize - rightOffset;
                        } else {
                            rawX = 0;
                        }
                        final WindowManager.LayoutParams finalWindowParam
                                = windowParam;
                        // Only x is animated, from its current value to the edge, over 300 ms with
                        // an overshoot tension of 2. The y value set above takes effect with the
                        // first frame, because that frame passes the same params object to
                        // updateViewLayout.
                        ValueAnimator outEase = ValueAnimator.ofInt(windowParam.x, (int) rawX);
                        outEase.setInterpolator(new OvershootInterpolator(2F));
                        outEase.setDuration(300);
                        outEase.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animator) {
                                if (animator != null) {
                                    Object object = animator.getAnimatedValue();
                                    if (object == null) {
                                        return;
                                    }
                                    finalWindowParam.x = (Integer) object;
                                    // Skips frames that arrive after the ball was removed, since
                                    // WindowManager rejects layout updates for a view that is not
                                    // attached.
                                    if (floatView != null && floatView.getParent() != null) {
                                        viewHelper.windowManager.updateViewLayout(floatView, finalWindowParam);
                                    }
                                }
                            }
                        });
                        outEase.start();
                    }
                    // Returning true after a drag keeps the view from turning the release into a
                    // click. A still tap returns false, so it reaches clickListener.
                    boolean result = false;
                    if (mIsDragging) {
                        mIsDragging = false;
                        result = true;
                    }
                    return result;

                case MotionEvent.ACTION_MOVE:
                    PointF pointF = new PointF(event.getRawX(), event.getRawY());
                    // A drag starts once the finger moves more than touchSlop on either axis from
                    // the down point, and it continues for the rest of the gesture.
                    if (Math.abs(pointF.y - touchDownPoint.y) > touchSlop
                            || Math.abs(pointF.x - touchDownPoint.x) > touchSlop) {
                        mIsDragging = true;
                    }
                    if (mIsDragging) {
                        // Centres the ball under the finger. For example, a raw finger at (500,
                        // 800) with a 120-pixel ball places the window at (440, 740).
                        int movingX = (int) (pointF.x - floatView.getWidth() / 2);
                        int movingY = (int) (pointF.y - floatView.getHeight() / 2);
                        PointF movingXY = new PointF(movingX, movingY);
                        viewHelper.updatePosition((int) movingXY.x,
                                (int) movingXY.y, floatView);
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * Moves the camera window by a fraction of the finger's offset from its down point, in
     * view-local coordinates. It always returns false, so the view still gets every event.
     */
    private View.OnTouchListener cameraTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int action = event.getAction();
            float currentX = event.getX();
            float currentY = event.getY();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    cameraDownX = currentX;
                    cameraDownY = currentY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The window moves by a third of the offset per move event. For example, a
                    // 30-pixel offset moves it 10 pixels. Integer division truncates, so offsets
                    // under 3 pixels do not move it.
                    int factor = 3;
                    int deltaX = (int) (currentX - cameraDownX);
                    int deltaY = (int) (currentY - cameraDownY);
                    //设置移动速度
                    cameraLayoutParams.x += deltaX / factor;
                    cameraLayoutParams.y += deltaY / factor;
                    // Keeps the window at least camera_view_margin from every edge of screenSize,
                    // using the current cameraWidth and cameraHeight. The right and bottom bounds
                    // depend on screenSize having been computed beforehand.
                    int margin = context.getResources().getDimensionPixelOffset(R.dimen.camera_view_margin);
                    //准备偏移到最左侧的时候
                    if (cameraLayoutParams.x < margin) {
                        cameraLayoutParams.x = margin;
                    }
                    //准备偏移最右侧的时候
                    if (cameraLayoutParams.x > screenSize.x - margin - cameraWidth) {
                        cameraLayoutParams.x = (int) (screenSize.x - margin - cameraWidth);
                    }
                    if (cameraLayoutParams.y < margin) {
                        cameraLayoutParams.y = margin;
                    }
                    if (cameraLayoutParams.y > screenSize.y - margin - cameraHeight) {
                        cameraLayoutParams.y = (int) (screenSize.y - margin - cameraHeight);
                    }
                    windowManager.updateViewLayout(cameraView, cameraLayoutParams);
                    break;
            }
            return false;
        }
    };

    /**
     * Returns null for a null or detached view. For an attached overlay it casts the params that
     * the window manager holds.
     */
    private WindowManager.LayoutParams getLayoutParam(View layout) {
        if (layout == null || layout.getParent() == null) {
            return null;
        }

        return (WindowManager.LayoutParams) layout.getLayoutParams();
    }

    private View getParentView() {
        FloatViewManager.getInstance(context);
        return floatView;
    }


    /**
     * Reads the drawables, dimensions and bar heights once. Values computed here, such as ballSize
     * and edgeMargin, are not refreshed after a configuration change.
     */
    private FloatWindow(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        viewHelper = FloatViewManager.getInstance(context);
        Drawable countdownBgDrawable = context.getDrawable(R.drawable.screen_record_bg);
        if (countdownBgDrawable != null) {
            ballSize = countdownBgDrawable.getIntrinsicHeight();
        } else {
            ballSize = 0;
        }
        notifyHelper = NotificationHelper.getInstance(this.context.getApplicationContext());
        //获取导航栏高度
        edgeMargin = DisplayUtils.getNavigationBarHeight(context);
        statusBarHeight = DisplayUtils.getStatusBarHeight(context);
        DisplayUtils.initHeteromorphism(context);
        touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        cameraPosX = this.context.getResources().getDimensionPixelOffset(R.dimen.camera_view_position_x);
        cameraPosY = this.context.getResources().getDimensionPixelOffset(R.dimen.camera_view_position_y);
    }

    /**
     * Lazily creates the single instance under the class lock, so concurrent first calls cannot
     * build two windows.
     */
    public static synchronized FloatWindow getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FloatWindow(context);
        }
        return sInstance;
    }


    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Does nothing while a ball already exists. The ball is inflated and attached only when
     * floatView is null.
     */
    public void addFloatView() {
        if (floatView == null) {
            floatView = (RelativeLayout) inflater.inflate(R.layout.draw_view_layout,
                    null);
            ballBgView = floatView.findViewById(R.id.float_ball_bg);
            rotateBallView = floatView.findViewById(R.id.float_rotate_ball);
            countdownText = floatView.findViewById(R.id.record_countdown_time);
            stopIcon = floatView.findViewById(R.id.record_stop);
            timeText = floatView.findViewById(R.id.record_time);
            Typeface fontTypeface = DisplayUtils.loadBoldFont();
            countdownText.setTypeface(fontTypeface);
            timeText.setTypeface(fontTypeface);
            updateScreenSize();
            // The ball starts at the right edge, centred vertically. For example, a 1080 by 2340
            // screen and a 120-pixel ball give (960, 1110).
            int initialX = (int) screenSize.x - ballSize;
            int initialY = (int) (screenSize.y - ballSize) / 2;

            Display display = windowManager.getDefaultDisplay();
            int rotation = display.getRotation();
            if (DisplayUtils.isHeteromorphism()) {
                //右横屏时悬浮球位置需要特殊处理
                if (rotation == Surface.ROTATION_270) {
                    initialX = initialX - statusBarHeight;
                }
            }

            // The ball window is a square ballSize pixels on each side.
            viewHelper.addFloatView(initialX, initialY, ballSize, ballSize, floatView);
            floatView.setOnTouchListener(floatTouchListener);
            floatView.setOnClickListener(clickListener);
            rotateBallView.clearAnimation();
            // When the one-shot rotate animation ends, the idle countdown is posted, so the
            // handler must already be set.
            Animation rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.record_bg_rotate);
            if (rotateAnimation != null) {
                rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        handler.sendEmptyMessageDelayed(NOTIFY_STOP_FLOAT_CLICK, IDLE_STATE_DELAY_TIME);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                rotateBallView.startAnimation(rotateAnimation);
            }
        }
    }

    /**
     * Uses the real display size, but when the app-visible size differs from the real size along
     * the long axis, it takes ballSize off that axis. For example, in portrait a real height of
     * 2340, an app height of 2210 and a 120-pixel ball give y = 2220.
     */
    private void updateScreenSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        DisplayMetrics realMetrics = new DisplayMetrics();
        PointF currentSize = new PointF();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The assertion only runs when assertions are enabled. Otherwise a null window manager
        // fails on the next line.
        assert wm != null;
        wm.getDefaultDisplay().getMetrics(metrics);
        wm.getDefaultDisplay().getRealMetrics(realMetrics);

        int screenOrientation;
        if (realMetrics.widthPixels > realMetrics.heightPixels) {
            screenOrientation = Configuration.ORIENTATION_LANDSCAPE;
        } else {
            screenOrientation = Configuration.ORIENTATION_PORTRAIT;
        }
        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (metrics.heightPixels != realMetrics.heightPixels) {
                currentSize.y = realMetrics.heightPixels - ballSize;
            } else {
                currentSize.y = realMetrics.heightPixels;
            }
            currentSize.x = realMetrics.widthPixels;
        } else {
            if (metrics.widthPixels != realMetrics.widthPixels) {
                currentSize.x = realMetrics.widthPixels - ballSize;
            } else {
                currentSize.x = realMetrics.widthPixels;
            }
            currentSize.y = realMetrics.heightPixels;
        }
        screenSize.set(currentSize);
    }

    /**
     * Detaches the ball only if it is attached, but always clears the field, so the next
     * addFloatView inflates a new view.
     */
    public void removeFloatView() {
        if (floatView != null) {
            if (floatView.getParent() != null) {
                viewHelper.windowManager.removeView(floatView);
            }
        }
        floatView = null;
    }

    /**
     * Moves the ball back to the right edge, centred vertically, after refreshing screenSize. It
     * returns without moving the ball when there is no default display.
     */
    public void updateLayout() {
        updateScreenSize();
        int left = (int) screenSize.x - ballSize;
        int top = (int) (screenSize.y - ballSize) / 2;

        Display display = windowManager.getDefaultDisplay();
        int rotation = 0;
        if (display != null) {
            rotation = display.getRotation();
        } else {
            return;
        }

        if (DisplayUtils.isHeteromorphism()) {
            //右横屏时悬浮球位置需要特殊处理
            if (rotation == Surface.ROTATION_270) {
                left = left - statusBarHeight;
            }
        }
        viewHelper.updatePosition(left, top, floatView);
    }

    /**
     * Puts the camera window back at its default position. Refreshing screenSize first gives later
     * drags current clamping bounds.
     */
    public void resetCameraPosition(){
        updateScreenSize();
        Display display = windowManager.getDefaultDisplay();
        if (display == null) {
            return;
        }

        viewHelper.updatePosition(cameraPosX, cameraPosY, cameraView);
    }

    /**
     * orientation is a Surface rotation. ROTATION_0 and ROTATION_180 keep the resource width and
     * height and set the portrait outline. Other values swap the two sizes.
     */
    public void resetCameraViewSize(int orientation) {
        boolean isPortrait = false;
        int cameraViewWidth = context.getResources().getDimensionPixelOffset(R.dimen.camera_view_width);
        int cameraViewHeight = context.getResources().getDimensionPixelOffset(R.dimen.camera_view_height);
        if (orientation == Surface.ROTATION_0 || orientation == Surface.ROTATION_180) {
            cameraWidth = cameraViewWidth;
            cameraHeight = cameraViewHeight;
            isPortrait = true;
        } else {
            cameraWidth = cameraViewHeight;
            cameraHeight = cameraViewWidth;
        }
        // Requires an attached camera view, whose params are WindowManager.LayoutParams.
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) cameraView.getLayoutParams();
        layoutParams.width = cameraWidth;
        layoutParams.height = cameraHeight;
        AppLog.debug("resetCameraViewSize width: " + cameraWidth + "; height: " + cameraHeight);
        cameraView.setLayoutParams(layoutParams);
        cameraView.setOvalOutline(isPortrait);
    }

    /**
     * Maps the starting rotation and the current rotation to degrees for the preview. For example,
     * starting at ROTATION_0 and now at ROTATION_90 gives 270. Any pair not listed, including
     * equal rotations, gives 0.
     */
    public void resetCameraOrientation(int initialOrientation, int orientation) {
        AppLog.debug("resetCameraOrientation\uff1a initialOrientation: " + initialOrientation + "; degrees: " + orientation);
        int rotation = 0;
        if (initialOrientation == Surface.ROTATION_0) {
            switch (orientation) {
                case Surface.ROTATION_90:
                    rotation = 270;
                    break;
                case Surface.ROTATION_270:
                    rotation = 90;
                    break;
                default:
                    break;
            }
        } else if (initialOrientation == Surface.ROTATION_90) {
            switch (orientation) {
                case Surface.ROTATION_270:
                    rotation = 180;
                    break;
                case Surface.ROTATION_0:
                    rotation = 90;
                    break;
                default:
                    break;
            }
        } else if (initialOrientation == Surface.ROTATION_270) {
            switch (orientation) {
                case Surface.ROTATION_90:
                    rotation = 180;
                    break;
                case Surface.ROTATION_0:
                    rotation = 270;
                    break;
                default:
                    break;
            }
        }
        AppLog.debug("reset Camera Rotation: " + rotation);
        cameraView.setRotation(rotation);
    }

    /**
     * True from addFloatView until removeFloatView, whether or not the window was attached.
     */
    public boolean isFloatViewAdded() {
        return floatView != null;
    }

    /**
     * Fades the ball to 40% opacity over 300 ms and marks it idle, so the next touch restores it
     * instead of clicking.
     */
    public void dimFloatView() {
        if (floatView != null) {
            ObjectAnimator floatAnimator = ObjectAnimator.ofFloat(floatView,
                    View.ALPHA, 0.4f);
            floatAnimator.setDuration(300);
            floatAnimator.start();
            mIdleState = true;
        }
    }

    public void stopRotateAnimation() {
        rotateBallView.clearAnimation();
    }

    /**
     * Cross-fades the rotating ring out and the background in, then swaps the countdown text for
     * the stop icon and the time text when the fade ends.
     */
    public void showStopState() {
        ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(rotateBallView, "alpha", 1f,
                0f);
        ObjectAnimator colorAnimator = ObjectAnimator.ofFloat(ballBgView, "alpha", 0f, 1f);
        rotateAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                rotateBallView.setVisibility(View.GONE);
                countdownText.setVisibility(View.GONE);
                stopIcon.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // The set's 300 ms duration and linear interpolator apply to both child animators.
        AnimatorSet startAnimator = new AnimatorSet();
        startAnimator.setDuration(300);
        startAnimator.setInterpolator(new LinearInterpolator());
        startAnimator.playTogether(rotateAnimator, colorAnimator);
        startAnimator.start();
    }

    public void setRecordTime(int recordTimeInSecond) {
        String recordTime = TimeFormatter.formatDuration(recordTimeInSecond);
        timeText.setText(recordTime);
    }

    /**
     * Formats bytes with binary thresholds. For example, 512 gives "512B", 1536 gives "1.50KB",
     * and 3145728 gives "3.00MB". The Formatter uses the default locale, so the decimal separator
     * can vary.
     */
    public void setFileSize(long size) {
        StringBuilder builder = new StringBuilder(32);
        Formatter formatter = new Formatter(builder);
        builder.setLength(0);
        String sizeString;
        if (size < 1024) {
            sizeString = size + "B";
        } else if (size < 1048576) {
            formatter.format("%.2fKB", size / 1024.0);
            sizeString = builder.toString();
        } else if (size < 1073741824) {
            formatter.format("%.2fMB", size / 1048576.0);
            sizeString = builder.toString();
        } else {
            formatter.format("%.2fGB", size / 1073741824.0);
            sizeString = builder.toString();
        }
        timeText.setText(sizeString);
    }

    public void setCountdownText(String countdownValue) {
        countdownText.setText(countdownValue);
    }

    /**
     * Before Android O, this shows the recording notification. On later versions, this method only
     * sets the recording flag.
     */
    public void onRecordStart() {
        mIsRecording = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            notifyHelper.showStartRecordingNotification();
        }
    }

    /**
     * Sends the album-change broadcast unless onlyGallery is set. When a result URI exists, it
     * starts NotifyService with that URI as a string and the file path.
     */
    public void onRecordFinish(Uri result, String filePath, boolean onlyGallery) {
        AppLog.debug("onRecordFinish");
        mIsRecording = false;
        if (!onlyGallery) {
            context.sendBroadcast(new Intent("com.coloros.cloud.action.ALBUM_DATA_CHANGED"));
        }
        if (result != null) {
            Intent notifyIntent = new Intent();
            notifyIntent.setClassName(this.context.getPackageName(),
                    "com.coloros.screenrecorder.notify.NotifyService");
            notifyIntent.putExtra("uri", result.toString());
            notifyIntent.putExtra("path", filePath);
            context.startService(notifyIntent);
        }
    }

    public void onRecordStop() {
        mIsRecording = false;
    }

    /**
     * Passes the screen-capture consent data and result code to RecorderService. From Android O
     * the service is started as a foreground service.
     */
    public void startRecorderService(Intent data, int resultCode) {
        Intent recordIntent = new Intent(context, RecorderService.class);
        recordIntent.putExtra("recorder_intent_data", data);
        recordIntent.putExtra("recorder_intent_result", resultCode);
        // MainActivity hands the entrance on inside the consent data; RecorderService reads it here.
        recordIntent.putExtra("recorder_entrance", data.getStringExtra("recorder_entrance"));
        AppLog.debug("start RecorderService");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(recordIntent);
        } else {
            context.startService(recordIntent);
        }
    }

    /**
     * A system property value of 1 means the navigation bar is hidden, and navBarHeight becomes 0;
     * otherwise it becomes edgeMargin. The method returns whether navBarHeight changed since the
     * previous call.
     */
    public boolean isNavBarChanged() {
        int old = navBarHeight;
        boolean isHide = 1 == SystemProperties.getInt(
                "oppo.hide.navigationbar", 0);
        if (isHide) {
            navBarHeight = 0;
        } else {
            navBarHeight = edgeMargin;
        }
        boolean isNavBarChanged = old != navBarHeight;
        return isNavBarChanged;
    }

    /**
     * Only moves the ball toward the right edge in landscape, or toward the bottom in portrait,
     * and only when the ball is within edgeMargin + 1 pixels of that edge. For example, in
     * portrait with a height of 2340, a 120-pixel ball at y 2200 and edgeMargin 126, bottom is 20,
     * and with the bar hidden the target is 2220.
     */
    public void snapToEdge() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        assert wm != null;
        wm.getDefaultDisplay().getRealMetrics(metrics);


        int screenOrientation;
        if (metrics.widthPixels > metrics.heightPixels) {
            screenOrientation = Configuration.ORIENTATION_LANDSCAPE;
        } else {
            screenOrientation = Configuration.ORIENTATION_PORTRAIT;
        }
        boolean horizontal = (screenOrientation == Configuration.ORIENTATION_LANDSCAPE);
        if (floatView != null && floatView.getParent() != null) {
            Point position = FloatViewManager.getPosition(floatView);
            PointF viewLeftTop = new PointF(position.x, position.y);
            int start;
            int end;
            float right = metrics.widthPixels - viewLeftTop.x - floatView.getWidth();
            float bottom = metrics.heightPixels - viewLeftTop.y - floatView.getHeight();
            if (horizontal) {
                start = (int) viewLeftTop.x;
                end = (int) viewLeftTop.x;
                if (right <= edgeMargin + 1) {
                    end = metrics.widthPixels - navBarHeight
                            - floatView.getWidth();
                }
            } else {
                start = (int) viewLeftTop.y;
                end = (int) viewLeftTop.y;
                if (bottom <= edgeMargin + 1) {
                    end = metrics.heightPixels - navBarHeight
                            - floatView.getHeight();
                }
            }
            // No animation runs when the ball is not near the edge or is already at the target.
            if (start == end) {
                return;
            }

            // Animates one coordinate over 150 ms with accelerate-decelerate easing, while the
            // other coordinate stays fixed at its starting value.
            ValueAnimator animator = ValueAnimator.ofInt(start, end);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.setDuration(150);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator updatedAnimation) {
                    if (updatedAnimation != null) {
                        Object object = updatedAnimation.getAnimatedValue();
                        if (object == null) {
                            return;
                        }
                        int current = (Integer) object;
                        if (horizontal) {
                            viewHelper.updatePosition(current,
                                    (int) viewLeftTop.y, floatView);
                        } else {
                            viewHelper.updatePosition((int) viewLeftTop.x, current,
                                    floatView);
                        }
                    }
                }
            });
            animator.start();
        }
    }

    public void setListener(FloatActionListener listener) {
        this.listener = listener;
    }

    public interface FloatActionListener {

        void onFloatClick();
    }

    /**
     * Sizes the preview from Configuration.orientation, which is portrait or landscape.
     * resetCameraViewSize instead takes a Surface rotation.
     */
    public void addCameraView() {
        if (cameraView == null) {
            int initialOrientation = context.getApplicationContext().getResources().getConfiguration().orientation;
            cameraView = new CameraView(context, initialOrientation);
            cameraView.setOnTouchListener(cameraTouchListener);
            int cameraViewWidth = context.getResources().getDimensionPixelOffset(R.dimen.camera_view_width);
            int cameraViewHeight = context.getResources().getDimensionPixelOffset(R.dimen.camera_view_height);
            if (initialOrientation == Configuration.ORIENTATION_PORTRAIT) {
                cameraWidth = cameraViewWidth;
                cameraHeight = cameraViewHeight;
            } else {
                cameraWidth = cameraViewHeight;
                cameraHeight = cameraViewWidth;
            }
            AppLog.debug("addCameraView CameraWidth: " + cameraWidth + "; cameraHeight: " + cameraHeight);
            // DeviceCapabilities decides whether to use the application overlay type instead of
            // the system alert type.
            int type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            if (DeviceCapabilities.isSdk27OrLater()) {
                type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }
            cameraLayoutParams = new WindowManager.LayoutParams(cameraWidth,
                    cameraHeight, type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    PixelFormat.TRANSLUCENT);
            // Start and top gravity make x and y offsets from the top-left corner, which is the
            // frame the drag clamping uses.
            cameraLayoutParams.gravity = Gravity.START | Gravity.TOP;
            cameraLayoutParams.x = cameraPosX;
            cameraLayoutParams.y = cameraPosY;
            cameraLayoutParams.dimAmount = 0f;
            cameraLayoutParams.setTitle("recorder_camera_view");
            cameraView.setFocusableInTouchMode(true);
            // A failure to add the window is logged and not rethrown. cameraView is then cleared,
            // so the preview counts as not added.
            try {
                windowManager.addView(cameraView, cameraLayoutParams);
            } catch (RuntimeException e) {
                AppLog.info("addCameraViewToWindow Exception = " + e);
                cameraView = null;
            }
        }
    }

    /**
     * Removes the preview only while the field is set. addCameraView clears the field when the add
     * fails, so a set field means the window was added.
     */
    public void removeCameraView() {
        if (cameraView != null) {
            windowManager.removeView(cameraView);
            cameraView = null;
        }
    }

    public boolean isCameraViewAdded() {
        return cameraView != null;
    }

    /**
     * Requires an added camera view.
     */
    public boolean isCameraOpened() {
        return cameraView.isPreviewing();
    }

    public int getCameraRotation() {
        return cameraView.getRotationWhenSetDisplayOrientation();
    }
}
