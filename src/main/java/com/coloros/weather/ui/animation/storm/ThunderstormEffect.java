/*
 * Produces lightning flashes by driving alpha through a fixed keyframe sequence that repeats every
 * 8600 ms of frame time. setup hides the bitmap and sets the clock to -1000 so that the first
 * flash comes after a delay. Each updateState call adds 40 ms. Once the clock is positive,
 * updateState wraps it and maps it to an alpha through applyFlash.
 */
package com.coloros.weather.ui.animation.storm;

import android.content.Context;

import com.coloros.weather.R;
import com.coloros.weather.ui.animation.math.CubicBezier;
import com.coloros.weather.ui.animation.scene.Actor;
import com.coloros.weather.ui.animation.scene.BitmapCache;

public class ThunderstormEffect extends Actor {
	private long elapsed;
	private CubicBezier fadeCurve;

	public ThunderstormEffect(Context context, int viewWidth) {
		super(context);
		elapsed = 0;
		// The easing curve for the decay that follows the last flash peak.
		fadeCurve = new CubicBezier(0.54f, 0f, 0.75F, 1.0f);
		setup(viewWidth);
	}

	private void setup(int viewWidth) {
		state.setBitmap(BitmapCache.getInstance(context).getBitmap(
				R.drawable.thunderstorm_new));

		state.setAlpha(0f);
		// With 40 ms steps, the first 25 calls leave alpha at 0.
		elapsed = -1000;

	}

	@Override
	public void updateState(ActorState actorState) {
		elapsed = 40L + elapsed;

		if (elapsed > 0) {
			// Wraps 8600 to 0; since the sequence is dark from t 1600 on, about 7000 ms pass
			// between flash bursts.
			if (elapsed >= 8600) {
				elapsed = elapsed - 8600;
			}

			applyFlash(elapsed);
		}
	}

	// Piecewise flash keyframes followed by an eased fade-out
	private void applyFlash(long t) {
		float flash;
		// Alpha alternates between ramps up and down over roughly 33 ms segments; for example, t
		// 283 gives 0.54 + 17 * 0.46 / 34, which is 0.77.
		if (t < 266) {
			flash = t * 0.54f / 266f;
		} else if (t < 300) {
			flash = 0.54f + ((t - 266) * 0.45999998f) / 34f;
		} else if (t < 333) {
			flash = 1.0F - (((t - 300) * 1.0f) / 33f);
		} else if (t < 366) {
			flash = 0.8f * (t - 333) / 33f;
		} else if (t < 433) {
			flash = 0.8f - (0.8f * (t - 366)) / 67f;
		} else if (t < 466) {
			flash = (t - 433) * 1.0f / 33f;
		} else if (t < 500) {
			flash = 1.0f - (0.8f * (t - 466)) / 34f;
		} else if (t < 533) {
			flash = 0.2f + (0.7f * (t - 500)) / 33f;
		} else if (t < 600) {
			flash = 0.9f - (0.79999995f * (t - 533)) / 67f;
		} else if (t < 633) {
			flash = 0.1f + (0.9f * (t - 600)) / 33f;
		} else if (t < 1600) {
			// The curve argument falls from 1.0 at t 633 to about 0.034 at t 1599.
			flash = (float) fadeCurve.solveForX(1.0f - (float) (t - 633) / 1000f, 1.0f / 160f);
		} else {
			flash = 0f;
		}

		// The 0..1 flash value is scaled by 2.55, as in the other effects.
		state.setAlpha(flash * 2.55F);
	}
}
