/*
 * Animates one snowflake falling down and to the left at a 20° slant over a random life near 6000
 * ms, counted in 40 ms updates. reset picks image, size, speed and life and pre-advances the flake
 * for its head start; advance moves it by its offset, sometimes adds a Perlin-noise drift,
 * re-rolls the speed and sets the alpha from computeAlpha. When elapsed reaches the lifetime,
 * reset runs with index 0, so the flake restarts from elapsed 0.
 */
package com.coloros.weather.ui.animation.snow;

import android.content.Context;

import com.coloros.weather.R;
import com.coloros.weather.ui.animation.math.CubicBezier;
import com.coloros.weather.ui.animation.math.PerlinNoise;
import com.coloros.weather.ui.animation.math.RandomUtils;
import com.coloros.weather.ui.animation.math.ScaleUtils;
import com.coloros.weather.ui.animation.math.Vec2;
import com.coloros.weather.ui.animation.scene.Actor;
import com.coloros.weather.ui.animation.scene.Actor.ActorState;
import com.coloros.weather.ui.animation.scene.BitmapCache;

public class SnowParticle extends Actor {

    private static final float slantAngle = (float) Math.toRadians(20);

    private float elapsed = 0f;
    private float lifetime = 0f;
    private PerlinNoise motion;
    private int[] snowImages = {
            R.drawable.snowflake_1,
            R.drawable.snowflake_2,
            R.drawable.snowflake_3
    };

    private CubicBezier fadeCurve = new CubicBezier(0.42f, 0.00f, 0.58f, 1.00f);

    public SnowParticle(Context context, int index, int width, int height) {
        super(context);
        this.zIndex = index;
        motion = new PerlinNoise();
        reset(context, width, height, index);
    }

    private void reset(Context context, float width, float height, int index) {
        this.width = width;
        this.height = height;

        int which = RandomUtils.nextIntInRange(1, 100);
        // Draws below 52 pick image 0, 52 to 91 image 2, and the rest image 1, so image 1 is the
        // rarest.
        int imageIndex = (which < 52) ? 0 : (which < 92) ? 2 : 1;

        float scale = RandomUtils.nextFloatInRange(0.55f, 1.0f);

        state.setScaleX(scale);

        Vec2 offset = new Vec2();
        float speed = 4.32f * RandomUtils.nextFloatInRange(0.78f, 1.0f);
        // For speed 4.0 this gives about -1.37 px across and 3.76 px down per update.
        offset.x = -1 * speed * (float) Math.sin(slantAngle);
        offset.y = speed * (float) Math.cos(slantAngle);

        Vec2 position = new Vec2();

        float life = RandomUtils.nextFloatInRange(0.9f, 1.0f) * 6000f;
        lifetime = life;
        elapsed = index * 333;
        // The clamp lets a large index start already expired, so that flake resets on its next
        // update.
        if (elapsed > life) elapsed = life;

        position.y = -9f;
        position.x = RandomUtils.nextIntInRange(200, 400) * 3f;
        position.x = position.x + this.width - 360f * 3f;
        // Pre-advances for the head start: with offset.y 3.76 and index 3 (elapsed 999), y = -9 +
        // 3.76 × 24.975 ≈ 84.9.
        position.y = position.y + offset.y * elapsed / 40f;
        position.x = position.x + offset.x * elapsed / 40f;

        float alpha = computeAlpha(position.y, position.y, true);

        state.setAlpha(alpha);
        state.rotation = 20;
        state.offset = offset;
        state.position = position;

        state.setBitmap(BitmapCache.getInstance(context)
                .getBitmap(snowImages[imageIndex], ScaleUtils.designScaleOf(width)));

    }

    @Override
    public void updateState(ActorState snow) {
        elapsed += 40.0f;
        advance(snow);
    }

    private void advance(ActorState snow) {
        // check if this particle is finished and should be reset
        if (elapsed >= lifetime) {
            reset(context, width, height, 0);
        } else {
            // add velocity to position
            Vec2 position = snow.position;
            position.add(state.offset);

            // add some noise-based drift
            int direction = RandomUtils.nextIntInRange(1, 3);
            int keyframe = 400;
            // Fires only when elapsed lands exactly on 200 modulo 400, e.g. at 200, 600 and 1000
            // after a reset to 0; the random direction factor then scales a noise value sampled at
            // the flake's position.
            if ((elapsed % keyframe) == 200) {
                float angle = computeAngle();
                position.x = position.x + direction * angle * 2;
                position.y = position.y + direction * angle * 3;
            }

            float previousY = snow.position.y;
            float alpha = computeAlpha(position.y, previousY, false);

            snow.setAlpha(alpha);
            snow.position.set(position);

            Vec2 offset = new Vec2();
            // Speed is re-rolled each update, so the fall rate jitters within the 0.78–1.0 band
            // instead of staying fixed.
            float speed = 4.32f * RandomUtils.nextFloatInRange(0.78f, 1.0f);
            offset.x = -1 * speed * (float) Math.sin(slantAngle);
            offset.y = speed * (float) Math.cos(slantAngle);
            snow.offset.set(offset);
        }
    }

    private float computeAngle() {
        return (float) (motion.octaveNoise(state.position.x, state.position.y));
    }

    /**
     * Only elapsed and lifetime shape the result; the position arguments and init flag are not
     * read. Alpha ramps linearly to 2.55 at 400 ms, holds at 2.25, then in the last quarter
     * follows fadeCurve down from 2.55; with lifetime 6000, elapsed 5250 gives progress 0.5.
     */
    private float computeAlpha(float y, float previousY, boolean init) {
        float alpha;

        // fade out during the last quarter of the lifetime
        float adjust = elapsed - 0.75f * lifetime;
        if (adjust > 0) {
            float progress = 1f - adjust * 4f / lifetime;
            alpha = (float) (0.01f * 255f * fadeCurve.solveForX(progress, (0.25f / 4f) / 1.0f));
        } else if (elapsed > 400) {
            alpha = 2.25f;
        } else {
            alpha = elapsed * 0.0025f * 2.55f;
        }
        return alpha;
    }

}
