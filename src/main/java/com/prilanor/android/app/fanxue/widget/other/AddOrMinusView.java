/*
 * A counter widget with minus and plus buttons, an optional title and a count label. Every change
 * of step size is first offered to the listener with the old and new totals and the caller's tag
 * object. The count changes only if the listener agrees. setDefaultCount sets the value directly,
 * without asking.
 */
package com.prilanor.android.app.fanxue.widget.other;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.interfaces.OnPerpareCountAddOrMinusListener;

/**
 * Reusable widget, plus or minus number 
 */
public class AddOrMinusView extends FrameLayout implements View.OnClickListener {
	/**
	 * Amount added or taken away per tap; defaults to 1 and is not range-checked.
	 */
	private int stepCount = 1;
	/**
	 * Opaque caller object handed back unchanged to the listener on every add or minus request.
	 */
	private Object data;

	public AddOrMinusView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public AddOrMinusView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AddOrMinusView(Context context) {
		this(context, null);
	}

	private TextView tvTitle;
	private TextView tvCountShower;
	private OnPerpareCountAddOrMinusListener mAddOrMinusListener;
	private int totalCount;

	private void init(Context context) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.layout_view_add_or_minus, this);
		tvTitle = view.findViewById(R.id.tv_title);
		tvCountShower = view.findViewById(R.id.tv_count);
		view.findViewById(R.id.iv_minus).setOnClickListener(this);
		view.findViewById(R.id.iv_add).setOnClickListener(this);
		// Starts at zero and shows "0" once the views are bound.
		setDefaultCount(0);
	}

	public void setDefaultCount(int defaultcount) {
		setDefultCount(defaultcount);
	}

	public void setTagData(Object obj) {
		this.data = obj;
	}

	public Object getTagData() {
		return this.data;
	}

	/**
	 * A null or empty title leaves the current text and visibility unchanged.
	 */
	public void setTitle(String title) {
		if (!TextUtils.isEmpty(title)) {
			tvTitle.setText(title);
			tvTitle.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Set the unit of the plus or minus
	 * 
	 * @param stepCount
	 */
	public void setStepCount(int stepCount) {
		this.stepCount = stepCount;
	}

	public void setOnPerpareCountAddOrMinusListener(
			OnPerpareCountAddOrMinusListener mAddOrMinusListener) {
		this.mAddOrMinusListener = mAddOrMinusListener;
	}

	public int getCount() {
		return totalCount;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_minus:
			minus();
			break;
		case R.id.iv_add:
			add(true);
			break;
		}
	}

	/**
	 * Without a listener, taps do nothing. Example: with total 2 and step 1 the listener gets
	 * prepareAdd(data, 2, 3, true), and only a true reply moves the count to 3. onClick always
	 * passes true.
	 */
	private void add(boolean showNotEnoughMsg) {
		if (mAddOrMinusListener != null
				&& mAddOrMinusListener.prepareAdd(data, totalCount, totalCount
						+ stepCount, showNotEnoughMsg)) {
			totalCount += stepCount;
			tvCountShower.setText("" + totalCount);
		}
	}

	/**
	 * No lower bound is applied here; whether the count can go below zero depends only on
	 * prepareMinus.
	 */
	private void minus() {
		if (mAddOrMinusListener != null
				&& mAddOrMinusListener.prepareMinus(data, totalCount,
						totalCount - stepCount)) {
			totalCount -= stepCount;
			tvCountShower.setText("" + totalCount);
		}
	}

	/**
	 * Sets the total and the label without consulting the listener.
	 */
	private void setDefultCount(int count) {
		totalCount = count;
		tvCountShower.setText("" + count);
	}
}
