/*
 * Draws a ring of twelve dots whose opacities ripple around the circle, driven by a repeating
 * animator. The constructor reads size, type and color from styled attributes and picks stroke
 * width and alpha range from the type. Each animator frame passes its fraction to setPointsAlpha,
 * which fills pointAlphas, and invalidate then makes onDraw paint each dot with its stored alpha.
 * The animator is created and started on attach or when the view becomes visible, cancelled when
 * hidden and discarded on detach, with animatorCreated and animationRunning guarding against a
 * second creation or start. A touch exploration helper presents the whole view as one accessible
 * item.
 */
package com.calvofen.support.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import color.support.v4.view.z;
import color.support.v7.appcompat.R;

import com.calvofen.support.internal.widget.TouchExplorationHelper;

public class ColorLoadingView extends View {

    private static final String className = ColorLoadingView.class.getSimpleName();

    private static final int DEFAULT_ANIMATION_DURATION = 960;
    private static final int POINT_COUNT = 12;
    private static final int POINT_AFTERGLOW_COUNT = 4;
    private static final float ROTATION_ANGLE = 30.f;
    /**
     * One twelfth of the animation fraction; each point owns one such slot, so point i rises while
     * fraction is in [i/12, (i+1)/12).
     */
    private static final float DISPER_INCREASE_STEP = 1.0f / POINT_COUNT;

    private ValueAnimator animator;
    /**
     * Opacity per point in the range 0 to 1, written only by setPointsAlpha; entries start at 0,
     * and a point outside every branch keeps the last value written to it.
     */
    private float[] pointAlphas = new float[POINT_COUNT];

    private Context context;
    private int width = 0;
    private int height = 0;
    private int type = 1;
    private int loadingColor;
    private int smallStrokeWidth;
    private int mediumStrokeWidth;
    private int largeStrokeWidth;
    private int strokeWidth = 0;
    private int radius = 0;
    private float centerX;
    private float centerY;
    /**
     * Applied before every dot in onDraw, so twelve rotations of 30 degrees add up to one full
     * turn.
     */
    private float rotationAngle = ROTATION_ANGLE;
    private Paint paint;
    private String accessString = null;
    private float minAlpha = 0.1f;
    private float maxAlpha = 0.4f;
    private boolean animatorCreated = false;
    private boolean animationRunning = false;

    private TouchExplorationHelper exploreHelper;

    public ColorLoadingView(Context context) {
        this(context, null);
    }

