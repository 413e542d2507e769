package com.calvofen.support.animator;

/**
 * Cubic bezier curve specified by two control points, with the end points
 * fixed at (0, 0) and (1, 1).
 */
public final class CubicBezier {
    private double cx;
    private double bx;

    private double ax;
    private double cy;
    private double by;
    private double ay;

    /**
     * Polynomial coefficients with the end points at (0, 0) and (1, 1). For p1 = (0.25, 0.1) and
     * p2 = (0.25, 1): cx = 0.75, bx = -0.75, ax = 1, and sampleX(0.5) = 0.3125.
     */
    public CubicBezier(double p1x, double p1y, double p2x, double p2y){
        this.cx = p1x * 3.0;
        this.bx = (p2x - p1x) * 3.0 - this.cx;
        this.ax = 1.0 - this.cx - this.bx;

        this.cy = p1y * 3.0;
        this.by = (p2y - p1y) * 3.0 - this.cy;
        this.ay = 1.0 - this.cy - this.by;
    }

    /*
     * Implement Bezier Curve: B(t) = (1-t)^3*P1 + 3t(1-t)^2*P2 +
     * 3t^2(1-t)*p3 + t^3*P4
     * Based on the equations above, I just consolidate the x or y
     * coordinator of some constant factor into
     * cx, bx, ax, cy, by and ay. So that I can get 1-t, t, t^2 and
     * t^3 in the equation.
     * So, sampleX is x coordinator in Bezier curve:
     * B(t) = t * ((t * Ax + Bx) * t + Cx)
     * Similarly, sampleY is y coordinator for other value of t
     */
    public final double sampleX(double t) {
        // Horner form of ax*t^3 + bx*t^2 + cx*t. Since ax + bx + cx = 1, sampleX(0) = 0 and
        // sampleX(1) = 1.
        return ((this.ax * t + this.bx) * t + this.cx) * t;
    }

    public final double sampleY(double t) {
        return ((this.ay * t + this.by) * t + this.cy) * t;
    }

    /**
     * Derivative 3*ax*t^2 + 2*bx*t + cx, used as the Newton step divisor.
     */
    public final double sampleDerivativeX(double t) {
        return (3.0 * this.ax * t + 2.0 * this.bx) * t + this.cx;
    }
}
