package com.calvofen.support.animator;

import android.view.animation.BaseInterpolator;

/**
 * Interpolate using a cubic bezier curve specified by two control points. See
 * {@link CubicBezier} for how to compute the "y" for a given "x" on the curve.
 */
public final class BezierInterpolator extends BaseInterpolator  {
    /**
     * Tolerance on x used by both the Newton and bisection solvers.
     */
    private final double SOLVE_EPSILON = 6.25e-5;

    // Useful float constants for the clamped logic
    private final float ONE = 1f;
    private final float ALMOST_ONE = 0.9999f;
    private final float ALMOST_ZERO = 0.0001f;

    private CubicBezier curve;

    /**
     * When clamped, once the result y exceeds 1.0 it is latched at 1.0 until x
     * drops below ALMOST_ZERO or rises above ALMOST_ONE.
     */
    private boolean clamped = false;
    /**
     * Latch state is kept per instance, so animations sharing one interpolator share it.
     */
    private boolean ended = false;

    public BezierInterpolator(double x1, double y1, double x2, double y2, boolean clamped) {
        this.clamped = clamped;
        curve = new CubicBezier(x1, y1, x2, y2);
    }

    @Override
    public float getInterpolation(float x) {
        /* solve for t */
        // Starting guess t = x is exact when the curve is the straight line.
        double t = x;
        boolean solved = false;

        {
            int count = 0;
            // At most 8 Newton steps; leaving without solved set falls through to bisection.
            for(; count < 8; ++count) {
                double sampleX = curve.sampleX(t) - x;
                if (Math.abs(sampleX) < SOLVE_EPSILON) {
                    solved = true;
                    break;
                }
                double derivativeX = curve.sampleDerivativeX(t);
                // A near-zero derivative makes Newton's method unusable, so fall back to bisection.
                if (Math.abs(derivativeX) < 1e-06) {
                    break;
                }
                t -= sampleX / derivativeX;
            }
        }

        // If the iteration didn't converge on a solution, use bisection instead.
        if (!solved) {
            // Out-of-range x pins t to an end point instead of bisecting.
            if (x < 0.0) {
                t = 0.0;
            } else if (x > 1.0) {
                t = 1.0;
            } else {
                double t0 = 0.0;
                double t1 = 1.0;
                double t2 = x;

                // Bisection assumes sampleX increases on [0, 1]; it halves the bracket until
                // sampleX is within SOLVE_EPSILON of x.
                while(t1 > t0) {
                    double sampleX = curve.sampleX(t2);
                    if (Math.abs(sampleX - x) < SOLVE_EPSILON) {
                        break;
                    }
                    if (x > sampleX) {
                        t0 = t2;
                    } else {
                        t1 = t2;
                    }
                    t2 = (t1 - t0) * 0.5 + t0;
                }
                t = t2;
            }
        }

        double y = curve.sampleY(t);
        // Once y overshoots 1 it stays 1 until x leaves (ALMOST_ZERO, ALMOST_ONE), which re-arms
        // the latch.
        if (clamped) {
            if (x < ALMOST_ZERO || x > ALMOST_ONE) {
                ended = false;
            }
            if (!ended && y > ONE) {
                y = ONE;
                ended = true;
            }
            if (ended) {
                y = 1.0;
            }
        }
        return (float)y;
    }

}
