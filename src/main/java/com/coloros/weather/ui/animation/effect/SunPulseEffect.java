/*
 * Shows a sunshine bitmap at the top-right and pulses its alpha on a 5-second sine wave. The wave
 * is driven by uptime since construction rather than by a frame count, so the pulse rate does not
 * depend on how often updateState is called.
 */
package com.coloros.weather.ui.animation.effect;

import android.content.Context;
import android.os.SystemClock;

import com.coloros.weather.R;
import com.coloros.weather.ui.animation.math.ScaleUtils;
import com.coloros.weather.ui.animation.math.Vec2;
import com.coloros.weather.ui.animation.scene.Actor;
import com.coloros.weather.ui.animation.scene.BitmapCache;

public class SunPulseEffect extends Actor {

	private int drawableId = R.drawable.cloudy_night_sunshine;
	private long startTime = 0;

	public SunPulseEffect(Context context, int viewWidth, int viewHeight) {
		super(context);

		BitmapCache bitmapCache = BitmapCache.getInstance(this.context);
		float scale = ScaleUtils.designScaleOf(viewWidth);
		state.setBitmap(bitmapCache.getBitmap(drawableId, scale));

		Vec2 position = new Vec2();
		// Aligns the bitmap's right edge with the view width.
		position.x = viewWidth - state.bitmap.getWidth();
		position.y = 0F;
		state.position = position;

		startTime = SystemClock.uptimeMillis();
	}

	@Override
	public void updateState(ActorState actorState) {
		long dt = SystemClock.uptimeMillis() - startTime;
		double theta = dt * 2F * Math.PI / 5000.0;
		// The pulse ranges from 0.4 to 1.0; at a dt of 1250 ms, theta is π/2, the pulse is 1.0 and
		// the alpha is 2.55.
		double pulse = 0.7f + 0.3f * Math.sin(theta);
		actorState.setAlpha((float) (pulse * 2.55f));
	}

}
