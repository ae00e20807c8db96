/*
 * Animates a halo bitmap near the top-right that pulses in width and alpha while drifting up-left
 * and back. It uses the same 4-second sine cycle, advanced 40 ms per frame, as the sun rays. setup
 * computes a base position once. applyPosition offsets that base by the current brightness each
 * frame and writes the result into the actor's position.
 */
package com.coloros.weather.ui.animation.effect;

import android.content.Context;
import android.graphics.Bitmap;

import com.coloros.weather.R;
import com.coloros.weather.ui.animation.math.ScaleUtils;
import com.coloros.weather.ui.animation.math.Vec2;
import com.coloros.weather.ui.animation.scene.Actor;
import com.coloros.weather.ui.animation.scene.BitmapCache;

public class SunHaloEffect extends Actor {

	/**
	 * Static, so every instance shares this base position, and creating a new halo overwrites it
	 * for all of them.
	 */
	private static Vec2 haloPosition = new Vec2();
	private long elapsed = 0;

	public SunHaloEffect(Context context, int viewWidth, int viewHeight) {
		super(context);
		elapsed = 0;
		setup(context, viewWidth, viewHeight);
	}

	private void setup(Context context, int newWidth, int newHeight) {
		width = newWidth;
		BitmapCache bitmapCache = BitmapCache.getInstance(context);
		float scale = ScaleUtils.designScaleOf(newWidth);
		Bitmap bitmap = bitmapCache.getBitmap(R.drawable.sun_day_halo, scale);
		state.setBitmap(bitmap);

		float right = width;
		float margin = -60F;
		float shifted = right + margin;
		float bitmapWidth = state.bitmap.getWidth();
		// The base x puts the bitmap's right edge 60 units inside the view's right edge; the base
		// y is 192.
		haloPosition.x = shifted - bitmapWidth;
		haloPosition.y = 192F;
		applyPosition();
	}

	private float computeBrightness() {
		double angle = elapsed * 2.0F * Math.PI / 4000.0;
		return 0.5f * (float) Math.sin(angle) + 0.5f;
	}

	@Override
	public void updateState(ActorState actorState) {
		elapsed = 40L + elapsed;
		// Keeps elapsed within one 4000 ms period; for example, 4040 becomes 40.
		if (elapsed > 4000) {
			int period = 4000;
			elapsed = elapsed - period;
		}
		applyPosition();
	}

	private void applyPosition() {
		float brightness = computeBrightness();
		float driftX = -9F;
		// At full brightness the halo sits 9 units left of and 60 above the base; at zero it sits
		// on the base.
		float dx = driftX * brightness;
		float baseX = haloPosition.x;
		float x = dx + baseX;
		float driftY = -60F;
		float dy = driftY * brightness;
		float baseY = haloPosition.y;
		float y = dy + baseY;
		float scaleStep = 0.2F;
		float scaleX = brightness * scaleStep;
		// The width scale runs from 0.8 to 1.0 and the alpha factor from 0.3 to 1.0.
		scaleX += 0.8F;
		state.setScaleX(scaleX);
		float minAlpha = 0.3F;
		float alphaFactor = 0.7F * brightness;
		alphaFactor += minAlpha;
		float alphaScale = 2.55F;
		float alpha = alphaFactor * alphaScale;
		state.setAlpha(alpha);
		// The existing position vector is updated in place rather than replaced.
		state.position.set(x, y);
	}

}
