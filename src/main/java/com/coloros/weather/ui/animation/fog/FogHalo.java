/*
 * Pins the fog halo bitmap to the top right corner and pulses its alpha on the same 40 ms step and
 * 3000 ms loop as FogBuildingBehind, but in opposite phase, so when both are stepped together the
 * halo is brightest while the rear building is faintest.
 */
package com.coloros.weather.ui.animation.fog;

import android.content.Context;

import com.coloros.weather.R;
import com.coloros.weather.ui.animation.math.ScaleUtils;
import com.coloros.weather.ui.animation.math.Vec2;
import com.coloros.weather.ui.animation.scene.Actor;
import com.coloros.weather.ui.animation.scene.Actor.ActorState;
import com.coloros.weather.ui.animation.scene.BitmapCache;

public class FogHalo extends Actor {

    private int imageRes;
    private long elapsed;

    public FogHalo(Context context, int width, int height, int zIndex) {
        super(context);
        this.context = context;
        imageRes = R.drawable.fog_halo;

        this.zIndex = zIndex;
        this.elapsed = 0;

        // Set initial state
        place(width, height);
    }

    private void place(int width, int height) {
        this.width = width;
        this.height = height;

        Vec2 position = new Vec2();
        state.setBitmap(BitmapCache.getInstance(context).getBitmap(imageRes, ScaleUtils.designScaleOf(width)));
        // Right-aligns the bitmap so its right edge meets the actor width.
        position.x = this.width - state.bitmap.getWidth();
        position.y = 0;
        state.position = position;
        state.alpha = 0.05f * 2f;
    }

    @Override
    public void updateState(ActorState actorState) {
        elapsed += 40L;

        if (elapsed > 3000L) {
            elapsed = elapsed - 3000L;
        }
        // Starts at 1 and falls to 0 at elapsed 1500, so alpha runs from 2.55 down to 0 and back.
        float easing = (float) Math.cos(elapsed * 2f * Math.PI / 3000.0) * 0.5f + 0.5f;
        actorState.setAlpha(easing * 2.55f);
    }

}
