/*
 * Maps an input x in [0,1] to the parameter t of a cubic Bézier curve whose end points are fixed
 * at (0,0) and (1,1) and whose two inner control points come from the constructor. The constructor
 * turns those points into polynomial coefficients. sampleX and sampleDerivativeX evaluate x(t) and
 * its slope. solveForX uses both, trying Newton steps first and falling back to bisection.
 */
package com.coloros.weather.ui.animation.math;

/**
 * 立方贝塞尔曲线工具类
 */

public class CubicBezier {
    private double ax;
    private double bx;
    private double cx;

    private double ay;
    private double by;
    private double cy;

    /**
     * Expanding into power form makes ax+bx+cx equal 1, so x(1)=1; with p1=(1/3,1/3) and
     * p2=(2/3,2/3) this gives cx=1, bx=0, ax=0 and x(t)=t.
     */
    public CubicBezier(double p1x, double p1y, double p2x, double p2y) {
        cx = 3.0 * p1x;
        bx = 3.0 * (p2x - p1x) - cx;
        ax = 1.0 - cx - bx;

        cy = 3.0 * p1y;
        by = 3.0 * (p2y - p1y) - cy;
        ay = 1.0 - cy - by;
    }

    public double sampleX(double t) {
        return ((ax * t + bx) * t + cx) * t;
    }

    public double sampleDerivativeX(double t) {
        return (3.0 * ax * t + 2.0 * bx) * t + cx;
    }

    /**
     * Up to eight Newton steps start from t=x and return as soon as they land within epsilon. A
     * slope below 1e-6 stops them to avoid dividing by almost zero. Bisection then searches [0,1],
     * returning 0 for x below 0 and 1 for x above 1.
     */
    public double solveForX(double x, double epsilon) {
        double t2 = x;
        for (int i = 0; i < 8; i++) {
            double x2 = sampleX(t2) - x;
            if (Math.abs(x2) < epsilon)
                return t2;
            double d2 = sampleDerivativeX(t2);
            if (Math.abs(d2) < 1e-6)
                break;
            t2 = t2 - x2 / d2;
        }

        // Fall back to the bisection method for reliability.
        double t0 = 0.0;
        double t1 = 1.0;
        t2 = x;

        if (x < t0)
            return t0;
        if (x > t1)
            return t1;

        while (t0 < t1) {
            double x2 = sampleX(t2);
            if (Math.abs(x2 - x) < epsilon)
                return t2;
            if (x > x2)
                t0 = t2;
            else
                t1 = t2;

            t2 = (t1 - t0) * .5 + t0;
        }

        // Failure.
        return t2;
    }

}
