/*
 * Provides a full-screen confirm dialog with a hint text and either two buttons or one middle
 * button, set up through chained build* calls before showing. The views are inflated in the
 * constructor, so every builder can be called at once. A click on any button runs the matching
 * stored listener, if there is one, then clears both listeners and dismisses the dialog.
 */
package com.prilanor.android.app.fanxue.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;

/**
 *   Throw up the general view Dialog
 */
public class ZZDialog extends Dialog implements DialogInterface,
		View.OnClickListener {
	private LinearLayout dialogView;
	private Button btnLeft;
	private Button btnRight;
	private TextView tvHint;
	private View.OnClickListener leftClick;
	private View.OnClickListener rightClick;
	private View apart;
	private Button btnMiddle;

	/**
	 * init runs here rather than in onCreate, so the build* methods can reach the buttons before
	 * show() is called.
	 */
	public ZZDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	public ZZDialog(Context context) {
		this(context, R.style.dialog_untran);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Widens and heightens the window to fill the screen; the layout's own root then places
		// the visible panel.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);
	}

	private void init(Context context) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.zz_alterdialog_layout, null);
		dialogView = view.findViewById(R.id.ll);
		btnLeft = dialogView.findViewById(R.id.btn_confirm);
		btnRight = dialogView.findViewById(R.id.btn_cancel);
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		tvHint = dialogView.findViewById(R.id.tv_hint);
		btnMiddle = dialogView.findViewById(R.id.btn_middle);
		btnMiddle.setOnClickListener(this);
		apart = dialogView.findViewById(R.id.center);
		setContentView(view);
	}

	/**
	 * Set the number of buttons (in addition to the default 2)
	 */
	public ZZDialog buildButtonCount(int count) {
		// Only a count of 1 changes the layout: it hides the left button, the right button and the
		// separator, and shows the middle button. Any other value leaves the two-button layout as
		// it is.
		if (count == 1) {
			btnLeft.setVisibility(View.GONE);
			btnRight.setVisibility(View.GONE);
			apart.setVisibility(View.GONE);
			btnMiddle.setVisibility(View.VISIBLE);
		}
		return this;
	}

	public ZZDialog buildTextHint(int stringId) {
		tvHint.setText(stringId);
		return this;
	}

	public ZZDialog buildEffectstype(Effectstype type) {
		return this;
	}

	public ZZDialog buildTextHint(String hint) {
		tvHint.setText(hint);
		return this;
	}

	public ZZDialog buildLeftClickListener(View.OnClickListener mLefClickListener) {
		leftClick = mLefClickListener;
		return this;
	}

	public ZZDialog buildRightClickListener(View.OnClickListener mRightClickListener) {
		rightClick = mRightClickListener;
		return this;
	}

	/**
	 * The middle button gets the same text because, in one-button mode, it stands in for the left
	 * button.
	 */
	public ZZDialog buildLeftText(String positiveText) {
		btnLeft.setText(positiveText);
		btnMiddle.setText(positiveText);
		return this;
	}

	public ZZDialog buildRightText(String negativeText) {
		btnRight.setText(negativeText);
		return this;
	}

	@Override
	public void onClick(View v) {
		// The middle button is routed to the left listener, so one-button mode uses
		// buildLeftClickListener.
		switch (v.getId()) {
		case R.id.btn_confirm:
		case R.id.btn_middle:
			if (leftClick != null) {
				leftClick.onClick(v);
			}
			break;
		case R.id.btn_cancel:
			if (rightClick != null) {
				rightClick.onClick(v);
			}
			break;
		}
		// Both listeners are cleared after any click, so a reused dialog needs its listeners set
		// again before it is shown. The dialog closes even when no listener was set.
		leftClick = null;
		rightClick = null;
		dismiss();
	}

}
