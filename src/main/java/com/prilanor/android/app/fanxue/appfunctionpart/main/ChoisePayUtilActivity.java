/*
 * Screen for choosing between two payment options, marked with a shared check icon. Tapping either
 * option puts the check on it, clears the other and records the matching type constant. The pay
 * button calls goPay, which shows a prompt while no type has been chosen. The left title button
 * closes the screen.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.main;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.base.BaseActivity;
import com.prilanor.android.app.fanxue.widget.pull.PullToRefreshScrollView;

public class ChoisePayUtilActivity extends BaseActivity implements View.OnClickListener {
	private static final int PAY_TYPE_WX = 1;
	private static final int PAY_TYPE_ZFB = 2;
	private PullToRefreshScrollView mPullToRefreshScrollView;
	private Drawable mDrawableSelected = null;
	private TextView tvWXPay, tvZFBPay;
	/**
	 * Holds 0 until an option is tapped; the type constants start at 1, so 0 always means no
	 * choice.
	 */
	private int selectedPayType;

	@Override
	public int getLayoutId() {
		return R.layout.activity_choise_payutil;
	}

	@Override
	public void initIntentData(Intent intent) {

	}

	@Override
	public void initViewsWhenOnCreate() {
		findViewById(R.id.ibtn_left).setOnClickListener(this);

		((TextView) findViewById(R.id.tv_center)).setText(R.string.choise_pay_util);
		mPullToRefreshScrollView = findViewById(R.id.PullToRefreshScrollView);
		mPullToRefreshScrollView.setLoadMoreEnable(false);
		mPullToRefreshScrollView.setRefreshEnable(false);

		tvWXPay = findViewById(R.id.tv_pay_by_weichat);
		tvWXPay.setOnClickListener(this);
		tvZFBPay = findViewById(R.id.tv_pay_by_zfb);
		tvZFBPay.setOnClickListener(this);

		findViewById(R.id.tv_pay).setOnClickListener(this);

		mDrawableSelected = mResources.getDrawable(R.drawable.icon_checked);
		// Sized once so setCompoundDrawables can draw it, because that call uses the drawable's
		// own bounds.
		mDrawableSelected.setBounds(0, 0, mDrawableSelected.getMinimumWidth(), mDrawableSelected.getMinimumHeight());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_pay:
			goPay();
			break;
		case R.id.tv_pay_by_weichat:
			// The same drawable instance is moved between the two views, and the other view is
			// cleared so only one option looks chosen.
			tvWXPay.setCompoundDrawables(null, null, mDrawableSelected, null);
			tvZFBPay.setCompoundDrawables(null, null, null, null);
			selectedPayType = PAY_TYPE_WX;
			break;
		case R.id.tv_pay_by_zfb:
			tvWXPay.setCompoundDrawables(null, null, null, null);
			// Tapping the same option again keeps the same type and icon.
			tvZFBPay.setCompoundDrawables(null, null, mDrawableSelected, null);
			selectedPayType = PAY_TYPE_ZFB;
			break;

		case R.id.ibtn_left:
			finish();
			break;

		default:
			break;
		}

	}

	private void goPay() {
		// No pay type chosen yet
		if (selectedPayType == 0) {
			showToast(R.string.choise_pay_util);
		}

	}

}
