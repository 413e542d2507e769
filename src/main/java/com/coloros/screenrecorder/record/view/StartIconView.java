/*
 * Draws a record button: a filled rounded-rectangle point inside a stroked ring, both anchored to
 * the bottom of the view. morphToSquare animates the point from a circle to a rounded square while
 * lifting it by moveDistance and fading the ring. Afterwards the ring's paint and rect are
 * dropped, so drawing and layout skip it. setSquareState jumps to either shape without animation.
 * startBlink and stopBlink drive a repeating cycle of fadeOut, then fadeIn, then a 600 ms delayed
 * message that starts fadeOut again, each step gated by the started flag.
 */
package com.coloros.screenrecorder.record.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.PathInterpolator;

import com.coloros.screenrecorder.R;

public class StartIconView extends View {
    private Paint cyclePaint;
    private Paint pointPaint;
    private RectF cycleRect;
    private RectF pointRect;
    private float pointWidth;
    private float cycleWidth;
    private float cycleStroke;
    /**
     * Ring diameter measured to the stroke centre; with width 60 and stroke 4 it is 56, and the
     * centred stroke brings the outer edge back to 60.
     */
    private float cycleInset;
    private int cycleColor;
    private int pointColor;
    private float pointRadius;
    private int viewWidth;
    private int viewHeight;

    private float cycleHalfStroke;

    /**
     * Side length of the point as animated; pointWidth is its circle value.
     */
    private float currentPointWidth;

    private float squareWidth;

    private float squareRadius;

    /**
     * Final value of verticalOffset, by which both shapes rise.
     */
    private float moveDistance;

    /**
     * Distance both rects are lifted from their bottom-anchored place, driven by the morph
     * animation.
     */
    private float verticalOffset;

    public StartIconView(Context context) {
        this(context, null);
    }

    public StartIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StartIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        TypedArray typedArray = null;
        // If reading throws, the catch is empty, so any fields not yet read stay 0 while the
        // paints below are still built.
        try {
            typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.StartIconView);

            cycleStroke = typedArray.getDimension(R.styleable.StartIconView_cycleStroke,
                    getContext().getResources().getDimensionPixelSize(R.dimen.start_icon_cycle_troke));
            cycleWidth = typedArray.getDimension(R.styleable.StartIconView_cycleWidth,
                    getContext().getResources().getDimensionPixelSize(R.dimen.start_icon_cycle_width));
            cycleInset = cycleWidth - cycleStroke;
            cycleColor = typedArray.getColor(R.styleable.StartIconView_cycleColor,
                    getContext().getResources().getColor(R.color.start_icon_cycle_white));
            cycleHalfStroke = cycleStroke / 2;

