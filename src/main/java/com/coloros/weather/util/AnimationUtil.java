/*
 * Drives a three-view horizontal slide and a fade from one ValueAnimator that the caller supplies.
 * Each method attaches an update listener that maps the animated value onto translationX and
 * alpha, sets the duration to 200 ms and starts the animator. The two methods mirror each other,
 * so slide-out moves the views back to the offsets slide-in started from.
 */
package com.coloros.weather.util;

import android.animation.ValueAnimator;
import android.view.View;

public class AnimationUtil {

    public static void animateSlideIn(final ValueAnimator animator,
                                      final View leftView, final View centerView,
                                      final View rightView, final int leftDistance,
                                      final int centerDistance, final int rightDistance,
                                      final View fadeView) {
        // The value is cast to Float, so the animator must be built from float values. As the
        // value goes from 0 to 1, the side views move from 0 to their distances, centerView moves
        // from centerDistance to 0, and fadeView fades out. For example, 0.5 with leftDistance 100
        // puts leftView at 50.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                leftView.setTranslationX(leftDistance * value);
                centerView.setTranslationX(centerDistance * (1 - value));
                rightView.setTranslationX(rightDistance * value);
                fadeView.setAlpha(1 - value);
            }
        });
        // The duration is set on every call, so any duration the caller set is replaced before
        // start.
        animator.setDuration(200);
        animator.start();
    }

    public static void animateSlideOut(final ValueAnimator animator,
                                       final View leftView, final View centerView,
                                       final View rightView, final int leftDistance,
                                       final int centerDistance, final int rightDistance,
                                       final View fadeView) {
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                leftView.setTranslationX(leftDistance * (1 - value));
                centerView.setTranslationX(centerDistance * value);
                rightView.setTranslationX(rightDistance * (1 - value));
                fadeView.setAlpha(value);
            }
        });
        animator.setDuration(200);
        animator.start();
    }

}
