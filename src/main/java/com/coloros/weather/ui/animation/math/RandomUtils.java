/*
 * Static helpers that draw uniform random numbers in half-open ranges from one shared
 * java.util.Random.
 */
package com.coloros.weather.ui.animation.math;

import java.util.Random;

/**
 * 随机数工具方法
 */

public class RandomUtils {

    private static Random random = new Random();

    /**
     * 获取一个在指定范围内的整数随机数
     */
    public static int nextIntInRange(int min, int max) {
        // Returns min to max-1; max must exceed min or nextInt throws IllegalArgumentException.
        return random.nextInt(max - min) + min;
    }

    /**
     * 获取一个在指定范围内的浮点数随机数
     */
    public static float nextFloatInRange(float min, float max) {
        return (max - min) * random.nextFloat() + min;
    }
}
