/*
 * Plays a slit-style entrance on a dialog view: it turns about the Y axis from edge-on to facing
 * the viewer, while it grows from nothing to full size and fades in.
 */
package com.prilanor.android.app.fanxue.widget.dialog;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Dialog shows this effect.
 */
public class Slit extends BaseEffects {

	@Override
	protected void setupAnimation(View view) {
		// The rotation holds near 88 degrees and the scaling holds at 0.9 over consecutive
		// keyframes, so the view pauses nearly edge-on before it swings round. The fade runs half
		// as long again as the rest.
		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(view, "rotationY", 90, 88, 88, 45, 0)
						.setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "alpha", 0f, 0.4f, 0.8f, 1)
						.setDuration(mDuration * 3 / 2),
				ObjectAnimator.ofFloat(view, "scaleX", 0f, 0.5f, 0.9f, 0.9f,
						1).setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "scaleY", 0f, 0.5f, 0.9f, 0.9f,
						1).setDuration(mDuration));
		
	}
}
