/*
 * Simulates one falling raindrop with a 1040 ms life counted in 40 ms updates: reset picks a
 * random start, size and strength, each update moves the drop straight down by its offset, and the
 * alpha fades in over the first quarter of the life and out over the last. On expiry reset runs
 * again with index 0, so the drop restarts at once.
 */
package com.coloros.weather.ui.animation.rain;

import android.content.Context;

import com.coloros.weather.R;
import com.coloros.weather.ui.animation.math.CubicBezier;
import com.coloros.weather.ui.animation.math.RandomUtils;
import com.coloros.weather.ui.animation.math.ScaleUtils;
import com.coloros.weather.ui.animation.math.Vec2;
import com.coloros.weather.ui.animation.scene.Actor;
import com.coloros.weather.ui.animation.scene.Actor.ActorState;
import com.coloros.weather.ui.animation.scene.BitmapCache;

public class Raindrop extends Actor {

    private static final float slantAngle = (float) Math.toRadians(12);

    private long elapsed;
    private float alpha;
    private CubicBezier fadeCurve = new CubicBezier(0.54f, 0, 0.75f, 1);

    public Raindrop(Context context, int index, int width, int height) {
        super(context);
        this.zIndex = index;
        reset(context, width, height, index);
    }

    @Override
    public void updateState(ActorState raindrop) {
        elapsed += 40;
        if (elapsed >= 1040L) {
            // this particle is finished, reset to initial settings
            reset(context, width, height, 0);
            // Returning skips the move, so the fresh drop stays at its start with alpha 0 for this
            // frame.
            return;
        }
        // Add velocity to position
        raindrop.position.add(raindrop.offset);
        updateAlpha(elapsed);
    }

    private void reset(Context context, float width, float height, int index) {
        this.width = width;
        this.height = height;

        Vec2 position = new Vec2();
        state.setBitmap(BitmapCache.getInstance(context).getBitmap(R.drawable.raindrop, ScaleUtils.designScaleOf(this.width)));
        state.baseRotation = 12f;

        // Index staggers drops along the life, e.g. index 3 starts at 99 ms; the modulo keeps any
        // start below 1040.
        elapsed = (index * 33) % 1040;

        position.x = RandomUtils.nextIntInRange(146, 400);
        // Maps a 360-wide design coordinate, tripled, onto the right edge: with width 1080, a draw
        // of 200 gives x = 600.
        position.x = 3 * position.x + this.width - 360f * 3f;

        position.y = RandomUtils.nextIntInRange(0, 60) * 3f;
        alpha = RandomUtils.nextFloatInRange(0.1f, 1.0f);

        updateAlpha(elapsed);

        // Higher starting drops are larger and faster: y 0 gives scale 0.9, y 180 gives 0.5.
        float scale = 0.9f - (position.y / 180f) * 0.4f;
        state.setScaleX(scale);

        Vec2 offset = new Vec2();
        offset.x = 0;
        offset.y = 24f * scale * (float) Math.cos(slantAngle);

        // Moves the drop as if it had fallen since elapsed 0: for y 90 (scale 0.7, offset.y ≈
        // 16.43) and elapsed 99, y grows by about 40.7.
        position.y = position.y + offset.y * elapsed / 40f;

        state.offset = offset;
        state.position = position;
    }

    /**
     * Fade-in covers elapsed 0–260 with progress 0→1 and fade-out 780–1040 with progress 1→0, each
     * mapped through fadeCurve; in between the factor is 1. Final alpha is that factor times the
     * drop's random strength times 2.55.
     */
    private void updateAlpha(long elapsed) {
        float lifecycleAlpha = 1;

        if (elapsed == 0) {
            lifecycleAlpha = 0;
        } else if (elapsed < 260f) {
            float progress = (elapsed * 4f) / 1040f;
            lifecycleAlpha = (float) fadeCurve.solveForX(progress, (0.0250f / 4f) / 1.0f);
        } else if (elapsed > 780f) {
            float progress = 1f - ((elapsed - 780f) * 4f) / 1040f;
            lifecycleAlpha = (float) fadeCurve.solveForX(progress, (0.0250f / 4f) / 1.0f);
        }
        state.setAlpha(lifecycleAlpha * alpha * 2.55f);
    }

}
