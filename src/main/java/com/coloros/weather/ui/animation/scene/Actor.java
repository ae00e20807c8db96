/*
 * Base class for one animated sprite. On each draw it asks the subclass to update a mutable
 * ActorState, then paints the state's bitmap with its alpha, rotation, scale and position. A
 * subclass can bypass this path by overriding tryDrawCustom to return true. Scenes call draw once
 * per frame with an outer alpha that multiplies the state's own.
 */
package com.coloros.weather.ui.animation.scene;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.coloros.weather.ui.animation.math.Vec2;

/**
 * 动态元素类
 */

public abstract class Actor {

    public float width;
    public float height;

    public int zIndex;

    protected Paint paint;

    protected Context context;

    /**
     * Reused every frame; updateState changes it in place rather than replacing it.
     */
    protected ActorState state = new ActorState();

    /**
     * Reused on each draw so no Matrix is allocated per frame.
     */
    private Matrix transformMatrix = new Matrix();

    public Actor(Context context) {
        this.context = context;
        paint = new Paint();
        paint.setAlpha(255);
        paint.setAntiAlias(true);
    }

    public ActorState getState() {
        return state;
    }

    protected boolean tryDrawCustom(Canvas canvas, int alpha) {
        return false;
    }


    public void draw(Canvas canvas, int alpha) {
        if (tryDrawCustom(canvas, alpha)) {
            return;
        }

        canvas.save();

        // updateState runs before the visibility check, so subclasses advance every frame even
        // while the actor is hidden.
        updateState(state);

        if (state.bitmap == null || state.bitmap.isRecycled() || state.alpha == 0) {
            canvas.restore();
            return;
        }

        if(alpha!=-1){
            // An outer alpha of -1 means no fade. Example: state.alpha 1 with alpha 255 gives
            // paint alpha 100, and with alpha 128 gives 50.
            paint.setAlpha((int) (100*state.alpha*alpha/255));
        }else{
            paint.setAlpha((int) (100*state.alpha));
        }

        // baseRotation turns the whole canvas around the centre of the actor's width and height,
        // separately from the per-bitmap rotation below.
        canvas.rotate(state.baseRotation, width / 2, height / 2);

        // The matrix path is skipped only when there is no rotation and both scaleX and scaleY
        // are 1.
        if (state.rotation == 0 && state.scaleX == 1 && state.scaleY == 1) {
            canvas.drawBitmap(state.bitmap, state.position.x, state.position.y, paint);
        } else {
            transformMatrix.reset();
            transformMatrix.setTranslate(state.position.x, state.position.y);
            // A scaleY other than 1 scales about the bitmap's bottom centre; otherwise scaleX is
            // applied to both axes about the bitmap centre.
            if (state.scaleY!=1) {
                transformMatrix.postScale(state.scaleX, state.scaleY, state.position.x + state.bitmap.getWidth() / 2, state.position.y + state
                        .bitmap.getHeight());
            }else {
                transformMatrix.postScale(state.scaleX, state.scaleX, state.position.x + state.bitmap
                        .getWidth() / 2, state.position.y + state.bitmap.getHeight() / 2);
            }
            // Without a pivot, the bitmap rotates about its own centre at its current position.
            if (state.pivot == null) {
                transformMatrix.postRotate(state.rotation, state.position.x + state.bitmap.getWidth() / 2, state.position.y + state.bitmap.getHeight
                        () / 2);
            } else {
                transformMatrix.postRotate(state.rotation, state.pivot.x, state.pivot.y);
            }
            canvas.drawBitmap(state.bitmap, transformMatrix, paint);
        }

        canvas.restore();
    }


    public abstract void updateState(ActorState state);


    public class ActorState {

        public Vec2 position = new Vec2(0, 0);
        public Vec2 offset = new Vec2(0, 0);
        public float rotation;
        public float baseRotation;
        public float alpha;
        public float scaleX = 1;
        public float scaleY = 1;
        public Bitmap bitmap;
        private Vec2 pivot;

        public ActorState() {
        }

        public void setPosition(float x, float y) {
            this.position.x = x;
            this.position.y = y;
        }

        /**
         * The pivot is copied, so later changes to the caller's vector do not move it; a null
         * pivot keeps any earlier one.
         */
        public void setRotation(float rotation, Vec2 pivot) {
            this.rotation = rotation;
            if (pivot != null) {
                this.pivot = new Vec2(pivot.x, pivot.y);
            }
        }

        public void setAlpha(float alpha) {
            this.alpha = alpha;
        }

        public void setScaleX(float scaleX) {
            this.scaleX = scaleX;
        }

        public void setScaleY(float scaleY) {
            this.scaleY = scaleY;
        }

        public void setBitmap(Bitmap bitmap) {
            // Null or recycled bitmaps are ignored, and the previous bitmap stays in place.
            if (bitmap != null && !bitmap.isRecycled()) {
                this.bitmap = bitmap;
            }
        }
    }

}
