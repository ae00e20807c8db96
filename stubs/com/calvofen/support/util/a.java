// Stand-in for the UI library's text-size helper a: keeps a font-scaled text size from growing
// past the scale allowed for the given level, so large system fonts don't break layouts.
package com.calvofen.support.util;

public final class a {
    /** Largest font scale allowed at each level; higher levels allow larger text. */
    private static final float[] MAX_SCALES = {1.0f, 1.1f, 1.15f, 1.3f, 1.45f};

    private a() {
    }

    /**
     * size is already scaled by fontScale (an sp dimension); the result is the size at
     * min(fontScale, the level's largest scale).
     */
    public static float a(float size, float fontScale, int level) {
        if (fontScale <= 0f) {
            return size;
        }
        float maxScale = MAX_SCALES[Math.max(0, Math.min(level, MAX_SCALES.length - 1))];
        return fontScale <= maxScale ? size : size / fontScale * maxScale;
    }
}
