/*
 * Hosts the current weather animation scene and redraws it through a self-posted handler message
 * about every 40 ms while the view is not scrolled out of sight. Horizontal pager scrolling raises
 * pagerAlpha, and once it reaches 255 the next onDraw promotes the pending next scene to current.
 * Vertical scrolling fades the actors. resume starts the frame loop; pause, or moving the view up
 * by its full height, stops it.
 */
package com.coloros.weather.ui.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.coloros.weather.util.DebugLog;
import com.coloros.weather.ui.animation.scene.Scene;

/**
 * 动画载体View
 */
public class WeatherAnimationView extends View implements Handler.Callback {

    private Handler handler = new Handler(this);
    private boolean running = true;
    private Scene currentScene;
    private Scene nextScene;
    /**
     * Passed unchanged to Scene.drawScene; scenes treat -1 as full opacity.
     */
    private int sceneAlpha = -1;
    private int pagerAlpha = -1;
    private int actorAlpha = 255;

    public WeatherAnimationView(Context context) {
        super(context);
    }

    public WeatherAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 动态改变
     */
    public void setAlphaByPagerScrollXPos(float option){
        if (!(currentScene!=null&&currentScene.equals(nextScene))) {
            actorAlpha = 255;
            if (option == 0){
                pagerAlpha = 0;
                sceneAlpha = -1;
            }else{
                // Example: option 0.5 gives 255 - 127 = 128; option 1 gives 255, which makes the
                // next onDraw switch to nextScene.
                pagerAlpha = 255-(int) (255 * (1 - option));
            }
        }
    }

    public void setAlphaByPagerScrollYPos(float option){
        // Fades actors 1.9 times faster than the scroll: option 0.2 gives 0.62 and alpha 158, and
        // any option above about 0.53 clamps to 0.
        double opt = 1-1.9f*option;
        opt=opt>1?1:opt<0?0:opt;
        actorAlpha = (int)(255*opt);
    }

    public void setActorAlpha(int actorAlpha) {
        this.actorAlpha = actorAlpha;
    }

    /**
     * 设置当前场景
     */
    public void setCurrentScene(Scene currentScene) {
        sceneAlpha = -1;
        pagerAlpha = 0;
        // A null or identical scene keeps the current one but still resets the alpha state above.
        if (currentScene != null && !currentScene.equals(this.currentScene)) {
            this.currentScene = currentScene;
        }
    }

    public Scene getCurrentScene() {
        return currentScene;
    }

    /**
     * 页面滚动场景
     */
    public void setNextScene(Scene nextScene) {
        this.nextScene = nextScene;
    }

    public void pause() {
        running = false;
        handler.removeMessages(0);
    }

    public void resume() {
        // Visible while the upward translation is less than the height; for example, height 1000
        // with translationY -1000 stops the loop.
        running = -getTranslationY() < getHeight();
        if (!running) {
            DebugLog.debug("WeatherAnimationView", "onResume return,no refresh need!");
            return;
        }
        // Prevents a second frame loop from starting when one is already queued.
        if (!handler.hasMessages(0)) {
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        invalidate();
    }

    /**
     * 用于实时判断，当view在视野内刷新，否则暂停
     */
    @Override
    public void setTranslationY(float translationY) {
        super.setTranslationY(translationY);
        boolean isRunning = -translationY < getHeight();
        // Only a change of visibility triggers resume or pause, so scrolling within the visible
        // range does not repost frames.
        if (isRunning != running) {
            if (isRunning) {
                resume();
            } else {
                pause();
            }
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        boolean handled = true;
        switch (message.what) {
            case 0:
                if (running) {
                    long start = System.currentTimeMillis();
                    invalidate();
                    long end = System.currentTimeMillis();
                    // Subtracts the time spent invalidating so frames stay near 40 ms apart; the
                    // loop ends once running is false.
                    handler.sendEmptyMessageDelayed(0, 40 - (end - start));
                }
                break;
            default:
                DebugLog.warn("WeatherAnimationView", "handleMessage Unhandled message");
                handled = false;
        }
        return handled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
       drawCurrentScene(canvas);
    }

    /**
     * 控制当前场景变化，在调用{@link #setNextScene(Scene)}之后，切换为下一个场景
     */
    private void drawCurrentScene(Canvas canvas) {
        if (currentScene != null) {
            canvas.save();
            currentScene.drawScene(canvas,sceneAlpha,actorAlpha);
            canvas.restore();
        }
        if (pagerAlpha==255) {
            setCurrentScene(nextScene);
        }
    }

}
