/*
 * Draws the front fog building as a static layer: the bitmap is scaled to the width, placed at a
 * fixed offset scaled from the screen width, and given a constant alpha of 2.25 that nothing here
 * changes afterwards.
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

public class FogBuildingFront extends Actor {

    public FogBuildingFront(Context context, int width, int height) {
        super(context);

        // Set initial state
        place(width, height);
    }

    private void place(int width, int height) {
        Vec2 panelSize = PathSampler.screenSize(context);
        state.setBitmap(BitmapCache.getInstance(context).getBitmap(R.drawable.fog_building_front, ScaleUtils.designScaleOf(width)));
        Vec2 position = new Vec2();
        position.x = ScaleUtils.scaleToWidth(panelSize, 252);
        position.y = ScaleUtils.scaleToWidth(panelSize, 288);
        state.position = position;
        state.setAlpha(1.25f * 1.8f);
    }

    /**
     * Left empty so the layer neither moves nor fades; the state set in place stays as it is.
     */
    @Override
    public void updateState(ActorState actorState) {
    }

}
