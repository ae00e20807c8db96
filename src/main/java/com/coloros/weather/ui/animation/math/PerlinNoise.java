/*
 * Produces smooth 2D value noise in four layers. noise2D hashes integer lattice points to
 * pseudo-random values, smoothNoise blurs each with its eight neighbours, and interpolatedNoise
 * blends the four surrounding lattice values with cosine easing. octaveNoise sums four such
 * layers. No random state is kept, so the same coordinates always give the same result.
 */
package com.coloros.weather.ui.animation.math;

/**
 * Perlin Noise
 */

public class PerlinNoise {
    float persistence = 0.5f;

    double noise2D(int x, int y) {
        int n = x + y * 57;
        n = (n << 13) ^ n;
        int nn = (n * (n * n * 15731 + 789221) + 1376312589) & 0x7FFFFFFF;
        // nn lies in [0, 2^31-1], so dividing by 2^30 gives [0,2) and the result lies in (-1,1].
        return 1.0 - nn / 1073741824.0;
    }

    /**
     * Each corner is weighted 1/16, each edge 1/8 and the centre 1/4, and these weights sum to 1.
     */
    double smoothNoise(int x, int y) {
        return (noise2D(x - 1, y - 1) + noise2D(x + 1, y - 1) + noise2D(x - 1, y + 1) + noise2D(x + 1, y + 1)) / 16
                + (noise2D(x - 1, y) + noise2D(x + 1, y) + noise2D(x, y - 1) + noise2D(x, y + 1)) / 8
                + noise2D(x, y) / 4;
    }

    double cosineInterpolate(double a, double b, double x) {
        double ft = x * Math.PI;
        double f = (1.0f - Math.cos(ft)) * 0.5f;
        return a * (1.0f - f) + b * f;
    }

    /**
     * The (int) cast truncates toward zero, so for negative coordinates fracX and y-j are
     * negative.
     */
    double interpolatedNoise(float x, float y) {
        int i = (int) x;
        float fracX = x - i;
        int j = (int) y;
        double v1 = smoothNoise(i, j);
        double v2 = smoothNoise(i + 1, j);
        double v3 = smoothNoise(i, j + 1);
        double v4 = smoothNoise(i + 1, j + 1);
        double i1 = cosineInterpolate(v1, v2, fracX);
        double i2 = cosineInterpolate(v3, v4, fracX);
        return cosineInterpolate(i1, i2, y - j);
    }

    /**
     * Octave i samples at frequency 2^i with amplitude persistence^i; at 0.5 the amplitudes are 1,
     * 0.5, 0.25 and 0.125, so the total can reach 1.875 times a single layer.
     */
    public double octaveNoise(float x, float y) {
        int n = 4;
        double total = 0;

        for (int i = 0; i < n; i++) {
            float frequency = (float) Math.pow(2, i);
            float amplitude = (float) Math.pow(persistence, i);
            total = total + interpolatedNoise(x * frequency, y * frequency) * amplitude;
        }
        return total;
    }
}
