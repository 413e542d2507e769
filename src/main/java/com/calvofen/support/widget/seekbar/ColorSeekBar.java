/*
 * Draws and drives a horizontal seek bar: a rounded background track, a secondary progress band, a
 * progress band ending in a colored circle, and a round thumb drawn on top of that circle. Touch
 * events write the shared progress field, and onDraw maps it to x positions with the same track
 * width formula, mirrored when the layout is right-to-left. A press jumps progress to the touched
 * point and animates the thumb and progress circle radii up. Release or cancel animates them back,
 * and both animations reuse one ValueAnimator. Setters keep progress and secondary progress within
 * 0..max and redraw, and an inner helper reports progress to accessibility services.
 */
package com.calvofen.support.widget.seekbar;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import color.support.v4.view.z;
import color.support.v4.widget.h;
import color.support.v7.appcompat.R;

import com.calvofen.support.animator.BezierInterpolator;

import java.util.List;

public class ColorSeekBar extends View {

    private ValueAnimator animator;
    /**
     * Chooses how ACTION_MOVE changes progress: 0 adds the finger's travel since the anchor, 1
     * maps the finger's x straight to a value, and any other value leaves progress unchanged while
     * dragging.
     */
    private int moveType;

    public interface OnSeekBarChangeListener {
    }


    public interface OnSeekBarMoveListener {
    }

    /**
     * The three defaults apply when the matching color attribute is absent or has no entry for the
     * current drawable state.
     */
    private static final int DEFAULT_PROGRESS_COLOR = Color.parseColor("#FF2AD181");
    private static final int DEFAULT_SECONDARY_PROGRESS_COLOR = Color.argb(76, 255, 255, 255);
    private static final int DEFAULT_BACKGROUND_COLOR = Color.argb(12, 0, 0, 0);
    private final String className = getClass().getSimpleName();
    /**
     * Horizontal travel from downX beyond this many pixels restarts tracking after isActive was
     * cleared.
     */
    private int touchSlop = 0;
    private float downX;
    private int progress = 0;
    private int secondaryProgress = 0;
    private int max = 100;
    /**
     * Set by beginTouch and cleared on release or cancel. ACTION_MOVE edits progress only while
     * both flags are true.
     */
    private boolean isTracking = false;
    private boolean isActive = false;
    /**
     * Radii used by onDraw for the progress circle and the thumb. They start at the resting radii
     * and are changed only by the press and release animations.
     */
    float currentProgressRadius;
    float currentThumbRadius;
    /**
     * X of the last move that changed progress. Movement is measured from here, so sub-step motion
     * keeps adding up until it is worth a whole step.
     */
    private float touchAnchorX;
    private OnSeekBarMoveListener onSeekBarMoveListener;
    private OnSeekBarChangeListener onSeekBarChangeListener;
    /**
     * Reused by every onDraw, so drawing allocates no rectangles.
     */
    private RectF trackRect = new RectF();
    private RectF progressRect = new RectF();
    private RectF secondaryRect = new RectF();
    private RectF arcRect = new RectF();

    private ColorStateList thumbColor;
    private int thumbRadius;
    private int thumbScaleRadius;
    /**
     * Besides being the pressed progress circle radius, this is the inset at each track end and
     * half the content height, so the enlarged circle fits inside the view.
     */
    private float progressScaleRadius;
    private ColorStateList progressColor;
    /**
     * Half the height of the progress band and the resting radius of the progress circle.
     */
    private float progressRadius;
    private ColorStateList backgroundColor;
    private float backgroundRadius;
    private ColorStateList secondaryProgressColor;

    private AccessibilityHelper accessibilityHelper;
    private AccessibilityAnnouncer announcer;
    private AccessibilityManager accessibilityManager;
    private Paint paint;


