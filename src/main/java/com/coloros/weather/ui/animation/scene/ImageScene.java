/*
 * Holds one background bitmap that GroupScene paints through drawImage; its own drawScene draws
 * nothing.
 */
package com.coloros.weather.ui.animation.scene;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.coloros.weather.ui.animation.math.ScaleUtils;

/**
 * 背景单图场景
 */
public class ImageScene extends Scene {

    private Paint paint = null;

    private Bitmap bitmap;
    private int offsetX;

    public ImageScene() {
        paint = new Paint();
    }

    public void loadImage(Context context, int resId, int designWidth, int height) {
        // The design width is stored as the right edge the image is aligned to.
        this.offsetX = designWidth;
        bitmap = BitmapCache.getInstance(context).getBitmap(resId, ScaleUtils.designScaleOf(designWidth));
    }

    @Override
    public void drawScene(Canvas canvas,int sceneAlpha, int actorAlpha) {

    }

    /**
     * 半透明度绘制
     */
    public void drawImage(Canvas canvas, int alpha) {

        if (bitmap == null) {
            return;
        }
        if(alpha!=-1){
            paint.setAlpha(alpha);
        }else{
            paint.setAlpha(255);
        }
        // Right-aligns the image: design width 1080 and bitmap width 1200 give x = -120, cropping
        // the left 120 pixels.
        canvas.drawBitmap(bitmap, offsetX - bitmap.getWidth(), 0, paint);
    }

}
