/*
 * Foreground layer stack used as a GroupScene overlay. drawLayers paints a back actor, a fixed
 * cover image, a bottom-aligned image, a top actor and any child actors in that order, each over
 * the ones before it. loadBitmaps must run first to supply the two images and the height used for
 * bottom alignment. Its drawScene draws nothing.
 */
package com.coloros.weather.ui.animation.scene;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.coloros.weather.R;
import com.coloros.weather.ui.animation.math.ScaleUtils;

import java.util.ArrayList;

/**
 * 背景动图场景（支持背景图和图层）
 */
public class LayeredScene extends Scene {

    private Paint paint = null;
    private Paint clearPaint = null;
    private ArrayList<Actor> children;
    private Actor topActor;
    private Actor backActor;
    private int height;
    private Bitmap bottomBitmap;
    private Bitmap coverBitmap;

    public LayeredScene() {
        children = new ArrayList<>();

        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        clearPaint.setFilterBitmap(false);

        paint = new Paint();
    }

    public void loadBitmaps(Context context, int bottomResId, int designWidth, int height) {
        this.height = height;
        bottomBitmap = BitmapCache.getInstance(context).getBitmap(bottomResId, ScaleUtils.designScaleOf(designWidth));
        // The cover is the same drawable whatever bottom resource is given.
        coverBitmap = BitmapCache.getInstance(context).getBitmap(R.drawable.bg_cover2, ScaleUtils.designScaleOf(designWidth));
    }

    public void setTopActor(Actor topActor) {
        this.topActor = topActor;
    }

    public void setBackActor(Actor backActor) {
        this.backActor = backActor;
    }

    @Override
    public void drawScene(Canvas canvas,int sceneAlpha, int actorAlpha) {

    }

    /**
     * 绘制图层
     */
    public void drawLayers(Canvas canvas, int alpha) {

        //后景元素
        if (backActor != null) {
            backActor.draw(canvas,alpha);
        }
        //覆盖图
        if (coverBitmap != null) {
            canvas.drawBitmap(coverBitmap, 0, 0, paint);
        }
        //底图，贴底绘制
        if (bottomBitmap != null) {
            // -1 is treated as fully opaque, matching the actors' convention.
            if(alpha!=-1){
                paint.setAlpha(alpha);
            }else{
                paint.setAlpha(255);
            }
            // Aligns the image's bottom with the stored height: height 2000 and a 600-pixel bitmap
            // draw at y = 1400.
            canvas.drawBitmap(bottomBitmap, 0, height - bottomBitmap.getHeight(), paint);
        }
        //前景元素
        if (topActor != null) {
            // The top actor is drawn after the bottom image, so it appears in front of it.
            topActor.draw(canvas, alpha);
        }
        //其余元素
        if (children != null && children.size() > 0) {
            for (Actor child : children) {
                child.draw(canvas, alpha);
            }
        }
    }
}