            pointWidth = typedArray.getDimension(R.styleable.StartIconView_pointWidth,
                    getContext().getResources().getDimensionPixelSize(R.dimen.start_icon_point_width));
            pointColor = typedArray.getColor(R.styleable.StartIconView_pointColor,
                    getContext().getResources().getColor(R.color.start_icon_point_red));
            squareWidth = typedArray.getDimension(R.styleable.StartIconView_squareWidth,
                    getContext().getResources().getDimensionPixelSize(R.dimen.start_icon_square_width));
            squareRadius = typedArray.getDimension(R.styleable.StartIconView_squareRadius,
                    getContext().getResources().getDimensionPixelSize(R.dimen.start_icon_square_radius));
            moveDistance = typedArray.getDimension(R.styleable.StartIconView_moveDistance,
                    getContext().getResources().getDimensionPixelSize(R.dimen.start_icon_move_distance));
        } catch (Exception e) {
        } finally {
            if (null != typedArray) {
                // Recycling in finally returns the TypedArray even after an exception.
                typedArray.recycle();
            }
        }

        // init ciclePaint
        cyclePaint = new Paint();
        cyclePaint.setAntiAlias(true);
        cyclePaint.setStyle(Paint.Style.STROKE);
        cyclePaint.setStrokeWidth(cycleStroke);
        cyclePaint.setAlpha(255);
        cyclePaint.setColor(cycleColor);

        pointPaint = new Paint();
        pointPaint.setAntiAlias(true);
        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setColor(pointColor);

        // Real coordinates arrive in onSizeChanged and updateRects.
        cycleRect = new RectF(0, 0, 0, 0);
        pointRect = new RectF(0, 0, 0, 0);

        verticalOffset = 0;

        currentPointWidth = pointWidth;
        // A radius of half the width makes the point start as a circle.
        pointRadius = currentPointWidth / 2;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // The ring rect is null after morphToSquare's fade ends, so only the point is repositioned
        // then.
        if (cycleRect != null) {
            // Centres the ring horizontally: with w 80 and inset 56, left is 12 and right is 68.
            cycleRect.left = (w - cycleInset) / 2;
            cycleRect.right = viewWidth - cycleRect.left;
        }
        updateRects();

        // A square's smaller corner radius stays; the radius is at most half the width.
        pointRadius = Math.min(pointRadius, currentPointWidth / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // draw Point
        canvas.drawRoundRect(pointRect, pointRadius, pointRadius, pointPaint);
        // draw Cycle
        if (cycleRect != null && cyclePaint != null) {
            // With viewWidth 80 and stroke 4 the radius is 38, at least half the 56-wide rect, so
            // the ring draws fully rounded.
            canvas.drawRoundRect(cycleRect, (viewWidth - cycleStroke) / 2, (viewWidth - cycleStroke) / 2, cyclePaint);
        }
    }

    private void updateRects() {
        if (cycleRect != null) {
            // The bottom sits half a stroke above the view edge so the stroke fits inside it; both
            // edges rise by verticalOffset.
            cycleRect.top = viewHeight - cycleInset - cycleHalfStroke - verticalOffset;
            cycleRect.bottom = viewHeight - cycleHalfStroke - verticalOffset;
        }
        // Centres the point inside the ring: with height 100, cycleWidth 60 and point 20, the
        // point spans 60 to 80 around the ring's centre of 70.
        pointRect.top = viewHeight - (cycleWidth / 2 - currentPointWidth / 2) - currentPointWidth - verticalOffset;
        pointRect.bottom = viewHeight - (cycleWidth / 2 - currentPointWidth / 2) - verticalOffset;
        pointRect.left = (viewWidth - currentPointWidth) / 2;
        pointRect.right = viewWidth - (viewWidth - currentPointWidth) / 2;
    }

    public void morphToSquare() {
        // Offset runs from 0 to moveDistance while the radius goes from half the width (circle) to
        // squareRadius.
        ShapeValues startValue = new ShapeValues(pointWidth, pointWidth / 2, 0f);
        ShapeValues endValue = new ShapeValues(squareWidth, squareRadius, moveDistance);
        // No target object is set, so values arrive only through the update listener.
        ValueAnimator scaleAnimator = ObjectAnimator.ofObject(new ShapeEvaluator(), startValue, endValue);
        scaleAnimator.setDuration(500);
        scaleAnimator.setInterpolator(new PathInterpolator(0.3f, 0.f, 0.f, 1.f));
        scaleAnimator.addUpdateListener((ValueAnimator animation) -> onMorphUpdate(animation));

        // Ring alpha factor goes from 1 to 0 in 233 ms, finishing before the 500 ms morph.
        ValueAnimator cycleAnimator = ObjectAnimator.ofFloat(1.f, 0.f);
        cycleAnimator.setDuration(233);
        cycleAnimator.setInterpolator(new PathInterpolator(0.33f, 0.f, 0.67f, 1.f));
        // Once a previous morph has removed the ring, this returns before either animator starts,
        // so the point does not morph either.
        if (cyclePaint == null) {
            return;
        }
        // The alpha at start scales the factor: 255 at 0.5 gives 127.
        int alpha = cyclePaint.getAlpha();
        cycleAnimator.addUpdateListener((ValueAnimator animation) -> onAlphaUpdate(alpha, animation));
        cycleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Clearing these makes onDraw, updateRects and onSizeChanged skip the ring from
                // now on.
                cyclePaint = null;
                cycleRect = null;
            }
        });
        scaleAnimator.start();
        cycleAnimator.start();
    }

    private void onMorphUpdate(ValueAnimator animator) {
        // Fields are copied at once because the evaluator reuses one ShapeValues for every frame.
        ShapeValues values = (ShapeValues) animator.getAnimatedValue();
        currentPointWidth = values.width;
        pointRadius = values.radius;
        verticalOffset = values.offset;
        updateRects();
        invalidate();
    }

    private void onAlphaUpdate(int alpha, ValueAnimator animator) {
        float value = (float) animator.getAnimatedValue() * alpha;
        if (cyclePaint != null) {
            cyclePaint.setAlpha((int) value);
        }
    }

    /**
     * Returns the same mutable instance each frame, so a result is valid only until the next
     * evaluate call.
     */
    private class ShapeEvaluator implements TypeEvaluator {

        ShapeValues values = new ShapeValues(0f, 0f, 0f);

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            return interpolate(fraction, (ShapeValues)startValue, (ShapeValues)endValue);
        }

        public ShapeValues interpolate(float fraction, ShapeValues startValue, ShapeValues endValue) {
            // Linear blend per field of the already interpolated fraction: width 20 to 30 at 0.5
            // gives 25.
            values.width = startValue.width + (endValue.width - startValue.width) * fraction;
            values.radius = startValue.radius + (endValue.radius - startValue.radius) * fraction;
            values.offset = startValue.offset + (endValue.offset - startValue.offset) * fraction;
            return values;
        }
    }

    /**
     * Sets the shape immediately without touching verticalOffset or the ring.
     */
    public void setSquareState(boolean isStopping) {
        if (isStopping) {
            currentPointWidth = squareWidth;
            pointRadius = squareRadius;
        } else {
            currentPointWidth = pointWidth;
            pointRadius = currentPointWidth / 2;
        }
        updateRects();
        invalidate();
    }

    /**
     * Checked at each step of the blink cycle, so clearing it stops the loop at the next step.
     */
    private boolean started;
    /**
     * Latest fade animator, kept so stopBlink can end it.
     */
    private ValueAnimator blinkAnimator;

    public void startBlink() {
        // Calling again while blinking does nothing.
        if (!started) {
            started = true;
            fadeOut();
        }
    }

    public void stopBlink() {
        if (started) {
            started = false;
            // The pending message is removed and a running fade is ended now: fadeOut then
            // restores alpha 1, and fadeIn already ends at 1.
            handler.removeMessages(100);
            if (blinkAnimator != null) {
                blinkAnimator.end();
            }
        }
    }

    private void fadeIn() {
        // Integer steps 0 to 100 become alpha through a factor of 0.01, so 37 gives 0.37.
        ValueAnimator inAnimator = ValueAnimator.ofInt(0, 100);
        inAnimator.setDuration(180);
        inAnimator.setInterpolator(new PathInterpolator(0.33f, 0.f, 0.67f, 1.f));
        inAnimator.addUpdateListener(animator -> onFadeInUpdate(animator));

        inAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The cycle continues only through message 100, 600 ms after a full fade-in, and
                // only while started.
                if (started) {
                    handler.sendEmptyMessageDelayed(100, 600);
                }
            }
        });
        blinkAnimator = inAnimator;
        inAnimator.start();
    }

    private void onFadeInUpdate(ValueAnimator animator) {
        float alpha = (int) animator.getAnimatedValue() * 0.01f;
        setAlpha(alpha);
    }

    private void fadeOut() {
        ValueAnimator outAnimator = ValueAnimator.ofInt(100, 0);
        outAnimator.setDuration(180);
        outAnimator.setInterpolator(new PathInterpolator(0.33f, 0.f, 0.67f, 1.f));
        outAnimator.addUpdateListener(animator -> onFadeOutUpdate(animator));

        outAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // While blinking, each fade-out chains a fade-in; otherwise the view is restored
                // to full opacity.
                if (started) {
                    fadeIn();
                } else {
                    setAlpha(1.0f);
                }
            }
        });
        blinkAnimator = outAnimator;
        outAnimator.start();
    }

    private void onFadeOutUpdate(ValueAnimator animator) {
        float value = (int) animator.getAnimatedValue() * 0.01f;
        setAlpha(value);
    }

    /**
     * Created without a Looper argument, so it runs on the looper of the thread that builds the
     * view; message 100 starts the next fade-out only while started.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100 && started) {
                fadeOut();
            }
        }
    };

    /**
     * Mutable holder for the three morph values that ShapeEvaluator interpolates.
     */
    private class ShapeValues {
        float width;
        float radius;
        float offset;

        ShapeValues(float width, float radius, float offset) {
            this.width = width;
            this.radius = radius;
            this.offset = offset;
        }
    }
}
