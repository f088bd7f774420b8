/*
 * Plays a sideways shake on a dialog view by moving it left and right along the X axis, ending
 * where it started.
 */
package com.prilanor.android.app.fanxue.widget.dialog;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Dialog shows this effect.
 */
public class Shake extends BaseEffects
{

    @Override
    protected void setupAnimation(View view)
    {
        // ofFloat treats every argument as an X offset in pixels, so the view passes through the
        // ±25 swings and the values near zero in list order, ending at 0.
        getAnimatorSet().playTogether(ObjectAnimator.ofFloat(view, "translationX", 0, 0.1f, -25, 0.26f, 25, 0.42f, -25, 0.58f, 25, 0.74f, -25, 0.9f, 1, 0)
                .setDuration(mDuration));
    }

}
