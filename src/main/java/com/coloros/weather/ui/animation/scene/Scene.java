package com.coloros.weather.ui.animation.scene;

import android.graphics.Canvas;
import android.util.SparseArray;

import java.util.ArrayList;

/**
 * 动画场景基类
 */
public abstract class Scene {

    /**
     * Actor lists keyed by layer. Callers can swap out the whole array, and null is allowed.
     */
    protected SparseArray<ArrayList<Actor>> actorsByLayer = new SparseArray<>();

    public void setActorsByLayer(SparseArray<ArrayList<Actor>> actorsByLayer) {
        this.actorsByLayer = actorsByLayer;
    }

    /**
     * 绘制场景
     * @param canvas 画布
     * @param sceneAlpha 场景背景透明度
     * @param actorAlpha 动态元素透明度
     */
    public abstract void drawScene(Canvas canvas,int sceneAlpha, int actorAlpha);

}
