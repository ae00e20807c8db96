/*
 * Pins the snow halo bitmap to the top right corner and pulses its alpha on a 3000 ms cosine loop,
 * stepped 40 ms per update.
 */
package com.coloros.weather.ui.animation.snow;

import android.content.Context;

import com.coloros.weather.R;
import com.coloros.weather.ui.animation.math.ScaleUtils;
import com.coloros.weather.ui.animation.math.Vec2;
import com.coloros.weather.ui.animation.scene.Actor;
import com.coloros.weather.ui.animation.scene.Actor.ActorState;
import com.coloros.weather.ui.animation.scene.BitmapCache;

public class SnowHalo extends Actor {

    private int imageRes;
    private long elapsed = 0L;

    public SnowHalo(Context context, int width, int height) {
        super(context);

        imageRes = R.drawable.snow_halo_2;

        Vec2 pos = new Vec2();
        state.setBitmap(BitmapCache.getInstance(this.context).getBitmap(imageRes, ScaleUtils.designScaleOf(width)));
        pos.x = width - state.bitmap.getWidth();
        pos.y = 0;
        state.position = pos;
        elapsed = 0;
    }

    @Override
    public void updateState(ActorState actorState) {
        elapsed += 40L;
        if (elapsed > 3000L) {
            elapsed = elapsed - 3000L;
        }
        // Swings between 0.2 and 0.8, so alpha stays within 0.51–2.04 and the halo never
        // disappears; elapsed 0 is its brightest point.
        double waveExtent = 0.5 + 0.3 * Math.cos(elapsed * 2f * Math.PI / 3000.0);
        actorState.setAlpha((float) (waveExtent * 2.55f));
    }

}
