/*
 * A SurfaceView that paints up to two weather scenes per frame, the current scene first and the
 * next scene over it, each with its own scene alpha plus one shared overall alpha. Pager scroll
 * positions set these alphas, and once the next scene reaches alpha 255 it is promoted to current.
 * drawFrame paints only when forced or while the render thread's running flag is set. The surface
 * callbacks drive that thread: the first creation starts it, later creations and size changes
 * paint one forced frame, and destruction cancels it. A delayed RedrawTask on the view's message
 * queue is removed and reposted around these events.
 */
package com.coloros.weather.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.coloros.weather.animation.scene.Scene;

public class WeatherAnimationView extends SurfaceView implements SurfaceHolder.Callback {
    private Scene currentScene;
    /**
     * -1 is passed unchanged to Scene.draw; setCurrentScene and setAlphaByPagerScrollXPos(0) reset
     * the current scene alpha to it.
     */
    private int currentSceneAlpha = -1;
    private Scene nextScene;
    private int nextSceneAlpha = -1;
    private int alpha = 255;

    private SurfaceHolder surfaceHolder;
    RenderThread renderThread;
    private Runnable drawTask;

    private boolean firstSurface = true;
    /**
     * surfaceCreated sets this so that the surfaceChanged callback arriving right after a creation
     * does nothing.
     */
    private boolean skipNextChange = true;

    public WeatherAnimationView(Context context) {
        super(context);
        drawTask = new RedrawTask(this);
        initHolder();
    }

    public WeatherAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        drawTask = new RedrawTask(this);
        initHolder();
    }

    public void setAlphaByPagerScrollXPos(float alpha) {
        // When the current and next scenes are equal, the alphas are left unchanged.
        if ((this.currentScene != null && this.currentScene.equals(this.nextScene))) {
            return;
        }
        this.alpha = 255;
        if (alpha == 0f) {
            nextSceneAlpha = 0;
            currentSceneAlpha = -1;
        } else {
            // The complement is truncated before being flipped: for 0.25, (int)(0.75 * 255) = 191
            // and 255 - 191 = 64; for 1.0 the result is 255, which makes drawFrame promote the
            // next scene.
            nextSceneAlpha = (int) ((1 - alpha) * 255);
            nextSceneAlpha = 255 - nextSceneAlpha;
        }
    }

    public void setAlphaByPagerScrollYPos(float alpha) {
        // The ratio is clamped to [0, 1]: 0.2 gives 0.62, so alpha is 158; from about 0.53 upward
        // the ratio is 0 and alpha is 0; any negative input gives 255.
        double ratio = 1 - 1.9f * alpha;
        if (ratio > 1) {
            ratio = 1;
        } else if (ratio < 0) {
            ratio = 0;
        }
        this.alpha = (int) (255 * ratio);
    }

    public void setActorAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setCurrentScene(Scene currentScene) {
        // The alphas are reset even when the scene passed in is null or already current, so the
        // next frame shows only the current scene.
        this.currentSceneAlpha = -1;
        nextSceneAlpha = 0;
        if (this.getBackground() != null) {
            // A set background is cleared by a task posted 500 ms later.
            postDelayed(new ClearBackgroundTask(this), 500);
        }
        if (currentScene == null || currentScene.equals(this.currentScene)) {
            return;
        }
        this.currentScene = currentScene;
    }

    public Scene getCurrentScene() {
        return currentScene;
    }

    public void setNextScene(Scene nextScene) {
        this.nextScene = nextScene;
    }

    public void stopRenderThread() {
        // The thread object is kept, but with its flag cleared, unforced drawFrame calls paint
        // nothing.
        removeCallbacks(drawTask);
        if (renderThread != null) {
            renderThread.running.set(false);
        }
    }

    public void refresh(){
        scheduleDraw();
    }


    private void initHolder() {
        surfaceHolder = this.getHolder();
        surfaceHolder.setFormat(android.graphics.PixelFormat.RGBA_8888);
        surfaceHolder.addCallback(this);
    }

    public void drawFrame(boolean force) {
        // Painting needs a valid surface; lockCanvas can still return null, and nothing is drawn
        // or posted in that case.
        if (surfaceHolder == null || !surfaceHolder.getSurface().isValid()) {
            return;
        }
        Canvas canvas = null;
        if (force || (renderThread != null && renderThread.running.get())) {
            try {
                canvas = surfaceHolder.lockCanvas();
                if (canvas != null) {
                    if (currentScene != null) {
                        canvas.save();
                        currentScene.draw(canvas, currentSceneAlpha, alpha);
                        canvas.restore();
                    }
                    // At alpha 0 the next scene is skipped, which is the state right after
                    // setCurrentScene.
                    if (nextScene != null && nextSceneAlpha != 0) {
                        canvas.save();
                        nextScene.draw(canvas, nextSceneAlpha, alpha);
                        canvas.restore();
                    }
                    if (nextSceneAlpha == 255) {
                        // setCurrentScene sets nextSceneAlpha back to 0, so the promoted scene is
                        // not drawn a second time as the next scene.
                        setCurrentScene(nextScene);
                    }
                }
            } finally {
                // The canvas is posted only while the surface is still valid.
                if (canvas != null && surfaceHolder.getSurface().isValid()) {
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (skipNextChange) {
            skipNextChange = false;
        } else {
            // This branch dereferences renderThread, so it relies on surfaceCreated having made
            // one.
            removeCallbacks(drawTask);
            renderThread.cancel();
            renderThread.running.set(false);
            renderThread.interrupt();
            drawFrame(true);
            postDelayed(drawTask, 1000);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        skipNextChange = true;
        if (firstSurface) {
            removeCallbacks(drawTask);
            firstSurface = false;

            // A thread is created only if none exists or the earlier one has ended.
            if (renderThread == null || !renderThread.isAlive()) {
                renderThread = new RenderThread("WeatherAnimationRenderThread");
                renderThread.setView(this);
                renderThread.start();
            }
            renderThread.running.set(true);
        } else {
            // Later creations paint one forced frame and neither start the render thread nor set
            // its running flag.
            drawFrame(true);
        }
    }

    private void scheduleDraw() {
        removeCallbacks(drawTask);
        postDelayed(drawTask, 500);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        removeCallbacks(drawTask);
        // This dereferences renderThread and so relies on an earlier surfaceCreated.
        renderThread.cancel();
        renderThread.running.set(false);
        renderThread.interrupt();

    }
}
