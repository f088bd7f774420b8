/*
 * Plays a spinning entrance on a dialog view: it turns three full turns back to upright, grows
 * from a tenth of its size to full size and fades in.
 */
package com.prilanor.android.app.fanxue.widget.dialog;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class NewsPaper extends BaseEffects {

	@Override
	protected void setupAnimation(View view) {
		// All four animators start together, but the fade is set to half as long again as the spin
		// and scaling, so the view finishes turning before it is fully opaque.
		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(view, "rotation", 1080f, 720f, 360f, 0f)
						.setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(mDuration * 3 / 2),
				ObjectAnimator.ofFloat(view, "scaleX", 0.1f, 0.5f, 1f).setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "scaleY", 0.1f, 0.5f, 1f).setDuration(mDuration));
	}
}
