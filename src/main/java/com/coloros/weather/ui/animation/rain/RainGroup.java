/*
 * Keeps two identical cloud effects side by side as an endless strip: the second starts one scaled
 * bitmap width to the right, and each update sends any cloud that has slid fully past the left
 * edge back to that offset. The group never moves the clouds itself; it only wraps them.
 */
package com.coloros.weather.ui.animation.rain;

import android.content.Context;

import com.coloros.weather.ui.animation.effect.CloudEffect;
import com.coloros.weather.ui.animation.scene.Actor;
import com.coloros.weather.ui.animation.scene.Actor.ActorState;

import java.util.ArrayList;

public class RainGroup extends Actor {

    private ArrayList<Actor> children;

    public RainGroup(Context context, int width, int height, boolean top, boolean useLargeCloud) {
        super(context);
        this.children = new ArrayList<Actor>();
        this.children.add(new CloudEffect(context, width, height, top, useLargeCloud));
        this.children.add(new CloudEffect(context, width, height, top, useLargeCloud));

        // move the second cloud to the end of the first one
        ActorState second = this.children.get(1).getState();
        // Scaled width is bitmap width times scaleX, e.g. 500 × 1.2 = 600.
        second.position.x = second.bitmap.getWidth() * second.scaleX; // put second to end
    }

    @Override
    public void updateState(ActorState actorState) {
        for (Actor child : this.children) {
            ActorState childState = child.getState();
            // With a 600 px scaled width, a cloud at x = -601 jumps to x = 600.
            if (childState.position.x < -childState.bitmap.getWidth() * childState.scaleX) {
                // jump the cloud to the end
                childState.position.x = childState.bitmap.getWidth() * childState.scaleX;
            }
        }
    }

    /**
     * Returns the live list, so callers see and can alter the group's clouds.
     */
    public ArrayList<Actor> getChildren() {
        return children;
    }
}
