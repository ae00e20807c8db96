/*
 * Places a galaxy bitmap at one of eight preset start positions and spins it slowly about a fixed
 * pivot. The constructor loads the drawable through the bitmap cache, sets the alpha and the
 * position chosen by placement, and sets the rotation to zero. Each updateState call then advances
 * the rotation by a constant step about the same pivot.
 */
package com.coloros.weather.ui.animation.effect;

import android.content.Context;
import android.graphics.Bitmap;

import com.coloros.weather.R;
import com.coloros.weather.ui.animation.math.ScaleUtils;
import com.coloros.weather.ui.animation.math.Vec2;
import com.coloros.weather.ui.animation.scene.Actor;
import com.coloros.weather.ui.animation.scene.BitmapCache;

public class GalaxyEffect extends Actor {

	public GalaxyEffect(Context context, int viewWidth, int viewHeight, int placement) {
		super(context);
		BitmapCache bitmapCache = BitmapCache.getInstance(this.context);
		Bitmap bitmap = bitmapCache.getBitmap(R.drawable.galaxy,
				ScaleUtils.designScaleOf(viewWidth));
		state.setBitmap(bitmap);
		float alphaPercent = 255f;
		// 255 / 100 gives an alpha of 2.55.
		state.alpha = alphaPercent / 100.0F;
		// Start position depends on the placement index
		switch (placement) {
		case 0:
			state.setPosition(-420F, -500F);
			break;
		case 1:
			state.setPosition(-420F, 400F);
			break;
		case 2:
			state.setPosition(-420F, 1300F);
			break;
		case 3:
			state.setPosition(480F, 1300F);
			break;
		case 4:
			state.setPosition(1380F, 1300F);
			break;
		case 5:
			state.setPosition(1380F, 400F);
			break;
		case 6:
			state.setPosition(1380F, -500F);
			break;
		case 7:
			state.setPosition(480F, -500F);
			break;
		// A placement outside 0..7 leaves the position untouched.
		default:
			break;
		}
		float angle = 0F;
		Vec2 pivot = new Vec2(1000f, 1000f);
		state.setRotation(angle, pivot);
	}

	@Override
	public void updateState(ActorState actorState) {
		float rotation = actorState.rotation;
		float step = 0.042F;
		// The rotation advances 0.042 degrees per call and the modulo keeps it below 360, so a
		// full turn takes about 8572 calls.
		float nextRotation = (rotation + step) % 360f;
		// This pivot matches the one set in the constructor, so the spin stays centred on the same
		// point.
		Vec2 pivot = new Vec2(1000f, 1000f);
		actorState.setRotation(nextRotation, pivot);
	}

}