    public ColorSeekBar(Context context) {
        this(context, null);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.colorSeekBarStyle);
    }

    public ColorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ColorSeekBar, defStyleAttr, 0);
        thumbColor = typedArray.getColorStateList(R.styleable.ColorSeekBar_colorSeekBarThumbColor);
        // Defaults are 4dp thumb, 12dp pressed thumb, 12dp pressed progress circle, 6dp progress
        // and 2.665dp background, converted to whole pixels.
        thumbRadius = typedArray.getDimensionPixelSize(R.styleable.ColorSeekBar_colorSeekBarThumbRadius, (int) dipToPx(4));
        thumbScaleRadius = typedArray.getDimensionPixelSize(R.styleable.ColorSeekBar_colorSeekBarThumbScaleRadius, (int) dipToPx(12));
        progressScaleRadius = typedArray.getDimensionPixelSize(R.styleable.ColorSeekBar_colorSeekBarProgressScaleRadius, (int) dipToPx(12));
        progressColor = typedArray.getColorStateList(R.styleable.ColorSeekBar_colorSeekBarProgressColor);
        progressRadius = typedArray.getDimensionPixelSize(R.styleable.ColorSeekBar_colorSeekBarProgressRadius, (int) dipToPx(6));
        backgroundColor = typedArray.getColorStateList(R.styleable.ColorSeekBar_colorSeekBarBackgroundColor);
        backgroundRadius = typedArray.getDimensionPixelSize(R.styleable.ColorSeekBar_colorSeekBarBackgroundRadius, (int) dipToPx(2.665f));
        secondaryProgressColor = typedArray.getColorStateList(R.styleable.ColorSeekBar_colorSeekBarSecondaryProgressColor);
        typedArray.recycle();
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        accessibilityHelper = new AccessibilityHelper(this);
        z.a(this, accessibilityHelper);
        if (Build.VERSION.SDK_INT >= 16) {
            z.c(this, View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
        accessibilityHelper.a();
        accessibilityManager = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);

        // These steps keep thumbRadius <= progressRadius <= progressScaleRadius and thumbRadius <=
        // thumbScaleRadius. progressScaleRadius is checked last, so it also covers a
        // progressRadius that was just raised.
        if (thumbScaleRadius < thumbRadius) {
            thumbScaleRadius = thumbRadius;
        }

        if (progressRadius < thumbRadius) {
            progressRadius = thumbRadius;
        }

        if (progressScaleRadius < progressRadius) {
            progressScaleRadius = progressRadius;
        }

        // Drawing starts at the resting sizes until a press animates them.
        currentProgressRadius = progressRadius;
        currentThumbRadius = thumbRadius;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // Example: progressScaleRadius 12px with 4px top and bottom padding gives 32px.
        int contentHeight = Math.round(progressScaleRadius * 2) + getPaddingTop() + getPaddingBottom();

        int measuredHeight = contentHeight;

        // An exact height is used only when it is at least the content height. Any other case,
        // including an AT_MOST limit below it, gets the content height. The width is always the
        // spec size.
        if (heightMode == MeasureSpec.EXACTLY && heightSize >= contentHeight) {
            measuredHeight = heightSize;
        }

        setMeasuredDimension(widthSize, measuredHeight);
    }

    private int getStart() {
        return getPaddingLeft();
    }

    private int getEnd() {
        return getPaddingRight();
    }

    /**
     * Reads the color for the current drawable state, so the pressed state set by beginTouch can
     * pick a different color.
     */
    private int resolveColor(ColorStateList tintList, int defaultColor) {
        return tintList != null ? tintList.getColorForState(getDrawableState(), defaultColor) : defaultColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(resolveColor(backgroundColor, DEFAULT_BACKGROUND_COLOR));
        // The background extends backgroundRadius past both ends of the usable track. Example:
        // width 400, no padding, progressScaleRadius 12, backgroundRadius 3 gives background
        // 9..391 and track width 376.
        float backgroundLeft = getStart() + progressScaleRadius - backgroundRadius;
        float backgroundRight = getWidth() - getEnd() - progressScaleRadius + backgroundRadius;
        float trackWidth = getWidth() - getEnd() - progressScaleRadius * 2 - getStart();
        trackRect.set(backgroundLeft, (getHeight() >> 1) - backgroundRadius, backgroundRight, (getHeight() >> 1) + backgroundRadius);
        canvas.drawRoundRect(trackRect, backgroundRadius, backgroundRadius, paint);

        float rawLeft;
        float rawRight;
        float rawSecondRight;

        // In RTL the origin is the right end of the track and progress grows leftward. Example:
        // width 400, no padding, progress 50 of 100 gives rawLeft 388 and rawRight 200. In LTR it
        // gives rawLeft 12 and rawRight 200.
        if (isLayoutRtl()) {
            rawLeft = getStart() + progressScaleRadius + trackWidth;
            rawRight = rawLeft - progress * trackWidth / max;
            rawSecondRight = rawLeft - secondaryProgress * trackWidth / max;
        } else {
            rawLeft = getStart() + progressScaleRadius;
            rawRight = progress * trackWidth / max + rawLeft;
            rawSecondRight = secondaryProgress * trackWidth / max + rawLeft;
        }

        // Keeps the thumb centre between the two track ends in either direction, whatever rawRight
        // came to.
        float rawProgressRight = Math.max(getStart() + progressScaleRadius, Math.min(getStart() + progressScaleRadius + trackWidth, rawRight));
        paint.setColor(resolveColor(secondaryProgressColor, DEFAULT_SECONDARY_PROGRESS_COLOR));
        // The secondary band is as tall as the background and is drawn over it from the origin to
        // the secondary position.
        secondaryRect.set(rawLeft, trackRect.top, rawSecondRight, trackRect.bottom);
        canvas.drawRect(secondaryRect, paint);
        // The round cap at the origin end is always drawn in secondary color. The far end gets a
        // cap only when secondaryProgress equals max, when the band reaches the end of the
        // background.
        if (isLayoutRtl()) {
            arcRect.set(backgroundRight - backgroundRadius * 2, trackRect.top, backgroundRight, trackRect.bottom);
            canvas.drawArc(arcRect, -90, 180, true, paint);
            if (secondaryProgress == max) {
                arcRect.set(backgroundLeft, trackRect.top, backgroundLeft + backgroundRadius * 2, trackRect.bottom);
                canvas.drawArc(arcRect, 90, 180, true, paint);
            }
        } else {
            arcRect.set(backgroundLeft, trackRect.top, backgroundLeft + backgroundRadius * 2, trackRect.bottom);
            canvas.drawArc(arcRect, 90, 180, true, paint);
            if (secondaryProgress == max) {
                arcRect.set(backgroundRight - backgroundRadius * 2, trackRect.top, backgroundRight, trackRect.bottom);
                canvas.drawArc(arcRect, -90, 180, true, paint);
            }
        }
        paint.setColor(resolveColor(progressColor, DEFAULT_PROGRESS_COLOR));
        // The progress band runs from the origin to the clamped thumb position and is 2 *
        // progressRadius tall.
        progressRect.set(rawLeft, (getHeight() >> 1) - progressRadius, rawProgressRight, (getHeight() >> 1) + progressRadius);
        canvas.drawRect(progressRect, paint);
        // Both branches centre the cap on rawLeft, since backgroundRight - backgroundRadius equals
        // rawLeft in RTL. Only the side of the half-circle changes.
        if (isLayoutRtl()) {
            arcRect.set(backgroundRight - backgroundRadius - progressRadius, progressRect.top, backgroundRight - backgroundRadius + progressRadius, progressRect.bottom);
            canvas.drawArc(arcRect, -90, 180, true, paint);
        } else {
            arcRect.set(rawLeft - progressRadius, progressRect.top, rawLeft + progressRadius, progressRect.bottom);
            canvas.drawArc(arcRect, 90, 180, true, paint);
        }
        // The progress-colored circle is drawn first and the thumb circle over it, so with a
        // larger progress circle a colored ring shows around the thumb.
        canvas.drawCircle(rawProgressRight, getHeight() >> 1, currentProgressRadius, paint);
        paint.setColor(resolveColor(thumbColor, Color.WHITE));
        canvas.drawCircle(rawProgressRight, getHeight() >> 1, currentThumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled lets the gesture go to other views. Once enabled, every
        // action returns true so the rest of the gesture arrives here.
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Flags are cleared first, then beginTouch sets both, so moves in this gesture
                // change progress at once without waiting for the slop.
                isTracking = false;
                isActive = false;
                downX = event.getX();
                touchAnchorX = event.getX();
                float trackWidth = getWidth() - getEnd() - progressScaleRadius * 2 - getStart();

                if (isLayoutRtl()) {
                    // Example: width 400, no padding, progressScaleRadius 12, max 100, touch at x
                    // 200 gives round(100 * 188 / 376) = 50. In RTL it gives 100 - 50 = 50.
                    progress = max - Math.round(max * (event.getX() - getStart() - progressScaleRadius) / trackWidth);
                } else {
                    progress = Math.round(max * (event.getX() - getStart() - progressScaleRadius) / trackWidth);
                }
                // A touch in an end inset or the padding gives a value below 0 or above max, which
                // this pulls back into range.
                progress = clampProgress(progress);
                beginTouch();
                if (animator == null) {
                    animator = new ValueAnimator();
                }
                // Cancelling first stops a release animation that is still running. Starting from
                // the current radii lets the press pick up from wherever that animation stopped.
                animator.cancel();

                PropertyValuesHolder thumbScaleRadiusAnimation = PropertyValuesHolder.ofFloat("radius", this.currentThumbRadius,    // initial value
                        thumbScaleRadius);  // finale value
                PropertyValuesHolder progressScaleRadiusAnimation = PropertyValuesHolder.ofFloat("progress", currentProgressRadius,    // initial value
                        progressScaleRadius);  // finale value
                animator.setValues(thumbScaleRadiusAnimation, progressScaleRadiusAnimation);

                animator.setDuration(150);
                // Below this SDK level the animator keeps its existing interpolator.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    animator.setInterpolator(new BezierInterpolator(0, 0, 0.2, 1, false));
                }

                // The names "radius" and "progress" must match the PropertyValuesHolder names
                // above. The listener of an earlier press or release is replaced, not added to.
                animator.removeAllUpdateListeners();
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        currentProgressRadius = (float) animation.getAnimatedValue("progress");
                        currentThumbRadius = (float) animation.getAnimatedValue("radius");
                        invalidate();
                    }
                });

                animator.start();
                break;
            case MotionEvent.ACTION_MOVE:
                //判断进度条动作类型并设置
                if (isTracking && isActive) {
                    switch (moveType) {
                        //从起始点点击移动
                        case 0:
                            float translationX = event.getX();   // current event's x

                            // Example: track width 376 and max 100, a 37.6px move gives round(10)
                            // = 10 steps. A 1px move rounds to 0, so the anchor stays put and the
                            // next move is measured from the same point.
                            float delta = translationX - touchAnchorX;

                            if (isLayoutRtl()) {
                                // Moving left raises progress in RTL, so the sign is flipped.
                                delta = -delta;
                            }

                            float trackWidth2 = getWidth() - getEnd() - progressScaleRadius * 2 - getStart();

                            int oldValue = progress;
                            progress = clampProgress(progress + Math.round(delta / trackWidth2 * max));

                            invalidate();

                            // The anchor moves only when progress changed, so slow drags still add
                            // up to a step.
                            if (oldValue != progress) {
                                touchAnchorX = translationX;
                            }
                            break;

                        //从点击位置直接移动
                        case 1:
                            int pos = Math.round(event.getX());
                            int y = Math.round(event.getY());//UI坐标位置
                            int totalWidth = getWidth();//得到该View的宽度
                            // The track width is rounded to whole pixels here, unlike mode 0.
                            int sum = Math.round(totalWidth - getEnd() - progressScaleRadius * 2 - getStart());

                            float newScale = 0;

                            // A touch right of the content area gives 0 and one left of it gives 1
                            // in RTL, the reverse of LTR.
                            if (isLayoutRtl()) {
                                if (pos > (totalWidth - getPaddingRight())) {
                                    newScale = 0;
                                } else if (pos < getPaddingLeft()) {
                                    newScale = 1;
                                } else {
                                    //newScale=（sum-pos+mStart+progressScaleRadius）/sum
                                    newScale = (sum - pos + getStart() + progressScaleRadius) / (float) sum;
                                }
                            } else {
                                if (pos < getPaddingLeft()) {
                                    newScale = 0;
                                } else if (pos > (totalWidth - getPaddingRight())) {
                                    newScale = 1;
                                } else {
                                    // Example: width 400, no padding, progressScaleRadius 12,
                                    // touch at 200 gives (200 - 12) / 376 = 0.5, so progress 50 of
                                    // 100. Touches inside the 12px inset give a negative scale,
                                    // and clampProgress turns that into 0.
                                    newScale = (pos - getStart() - progressScaleRadius) / (float) sum;
                                }
                            }

                            float tempProgress = 0;
                            tempProgress += getMax() * newScale;

                            int oldValue1 = progress;
                            progress = clampProgress(Math.round(tempProgress));
                            invalidate();
                            if (oldValue1 != progress) {
                                touchAnchorX = pos;
                            }
                            break;
                        default:
                            break;
                    }

                } else if (Math.abs(event.getX() - downX) > touchSlop) {
                    beginTouch();
                    touchAnchorX = event.getX();
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Pressed state is cleared only for a gesture that was tracking, but the shrink
                // animation runs either way.
                if (isTracking) {
                    isTracking = false;
                    isActive = false;
                    setPressed(false);
                }

                if (animator == null) {
                    animator = new ValueAnimator();
                }
                animator.cancel();

                // Shrinks from the current radii back to the resting sizes in 120ms, a bit faster
                // than the 150ms press.
                PropertyValuesHolder thumbRadiusAnimation = PropertyValuesHolder.ofFloat("radius", this.currentThumbRadius,    // initial value
                        thumbRadius);  // finale value
                PropertyValuesHolder progressRadiusAnimation = PropertyValuesHolder.ofFloat("progress", currentProgressRadius,    // initial value
                        progressRadius);  // finale value
                animator.setValues(thumbRadiusAnimation, progressRadiusAnimation);

                animator.setDuration(120);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    animator.setInterpolator(new BezierInterpolator(0, 0, 0.2, 1, false));
                }

                animator.removeAllUpdateListeners();
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        currentProgressRadius = (float) animation.getAnimatedValue("progress");
                        currentThumbRadius = (float) animation.getAnimatedValue("radius");
                        invalidate();
                    }
                });

                animator.start();

                break;
            default:
                break;

        }

        return true;
    }

    /**
     * Marks the view pressed and tracking, and asks the parent not to intercept later events so a
     * scrolling container does not take over the drag.
     */
    private void beginTouch() {
        setPressed(true);
        isTracking = true;
        isActive = true;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Clearing isActive pauses move handling until the finger passes the touch slop again, so
        // progress is not computed against the old width.
        isActive = false;
    }

    private float dipToPx(float dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());

    }

    /**
     * Example: max 100 maps -5 to 0, 40 to 40 and 130 to 100.
     */
    private int clampProgress(int progress) {
        return Math.max(0, Math.min(progress, max));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes a queued announcement if one exists, so it does not run after the view leaves
        // the window.
        if (announcer != null) {
            removeCallbacks(announcer);
        }
        super.onDetachedFromWindow();
    }

    public void setProgress(int progress) {
        // A negative value is ignored and keeps the current progress, while a value above max
        // becomes max.
        if (progress >= 0) {
            this.progress = Math.max(0, Math.min(progress, max));
            invalidate();
        }
    }

    public int getProgress() {
        return progress;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        // A negative max becomes 0, and progress and secondary progress are pulled down to the
        // new max.
        if (max < 0) {
            max = 0;
        }
        if (max != this.max) {
            this.max = max;
            if (progress > max) {
                progress = max;
            }
            if (secondaryProgress > max) {
                secondaryProgress = max;
            }
        }

        // Redraws even when max did not change. Example: max 100 with progress 80, then
        // setMax(50), leaves progress at 50.
        invalidate();
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener onSeekBarChangeListener) {
        this.onSeekBarChangeListener = onSeekBarChangeListener;
    }

    public void setOnSeekBarChangeListener1(OnSeekBarMoveListener onSeekBarMoveListener) {
        this.onSeekBarMoveListener = onSeekBarMoveListener;
    }

    public void setSecondaryProgress(int secondaryProgress) {
        if (secondaryProgress >= 0) {
            this.secondaryProgress = Math.max(0, Math.min(secondaryProgress, max));
            invalidate();
        }
    }

    public int getSecondaryProgress() {
        return secondaryProgress;
    }

    /**
     * Below SDK 17 the layout is always treated as left-to-right.
     */
    public boolean isLayoutRtl() {
        if (android.os.Build.VERSION.SDK_INT > 16) {
            return this.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        }
        return false;
    }

    public void setMoveType(int moveType) {
        this.moveType = moveType;
    }

    /**
     * Reports the whole seek bar to accessibility as a single virtual item, id 0, whose text is
     * the current progress.
     */
    private final class AccessibilityHelper extends h {

        private Rect hostBounds = new Rect();

        public AccessibilityHelper(View host) {
            super(host);
        }

        @Override
        protected int a(float x, float y) {
            // Any point inside the view's bounds maps to item 0, and points outside map to -1.
            if ((x >= 0.0f) && (x <= (float) getWidth()) && (y >= 0.0f)
                    && (y <= (float) getHeight())) {
                return 0;
            } else {
                return -1;
            }
        }

        @Override
        protected void a(List<Integer> ids) {
            // Adds the single id 0.
            for (int i = 0; i <= 0; i++) {
                ids.add(i);
            }
        }

        @Override
        protected void a(int virtualViewId, color.support.v4.view.a.c node) {
            // Fills the node with the progress as text, this class's name and bounds covering the
            // whole view.
            node.c("" + progress);
            node.b(ColorSeekBar.class.getName());

            hostBounds.left = 0;
            hostBounds.top = 0;
            hostBounds.right = ColorSeekBar.this.getWidth();
            hostBounds.bottom = ColorSeekBar.this.getHeight();

            node.b(hostBounds);
        }

        @Override
        public void a(View host, color.support.v4.view.a.c info) {
            super.a(host, info);
            if (ColorSeekBar.this.isEnabled()) {
                final int val = ColorSeekBar.this.getProgress();
                // Actions are added only while enabled: one when progress is above 0 and another
                // when it is below max.
                if (val > 0) {
                    info.a(8192);
                }
                if (val < ColorSeekBar.this.getMax()) {
                    info.a(4096);
                }
            }
        }

        @Override
        public void c(View host, AccessibilityEvent event) {
            super.c(host, event);
        }

        @Override
        protected void a(int virtualViewId, AccessibilityEvent event) {
            // The event carries max as the item count and progress as the current index.
            event.getText().add(ColorSeekBar.class.getSimpleName());
            event.setItemCount(max);
            event.setCurrentItemIndex(progress);
        }

        @Override
        protected boolean b(int virtualViewId, int action) {
            a(virtualViewId, 4);
            return false;
        }
    }

    /**
     * Announces the current progress as text when run, on SDK 16 and later.
     */
    private final class AccessibilityAnnouncer implements Runnable {

        ColorSeekBar seekBar;


        @Override
        public void run() {
            if (Build.VERSION.SDK_INT >= 16) {
                seekBar.announceForAccessibility("" + seekBar.progress);
            }
        }
    }
}
