/*
 * Places the rear fog building bitmap at a fixed spot scaled from the screen width and makes it
 * breathe: each updateState call counts 40 ms and raises and lowers the alpha on a 3000 ms cosine
 * loop.
 */
package com.coloros.weather.ui.animation.fog;

import android.content.Context;

import com.coloros.weather.R;
import com.coloros.weather.ui.animation.math.PathSampler;
import com.coloros.weather.ui.animation.math.ScaleUtils;
import com.coloros.weather.ui.animation.math.Vec2;
import com.coloros.weather.ui.animation.scene.Actor;
import com.coloros.weather.ui.animation.scene.Actor.ActorState;
import com.coloros.weather.ui.animation.scene.BitmapCache;

public class FogBuildingBehind extends Actor {

    private int imageRes;
    private long elapsed;

    public FogBuildingBehind(Context context, int width, int height, int zIndex) {
        super(context);
        this.context = context;
        imageRes = R.drawable.fog_building_behind;

        this.zIndex = zIndex;
        this.elapsed = 0;

        // Set initial state
        place(width, height);
    }

    private void place(int width, int height) {
        this.width = width;
        this.height = height;

        Vec2 panelSize = PathSampler.screenSize(context);
        Vec2 position = new Vec2();
        state.setBitmap(BitmapCache.getInstance(context).getBitmap(imageRes, ScaleUtils.designScaleOf(width)));
        position.x = ScaleUtils.scaleToWidth(panelSize, 66);
        position.y = ScaleUtils.scaleToWidth(panelSize, 108);
        state.position = position;
        // This starting alpha lasts only until the first updateState call replaces it.
        state.setAlpha(1.125f);
    }

    @Override
    public void updateState(ActorState actorState) {
        elapsed += 40L;

        // Wrapping keeps elapsed in (0, 3000]; an exact 3000 stays, which gives the same cosine
        // value as 0.
        if (elapsed > 3000L) {
            elapsed = elapsed - 3000L;
        }
        // Rises from 0 at elapsed 0 to 1 at 1500 and back; at 750, cos(π/2) = 0 gives 0.5, so
        // alpha 1.275, and the peak alpha is 2.55.
        float easing = 0.5f - (float) Math.cos(elapsed * 2f * Math.PI / 3000.0) * 0.5f;
        actorState.setAlpha(easing * 2.55f);
    }

}
