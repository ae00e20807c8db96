/*
 * Sets up a cloud sprite that drifts left at a constant speed. The constructor picks one of two
 * cloud drawables and loads it through the shared bitmap cache, at a scale derived from the view
 * width. It then places the cloud at the origin with a fixed horizontal offset. Each updateState
 * call adds that offset to the position, so the cloud moves 5 units left per call with no
 * wrap-around.
 */
package com.coloros.weather.ui.animation.effect;

import android.content.Context;

import com.coloros.weather.R;
import com.coloros.weather.ui.animation.math.ScaleUtils;
import com.coloros.weather.ui.animation.math.Vec2;
import com.coloros.weather.ui.animation.scene.Actor;
import com.coloros.weather.ui.animation.scene.BitmapCache;

public class CloudEffect extends Actor {

	private int cloudRes = R.drawable.actor_cloud;
	private int cloud3Res = R.drawable.cloud3;
	private float driftSpeed = 5f;
	private long elapsedTime = 0;
	private int viewWidth;
	private int viewHeight;
	private boolean isSmall;
	private boolean isCloud3;

	public CloudEffect(Context context, int viewWidth, int viewHeight, boolean useCloud3, boolean small) {
		super(context);
		isCloud3 = useCloud3;
		isSmall = small;
		setup(viewWidth, viewHeight);
	}

	@Override
	public void updateState(ActorState actorState) {
		// The position is copied and advanced, and the result is written back with set.
		Vec2 next = new Vec2(actorState.position.x, actorState.position.y);
		next.add(actorState.offset);
		actorState.position.set(next);
	}

	private void setup(int newWidth, int newHeight) {
		viewWidth = newWidth;
		viewHeight = newHeight;
		Vec2 offset = new Vec2();
		Vec2 position = new Vec2();
		// The speed is negated so the drift is leftward; with driftSpeed 5 the offset is (-5, 0).
		offset.x = -driftSpeed;
		offset.y = 0F;
		state.offset = offset;
		if (isCloud3) {
			BitmapCache bitmapCache = BitmapCache.getInstance(context);
			float scale = ScaleUtils.designScaleOf(viewWidth);
			state.setBitmap(bitmapCache.getBitmap(cloud3Res, scale));
		} else {
			BitmapCache bitmapCache = BitmapCache.getInstance(context);
			float scale = ScaleUtils.designScaleOf(viewWidth);
			state.setBitmap(bitmapCache.getBitmap(cloudRes, scale));
		}
		position.x = 0f;
		position.y = 0f;
		state.position = new Vec2(position.x, position.y);
		// Small clouds get half the alpha of regular ones: 1.275 against 2.55.
		if (isSmall) {
			state.setAlpha(1.275f);
		} else {
			state.setAlpha(2.55f);
		}
	}

}
