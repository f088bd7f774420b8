/*
 * Base for dialog entrance animations: each subclass adds its animators to the shared AnimatorSet
 * in setupAnimation, and callers run them through getAnimatorSet.
 */
package com.prilanor.android.app.fanxue.widget.dialog;

import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;

/**
 * 对话框出现动画的基类：子类在 setupAnimation 里把动画放进 getAnimatorSet()
 */
public abstract class BaseEffects {

    /**
     * Duration in milliseconds, 600 by default; subclasses can change it.
     */
    protected long mDuration = 600;

    private final AnimatorSet mAnimatorSet = new AnimatorSet();

    protected abstract void setupAnimation(View view);

    public AnimatorSet getAnimatorSet() {
        return mAnimatorSet;
    }
}
