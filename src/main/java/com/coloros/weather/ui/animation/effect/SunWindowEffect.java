/*
 * Places a window-light bitmap at a scaled reference point and flickers its alpha between random
 * levels. setup picks a random start and target alpha and the per-frame step that covers the gap
 * in 30 frames. updateState moves alpha by one step, clamped at the target. Every 1250 ms of
 * uptime it picks a new target and recomputes the step from the current alpha. lastChange,
 * targetAlpha and alphaStep carry this state between calls.
 */
package com.coloros.weather.ui.animation.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;

import com.coloros.weather.R;
import com.coloros.weather.ui.animation.math.PathSampler;
import com.coloros.weather.ui.animation.math.RandomUtils;
import com.coloros.weather.ui.animation.math.ScaleUtils;
import com.coloros.weather.ui.animation.math.Vec2;
import com.coloros.weather.ui.animation.scene.Actor;
import com.coloros.weather.ui.animation.scene.BitmapCache;

public class SunWindowEffect extends Actor {
	private float lastChange;
	private float targetAlpha;
	private float alphaStep;

	public SunWindowEffect(Context context, int viewWidth, int viewHeight) {
		super(context);
		setup(viewWidth, viewHeight);
	}

	private void setup(int newWidth, int newHeight) {
		lastChange = SystemClock.uptimeMillis();
		Vec2 position = new Vec2();
		Vec2 reference = PathSampler.sample(context);
		position.x = ScaleUtils.scaleToWidth(reference, 525);
		position.y = ScaleUtils.scaleToWidth(reference, 510);
		float startRandom = RandomUtils.nextFloatInRange(0.55F, 1.0F);
		// Alpha levels are random factors from 0.55 to 1.0 times 2.55, so roughly 1.40 to 2.55.
		float startAlpha = startRandom * 2.55F;
		float targetRandom = RandomUtils.nextFloatInRange(0.55F, 1.0F);
		float target = targetRandom * 2.55F;
		targetAlpha = target;
		float frames = 30F;
		// For example, a start of 1.5 and a target of 2.4 give a step of 0.03 per frame.
		alphaStep = (target - startAlpha) / frames;
		BitmapCache bitmapCache = BitmapCache.getInstance(context);
		float scale = ScaleUtils.designScaleOf(newWidth);
		Bitmap bitmap = bitmapCache.getBitmap(R.drawable.sun_night_window, scale);
		state.setAlpha(startAlpha);
		state.position = position;
		state.setScaleX(1.0F);
		state.setBitmap(bitmap);
	}

	@Override
	public void updateState(ActorState actorState) {
		float alpha = actorState.alpha;
		// Alpha steps toward the target and holds there until the next change resets the step.
		float nextAlpha = alphaStep > 0 ? Math.min(alpha + alphaStep, targetAlpha)
				: Math.max(alpha + alphaStep, targetAlpha);
		actorState.setAlpha(nextAlpha);
		float sinceChange = SystemClock.uptimeMillis() - lastChange;
		float changeInterval = 1250F;
		// The check uses uptime, so how far a ramp gets before a new target arrives depends on how
		// often updateState is called.
		if (sinceChange > changeInterval) {
			lastChange = SystemClock.uptimeMillis();
			float random = RandomUtils.nextFloatInRange(0.55F, 1.0F);
			float target = random * 2.55F;
			targetAlpha = target;
			// The step is measured from nextAlpha, the value just applied, so a new ramp starts
			// where the last one stopped even if it had not reached its target.
			float delta = target - nextAlpha;
			float frames = 30F;
			alphaStep = delta / frames;
		}
	}

}
