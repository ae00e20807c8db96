/*
 * Mutable 2D float vector with public x and y. add and set change this instance in place and
 * return nothing, and ZERO is one shared instance.
 */
package com.coloros.weather.ui.animation.math;

/**
 * 二维矢量
 */

public class Vec2 {

    public float x;
    public float y;

    public static final Vec2 ZERO = new Vec2(0, 0);

    public Vec2() {
    }

    public Vec2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public final void add(Vec2 other) {
        this.x += other.x;
        this.y += other.y;
    }

    public final void set(Vec2 other) {
        this.x = other.x;
        this.y = other.y;
    }

    public final void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return "x:" + x + ", y:" + y;
    }
}
