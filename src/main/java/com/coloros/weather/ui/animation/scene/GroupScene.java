/*
 * Draws, in order, a background image, its own actors layer by layer, then a foreground
 * LayeredScene, so each later part paints over the earlier ones.
 */
package com.coloros.weather.ui.animation.scene;

import android.graphics.Canvas;

import java.util.ArrayList;

/**
 * 背景和图层混合场景
 */
public class GroupScene extends Scene {

    private ImageScene background;
    private LayeredScene overlay;
    private int lastAlpha = -1;

    public void setBackground(ImageScene background){
        this.background = background;
    }

    public void setOverlay(LayeredScene overlay){
        this.overlay = overlay;
    }

    @Override
    public void drawScene(Canvas canvas,int sceneAlpha, int actorAlpha) {

        //背景
        if(background!=null){
            background.drawImage(canvas,sceneAlpha);
        }
        //动态元素透明度
        if(sceneAlpha==-1||sceneAlpha==255){
            lastAlpha = actorAlpha;
        }else if(actorAlpha==255){
            lastAlpha = sceneAlpha;
        }else{
            lastAlpha = (sceneAlpha<actorAlpha?sceneAlpha:actorAlpha);
        }

        if (actorsByLayer != null && actorsByLayer.size() > 0) {
            int size = actorsByLayer.size();
            // SparseArray keeps its keys sorted, so lower layer keys are drawn first and end up
            // underneath.
            for (int i = 0; i < size; i++) {
                ArrayList<Actor> value = actorsByLayer.valueAt(i);
                if (value != null && value.size() > 0) {
                    for (Actor actor : value) {
                        actor.draw(canvas,lastAlpha);
                    }
                }
            }
        }

        //前景图层
        if(overlay!=null){
            overlay.drawLayers(canvas,sceneAlpha);
        }
    }
}
