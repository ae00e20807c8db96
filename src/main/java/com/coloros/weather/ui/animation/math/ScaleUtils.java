/*
 * Converts sizes given against a 1080-pixel design width.
 */
package com.coloros.weather.ui.animation.math;

public class ScaleUtils {

    /**
     * 按目标宽度计算等比缩放后的尺寸
     *
     * @param source
     * @param targetWidth
     * @return
     */
    public static int scaleToWidth(Vec2 source, int targetWidth) {
        // Scales a design value by source.x/1080: 448 on a 720-wide screen gives 298, the cast
        // truncating toward zero.
        return (int) (source.x / 1080f * targetWidth);
    }

    /**
     * 计算一个尺寸相对于设计宽度的比例
     *
     * @return
     */
    public static int designScaleOf(float sourceWidth) {
        // A width of 540 gives 2; any width above 2160 rounds to 0.
        return Math.round(1080f / sourceWidth);
    }

}