    public ColorLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.colorLoadingViewStyle);
    }

    public ColorLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ColorLoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.colorLoadingView, defStyleAttr, defStyleRes);
        int defaultSize = getResources().getDimensionPixelSize(R.dimen.color_loading_view_default_length);
        width = typedArray.getDimensionPixelSize(R.styleable.colorLoadingView_colorLoadingViewWidth, defaultSize);
        height = typedArray.getDimensionPixelSize(R.styleable.colorLoadingView_colorLoadingViewHeight, defaultSize);
        type = typedArray.getInteger(R.styleable.colorLoadingView_colorLoadingViewType, 1);
        int defLoadingColor = context.getResources().getColor(R.color.colorTintControlNormal);
        loadingColor = typedArray.getColor(R.styleable.colorLoadingView_colorLoadingViewColor, defLoadingColor);
        typedArray.recycle();
        smallStrokeWidth = context.getResources().getDimensionPixelSize(R.dimen.color_circle_loading_strokewidth);
        mediumStrokeWidth = context.getResources().getDimensionPixelSize(R.dimen.color_circle_loading_medium_strokewidth);
        largeStrokeWidth = context.getResources().getDimensionPixelSize(R.dimen.color_circle_loading_large_strokewidth);

        // Type 1, the default, uses the medium stroke with alpha 0.1 to 0.4, type 2 the large
        // stroke with 0.215 to 1.0, and any other type the small stroke with the field defaults
        // 0.1 to 0.4.
        strokeWidth = smallStrokeWidth;
        if (1 == type) {
            strokeWidth = mediumStrokeWidth;
            minAlpha = 0.1f;
            maxAlpha = 0.4f;
        } else if (2 == type) {
            strokeWidth = largeStrokeWidth;
            minAlpha = 0.215f;
            maxAlpha = 1.0f;
        }

        // Dot radius is half the stroke width and the center is half the configured size, e.g. a
        // 40 by 40 size gives center (20, 20); odd sizes round down because of the shift.
        radius = strokeWidth >> 1;
        centerX = (width >> 1);
        centerY = (height >> 1);
        exploreHelper = new TouchExplorationHelper(this);
        exploreHelper.setCallback(exploreCallbacks);
        z.a(this, exploreHelper);
        z.c(this, View.IMPORTANT_FOR_ACCESSIBILITY_YES);

        accessString = this.context.getString(R.string.color_loading_view_access_string);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(loadingColor);
    }

    private void createAnimator() {
        // Runs from 0 to 1 linearly in 960 ms and repeats forever, so one full ripple takes 960
        // ms; each frame recomputes the alphas and requests a redraw.
        animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(DEFAULT_ANIMATION_DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float animatedFraction = animator.getAnimatedFraction();

                setPointsAlpha(animatedFraction);
                invalidate();
            }
        });
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
    }

    // Each point brightens in its own slot of the cycle, then fades out over the following four slots.
    private void setPointsAlpha(float fraction) {
        float maxAlphaDistance = maxAlpha - minAlpha;
        for (int i = 0; i < POINT_COUNT; i++) {
            // Wrap case for points 8 to 11, whose four-slot fade runs past fraction 1 into the
            // next cycle. The test i > 7 + 12 * fraction holds for point 11 until fraction 4/12
            // and for point 8 only below 1/12. E.g. point 11 at fraction 0 gets maxAlpha, then
            // drops by 3 * (max - min) per unit of fraction, reaching minAlpha at 4/12.
            if (i > ((POINT_COUNT - 5.0f) + fraction / DISPER_INCREASE_STEP)) {
                pointAlphas[i] = -(maxAlphaDistance / (POINT_AFTERGLOW_COUNT * DISPER_INCREASE_STEP)) * (fraction
                        - (i - 7 - 1) * DISPER_INCREASE_STEP) + maxAlphaDistance / 4 + minAlpha;
            } else if (((i) * DISPER_INCREASE_STEP <= fraction)
                    && (fraction < (i + 1) * DISPER_INCREASE_STEP)) {
                // Rising edge, linear from minAlpha at i/12 to maxAlpha at (i+1)/12; with type 1,
                // point 3 at fraction 3.5/12 gets 0.1 + 0.3 * 0.5 = 0.25.
                pointAlphas[i] = (maxAlphaDistance / DISPER_INCREASE_STEP) * (fraction - i * DISPER_INCREASE_STEP)
                        + minAlpha;
            } else if (((i + 1) * DISPER_INCREASE_STEP <= fraction) //group of bright points
                    && (fraction <= (i + POINT_AFTERGLOW_COUNT + 1) * DISPER_INCREASE_STEP)) {
                // Afterglow: the slope is a quarter of the rising one, and the added (max - min)/4
                // makes it start at maxAlpha at (i+1)/12 and end at minAlpha at (i+5)/12.
                pointAlphas[i] = -(maxAlphaDistance / (POINT_AFTERGLOW_COUNT * DISPER_INCREASE_STEP)) * (fraction - i * DISPER_INCREASE_STEP)
                        + maxAlphaDistance / 4
                        + maxAlpha;
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The flags keep attach from building or starting a second animator when a visibility
        // change has already done so.
        if (!animatorCreated) {
            createAnimator();
            animatorCreated = true;
        }
        if (!animationRunning) {
            startAnimation();
            animationRunning = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping the listeners and the reference ends frame callbacks after detach; clearing
        // both flags makes the next attach build a fresh animator.
        if (animator != null) {
            animator.cancel();
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator = null;
        }
        animatorCreated = false;
        animationRunning = false;
    }

    private void startAnimation() {
        if (animator != null) {
            // Cancelling first means start always begins again from fraction 0.
            if (animator.isRunning()) {
                animator.cancel();
            }
            animator.start();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            if (!animatorCreated) {
                createAnimator();
                animatorCreated = true;
            }
            if (!animationRunning) {
                startAnimation();
                animationRunning = true;
            }
        } else {
            // Hiding only cancels; the animator is kept and animatorCreated stays true, so
            // becoming visible again restarts the same instance.
            if (animator != null) {
                animator.cancel();
            }
            animationRunning = false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure specs are ignored: the view always takes the width and height read from its
        // attributes.
        setMeasuredDimension(width, height);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.save();
        // Rotations accumulate on the saved canvas, so point i is drawn at (i + 1) * 30 degrees;
        // before rotation the circle sits at (centerX, radius), touching the top edge.
        for (int i = 0; i < POINT_COUNT; i++) {
            canvas.rotate(rotationAngle, centerX, centerY);
            // Alphas in 0 to 1 are scaled to the 0 to 255 range of Paint, so type 2 at maxAlpha
            // 1.0 gives 255.
            int alpha = (int) (pointAlphas[i] * 255);
            paint.setAlpha(alpha);
            canvas.drawCircle(centerX, radius, radius, paint);
        }
        canvas.restore();
    }

    /**
     * Exposes the view to touch exploration as a single virtual item with id 0 spanning the
     * configured width and height.
     */
    private TouchExplorationHelper.Callback exploreCallbacks = new TouchExplorationHelper.Callback() {
        private int lastVirtualId = -1;

        @Override
        public int getVirtualViewAt(float x, float y) {
            // Bounds are inclusive on both edges; any point outside them reports -1.
            if (x >= 0 && x <= width && y >= 0 && y <= height)
                return 0;
            else
                return -1;
        }

        @Override
        public int getCurrentPosition() {
            return -1;
        }

        @Override
        public int getItemCount() {
            return 1;
        }

        @Override
        public int getDisabledPosition() {
            return -1;
        }

        @Override
        public void getItemBounds(int virtualViewId, Rect bounds) {
            if (virtualViewId == 0) {
                bounds.set(0, 0, width, height);
            }
        }

        @Override
        public CharSequence getItemDescription(int virtualViewId) {
            // Uses the string read from resources in the constructor, falling back to a class name
            // only when it is null.
            return (accessString != null) ? accessString : getClass().getSimpleName();
        }

        @Override
        public CharSequence getClassName() {
            return null;
        }

        @Override
        public void onItemClicked(int virtualViewId) {

        }
    };
}
