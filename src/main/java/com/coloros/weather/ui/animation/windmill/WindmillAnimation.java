/*
 * Scene actor that draws two spinning windmills from one bitmap. Each tryDrawCustom call advances
 * a shared angle by 4 degrees, then draws a large windmill and a half-size, fainter one with a
 * 60-degree phase offset. Both draws reuse the same Matrix and Camera, so each resets the matrix
 * and wraps its camera rotations in save and restore. Positions are design values for a 1080-pixel
 * width, converted with ScaleUtils against the screen size on every frame.
 */
package com.coloros.weather.ui.animation.windmill;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.coloros.weather.R;
import com.coloros.weather.ui.animation.math.PathSampler;
import com.coloros.weather.ui.animation.math.ScaleUtils;
import com.coloros.weather.ui.animation.math.Vec2;
import com.coloros.weather.ui.animation.scene.Actor;
import com.coloros.weather.ui.animation.scene.BitmapCache;

/**
 * 风车动画
 */
public class WindmillAnimation extends Actor {
    private Paint windmillPaint;
    private Bitmap bitmap;
    private Matrix matrix;
    private Camera camera;
    private int angle;//风车图片的旋转角度

    public WindmillAnimation(Context context, int designWidth, int designHeight) {
        super(context);
        // designScaleOf gives round(1080/designWidth), for example 2 for a 540 design width, and
        // the result is passed with the drawable id to BitmapCache.getBitmap.
        int designScale = ScaleUtils.designScaleOf(designWidth);
        BitmapCache bitmapCache = BitmapCache.getInstance(context);
        bitmap = bitmapCache.getBitmap(R.drawable.windmill, designScale);
        camera = new Camera();
        matrix = new Matrix();
        windmillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        windmillPaint.setStyle(Paint.Style.FILL);
    }


    /**
     * Left empty: the windmills ignore actor state and are driven only by draw calls.
     */
    @Override
    public void updateState(ActorState state) {

    }

    @Override
    protected boolean tryDrawCustom(Canvas canvas, int parentAlpha) {
        // Rotation speed follows the draw rate: 90 calls make one turn, and the modulo keeps angle
        // in 0..359.
        angle = (angle + 4) % 360;
        drawLargeWindmill(canvas, parentAlpha);
        drawSmallWindmill(canvas, parentAlpha);
        return true;
    }

    private void drawLargeWindmill(Canvas canvas, int parentAlpha) {
        // 基准尺寸，风车位置按其宽度从 1080 设计宽度换算
        Vec2 screenSize = PathSampler.getScreenSize(context);
        // On a 720-pixel-wide screen these become 298 and 186, with offsets -58 and -46 and post
        // offsets 58 and 46.
        int windmillPositionX = ScaleUtils.scaleToWidth(screenSize, 448);
        int windmillPositionY = ScaleUtils.scaleToWidth(screenSize, 280);
        int windmillPositionOffsetX = ScaleUtils.scaleToWidth(screenSize, -87);
        int windmillPositionOffsetY = ScaleUtils.scaleToWidth(screenSize, -70);
        int windmillPositionPostOffsetX = ScaleUtils.scaleToWidth(screenSize, 87);
        int windmillPositionPostOffsetY = ScaleUtils.scaleToWidth(screenSize, 70);
        canvas.save();
        canvas.translate(windmillPositionX, windmillPositionY);
        matrix.reset();
        camera.save();
        camera.rotateX(-5);
        camera.rotateY(40);
        // Tilting about X and Y gives a perspective view, and 360-angle turns the blades about Z
        // as angle grows. camera.restore keeps the rotations from piling up across frames.
        camera.rotateZ(360 - angle);
        camera.getMatrix(matrix);
        camera.restore();
        // Pre-translating by minus the pivot and post-translating back makes the blades turn
        // around the bitmap's design point (87,70) instead of its top-left corner.
        matrix.preTranslate(windmillPositionOffsetX, windmillPositionOffsetY);
        matrix.postTranslate(windmillPositionPostOffsetX, windmillPositionPostOffsetY);
        windmillPaint.setAlpha(parentAlpha);
        canvas.drawBitmap(bitmap, matrix, windmillPaint);
        canvas.restore();
    }

    private void drawSmallWindmill(Canvas canvas, int parentAlpha) {
        // 基准尺寸，风车位置按其宽度从 1080 设计宽度换算
        Vec2 screenSize = PathSampler.getScreenSize(context);
        int windmillPositionX = ScaleUtils.scaleToWidth(screenSize, 280);
        int windmillPositionY = ScaleUtils.scaleToWidth(screenSize, 435);
        int windmillPositionOffsetX = ScaleUtils.scaleToWidth(screenSize, -87);
        int windmillPositionOffsetY = ScaleUtils.scaleToWidth(screenSize, -70);
        int windmillPositionPostOffsetX = ScaleUtils.scaleToWidth(screenSize, 87);
        int windmillPositionPostOffsetY = ScaleUtils.scaleToWidth(screenSize, 70);
        canvas.save();
        canvas.translate(windmillPositionX, windmillPositionY);
        matrix.reset();
        camera.save();
        camera.rotateX(-5);
        camera.rotateY(40);
        // The extra 60 degrees keeps the two windmills' blades out of step.
        camera.rotateZ(360 - angle + 60);
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(windmillPositionOffsetX, windmillPositionOffsetY);
        matrix.postTranslate(windmillPositionPostOffsetX, windmillPositionPostOffsetY);
        // Scaling after the translations halves the whole result about the translated canvas
        // origin, so the pivot moves to half its design offset as well as the bitmap shrinking.
        matrix.postScale(0.5f, 0.5f);
        // The small windmill gets 32% of the parent alpha, for example 81 when parentAlpha is 255.
        windmillPaint.setAlpha((int) (parentAlpha * 0.32f));
        canvas.drawBitmap(bitmap, matrix, windmillPaint);
        canvas.restore();
    }

}
