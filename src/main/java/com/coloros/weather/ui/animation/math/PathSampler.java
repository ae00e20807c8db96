/*
 * Reads the display metrics from the context's resources and returns the width and height in
 * pixels as a Vec2; screenSize and sample both return the same value as getScreenSize.
 */
package com.coloros.weather.ui.animation.math;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸采样：x 为屏幕宽度，y 为屏幕高度，动态元素按它从 1080 设计宽度换算位置
 */
public class PathSampler {

    public static Vec2 getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Vec2(metrics.widthPixels, metrics.heightPixels);
    }

    public static Vec2 screenSize(Context context) {
        return getScreenSize(context);
    }

    public static Vec2 sample(Context context) {
        return getScreenSize(context);
    }
}
