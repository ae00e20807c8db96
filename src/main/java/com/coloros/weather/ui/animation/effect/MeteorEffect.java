/*
 * Drives a meteor streak that starts near the top-right and slides down-left along a fixed
 * 36-degree heading, stretching and then shrinking vertically. launch picks a random start and
 * speed and resets the scale and the growth flag. updateState moves the meteor each frame and
 * animates scaleY. It calls launch again once the current interval has passed and the meteor has
 * moved past the left edge. The interval, start time and growth flag are shared by both methods.
 */
package com.coloros.weather.ui.animation.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;

import com.coloros.weather.R;
import com.coloros.weather.ui.animation.math.RandomUtils;
import com.coloros.weather.ui.animation.math.ScaleUtils;
import com.coloros.weather.ui.animation.math.Vec2;
import com.coloros.weather.ui.animation.scene.Actor;
import com.coloros.weather.ui.animation.scene.BitmapCache;

public class MeteorEffect extends Actor {
	private int[] meteorRes;
	private float interval;
	/**
	 * True while scaleY is growing; it is cleared once scaleY reaches 0.7 and set again only by
	 * launch.
	 */
	private boolean fadingIn;
	private float startTime;

	public MeteorEffect(Context context, int viewWidth, int viewHeight) {
		super(context);
		meteorRes = (new int[] { R.drawable.meteor });
		interval = 4000F;
		this.context = context;
		launch(viewWidth, viewHeight, 0);
	}

	private void launch(int newWidth, int newHeight, int index) {
		startTime = SystemClock.uptimeMillis();
		width = newWidth;
		height = newHeight;
		Vec2 offset = new Vec2();
		Vec2 position = new Vec2();
		// Start x lies between 0.6 and 1.05 of the width; for example, a jitter of -0.4 on a width
		// of 1080 gives 648.
		float jitter = RandomUtils.nextFloatInRange(-0.4F, 0.05F);
		position.x = (1.0F + jitter) * width;
		position.y = RandomUtils.nextFloatInRange(-20F, 10F);
		float speed = RandomUtils.nextFloatInRange(10F, 15F);
		state.rotation = 36.0F;
		// Converts degrees to radians with an approximate pi; sin is about 0.588 and cos about
		// 0.809, so a speed of 10 gives an offset of about (-5.88, 8.09).
		float radians = 36.0F / 180F * 3.1415F;
		double sin = Math.sin(radians);
		offset.x = -(float) (sin * speed);
		double cos = Math.cos(radians);
		offset.y = (float) (speed * cos);
		BitmapCache bitmapCache = BitmapCache.getInstance(context);
		float scale = ScaleUtils.designScaleOf(newWidth);
		Bitmap bitmap = bitmapCache.getBitmap(meteorRes[0], scale);
		state.setAlpha(2.25F);
		state.offset = offset;
		state.position = position;
		// Starts short at 0.3 so that the first frames grow it.
		state.setScaleY(0.3F);
		state.setBitmap(bitmap);
		fadingIn = true;
	}

	@Override
	public void updateState(ActorState actorState) {
		Vec2 position = actorState.position;
		Vec2 offset = actorState.offset;
		position.add(offset);
		float hiddenScale = 0F;
		float scaleY = actorState.scaleY;
		// Growing by 0.03 per frame takes scaleY from 0.3 to at least 0.7 in 14 frames. After that
		// it shrinks by 0.04 per frame, and once below 0.2 it snaps to 0 and stays there until
		// relaunch.
		if (fadingIn && scaleY < 0.7F) {
			float growth = 0.03F;
			scaleY += growth;
		} else {
			fadingIn = false;
			float shrink = 0.04F;
			scaleY -= shrink;
			if (scaleY < 0.2F) {
				scaleY = hiddenScale;
			}
		}
		actorState.setScaleY(scaleY);
		// Relaunch needs both the elapsed interval and an x below 0, so a slow meteor finishes
		// crossing before it restarts.
		boolean relaunch = ((float) (SystemClock.uptimeMillis() - startTime) > interval)
				&& (actorState.position.x < 0.0F);
		if (relaunch) {
			int millis = 1000;
			// The next interval is a whole number of seconds taken from nextIntInRange(5, 8).
			interval = RandomUtils.nextIntInRange(5, 8) * millis;
			launch((int) width, (int) height, 0);
		}
	}

}
