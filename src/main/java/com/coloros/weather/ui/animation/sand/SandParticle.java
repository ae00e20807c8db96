/*
 * Drifts one sand grain rightwards over a 7000 ms life counted in 40 ms updates. reset picks one
 * of three grain images, a speed and a height, and places the grain as if it had already travelled
 * for its head start; advance moves it by its offset and recomputes the alpha, which fades in over
 * the first quarter of the life and out over the last.
 */
package com.coloros.weather.ui.animation.sand;

import android.content.Context;

import com.coloros.weather.R;
import com.coloros.weather.ui.animation.math.CubicBezier;
import com.coloros.weather.ui.animation.math.RandomUtils;
import com.coloros.weather.ui.animation.math.ScaleUtils;
import com.coloros.weather.ui.animation.math.Vec2;
import com.coloros.weather.ui.animation.scene.Actor;
import com.coloros.weather.ui.animation.scene.Actor.ActorState;
import com.coloros.weather.ui.animation.scene.BitmapCache;

public class SandParticle extends Actor {

    private float elapsed;

    private int[] sandImages = {
            R.drawable.sand1,
            R.drawable.sand2,
            R.drawable.sand3
    };

    private long tick = 0L;

    private CubicBezier fadeCurve = new CubicBezier(0.42f, 0.00f, 0.58f, 1.00f);

    public SandParticle(Context context, int width, int height, int zIndex) {
        super(context);
        this.context = context;
        reset(width, height, zIndex);
    }

    private void reset(int width, int height, int zIndex) {
        this.width = width;
        this.height = height;
        this.zIndex = zIndex;
        int which = RandomUtils.nextIntInRange(0, 3);
        state.setBitmap(BitmapCache.getInstance(context)
                .getBitmap(sandImages[which], ScaleUtils.designScaleOf(width)));
        // zIndex sets the head start in whole seconds, e.g. 2 gives 2000 ms; after a reset with 0,
        // zIndex itself is 0 too.
        this.elapsed = this.zIndex * 1000L;

        Vec2 offset = new Vec2();
        offset.x = 3.96f * RandomUtils.nextFloatInRange(0.78f, 1.0f);

        Vec2 position = new Vec2();
        // Example: offset.x 3.5 and elapsed 2000 give distance 280, so with width 1080, x = 120 +
        // 280 = 400.
        float distance = offset.x * (elapsed / 25f);
        position.x = 40 * 3f + distance + this.width - 360f * 3f;
        position.y = RandomUtils.nextIntInRange(36, 170) * 3;
        state.setAlpha(computeAlpha());
        state.offset = offset;
        state.position = position;
    }

    @Override
    public void updateState(ActorState sand) {
        elapsed += 40f;
        advance(sand);
    }

    public void advance(ActorState sand) {
        // check if this particle is finished and should be reset
        if (elapsed >= 7000f) {
            reset((int) width, (int) height, 0);
        } else {
            // add velocity to position
            Vec2 position = sand.position;
            position.add(state.offset);
            sand.position.set(position);
            sand.setAlpha(computeAlpha());
        }
    }

    /**
     * Peak alpha 2.55 holds between 1750 and 5250 ms; before that, progress elapsed/1750 goes
     * through fadeCurve, after it progress falls from 1 to 0, e.g. elapsed 6125 gives adjust 875
     * and progress 0.5.
     */
    private float computeAlpha() {
        float alpha = 255f * 0.01f;
        float adjust = elapsed - (7000f * (3f / 4f));
        if (elapsed < (7000f * (1f / 4f))) {
            float progress = elapsed / (7000f * (1f / 4f));
            alpha = (float) (255f * 0.01f * fadeCurve.solveForX(progress, (0.25f / 4f) / 1.0f));
        } else if (adjust > 0) {
            float progress = 1f - (adjust / (7000f * (1f / 4f)));
            alpha = (float) (255f * 0.01f * fadeCurve.solveForX(progress, (0.25f / 4f) / 1.0f));
        }
        return alpha;
    }

}
