/*
 * Animates a sun-ray bitmap pinned to the top-right corner so that it sways and brightens on a
 * 4-second cycle. setup aligns the bitmap's right edge 30 units past the view width and sets a
 * pivot just beyond that corner. Each updateState call advances a frame clock by 40 ms and wraps
 * it. applyPosition then derives both alpha and rotation from one sine brightness value.
 */
package com.coloros.weather.ui.animation.effect;

import android.content.Context;

import com.coloros.weather.R;
import com.coloros.weather.ui.animation.math.ScaleUtils;
import com.coloros.weather.ui.animation.math.Vec2;
import com.coloros.weather.ui.animation.scene.Actor;
import com.coloros.weather.ui.animation.scene.BitmapCache;

public class SunDayEffect extends Actor {

	private boolean started;
	private boolean stopped;
	private long elapsed;
	private int drawableId;
	private Vec2 pivot;

	public SunDayEffect(Context context, int viewWidth, int viewHeight) {
		super(context);
		started = false;
		stopped = false;
		elapsed = 0;
		drawableId = R.drawable.sun_day_light;
		setup(context, viewWidth, viewHeight);
	}

	private void setup(Context context, int newWidth, int newHeight) {
		Vec2 position = new Vec2();
		width = newWidth;
		// The pivot sits at (width+30, -30), the corner the bitmap's right edge is aligned to, so
		// the rotation swings the rays about that corner.
		float pivotX = width + 30F;
		float pivotY = -30F;
		pivot = new Vec2(pivotX, pivotY);
		state.setBitmap(BitmapCache.getInstance(context).getBitmap(drawableId,
				ScaleUtils.designScaleOf(newWidth)));

		float right = width + 30F;
		float bitmapWidth = state.bitmap.getWidth();
		position.x = right - bitmapWidth;
		position.y = -30F;
		state.position = position;
		applyPosition();
	}

	@Override
	public void updateState(ActorState actorState) {
		elapsed = 40L + elapsed;
		// The strict comparison lets 4000 stand for one frame; the next step gives 4040, which
		// wraps to 40.
		if (elapsed > 4000) {
			int period = 4000;
			elapsed = elapsed - period;
		}
		applyPosition();
	}

	private float computeBrightness() {
		// Gives a brightness from 0 to 1; an elapsed of 1000 gives sin(π/2) and brightness 1, and
		// an elapsed of 3000 gives 0.
		double angle = elapsed * 2.0F * Math.PI / 4000.0;
		return 0.5f * (float) Math.sin(angle) + 0.5f;
	}

	private void applyPosition() {
		float brightness = computeBrightness();
		float minAlpha = 0.3F;
		// The alpha factor runs from 0.3 to 1.0 before scaling by 2.55, and the angle runs from
		// -10 to 6 degrees as brightness goes from 0 to 1.
		float alphaFactor = 0.7F * brightness;
		alphaFactor += minAlpha;
		float alphaScale = 2.55F;
		float alpha = alphaFactor * alphaScale;
		state.setAlpha(alpha);
		float swing = 16F;
		float angle = -10F + swing * brightness;
		state.setRotation(angle, pivot);
	}

}
