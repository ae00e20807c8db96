/*
 * Declares a controller driven by per-tab progress values, with a current item, reset, a menu
 * update mode and an animation helper for mode transitions.
 */
package com.calvofen.support.widget;

import android.animation.Animator;

public interface ProgressController extends ActionModeSupport {

    void setProgress(int tapId, float probability);

    void setCurrentItem(int tapId);

    interface AnimationHelper {
        boolean isAnimating();

        Animator createAnimator(int startMenuMode, int targetMenuMode);
    }

    void reset();

    void setMenuUpdateMode(int mode);
}
