/*
 * Plays a drop-in effect on a dialog view: the view shrinks from twice its size to normal while it
 * fades in.
 */
package com.prilanor.android.app.fanxue.widget.dialog;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Dialog shows this effect.
 */
public class Fall extends BaseEffects {

	@Override
	protected void setupAnimation(View view) {
		// The fade lasts half as long again as the scaling, so the view is still turning opaque
		// after it has reached its final size.
		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(view, "scaleX", 2f, 1.5f, 1f).setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "scaleY", 2f, 1.5f, 1f).setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
						.setDuration(mDuration * 3 / 2));
	}
}
