/*
 * AppCompatActivity counterpart of BaseActivity, with the same lifecycle order. onCreate caches
 * the application, resources and input manager, sets a status-bar tint colour through
 * SystemBarTintManager, passes the Intent to initIntentData, inflates a positive getLayoutId and
 * calls initViewsWhenOnCreate. Last, it registers the sign-out receiver. A sign-out broadcast
 * finishes the screen unless isFinishedWhenReceiverSignOutBroadCastAction returns false, and other
 * actions go to onBroadCastArrval. The keyboard, toast and progress helpers behave as in
 * BaseActivity.
 */
package com.prilanor.android.app.fanxue.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.utils.ToastUtil;
import com.prilanor.android.app.fanxue.widget.progress.ZZProgressDialog;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseAppCompatActivity extends AppCompatActivity {

    private IntentFilter mIntentFilter;

    protected FXApplication application;

    protected Resources mResources;

	protected InputMethodManager imm;

	protected ZZProgressDialog zzProgressDialog;

	/**
	 * Also fires for any action that subclasses add with addBroadCastReceiverAction before
	 * onCreate registers the filter.
	 */
	protected BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action
					.equals("fanxue.action.all.sign.out")
					&& isFinishedWhenReceiverSignOutBroadCastAction()) {
				BaseAppCompatActivity.this.finish();
			} else {
				onBroadCastArrval(context, intent, action);
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = FXApplication.getInstance();
        mResources = getResources();
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintColor(R.color.text_color_grey);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        addBroadCastReceiverAction("fanxue.action.all.sign.out");
		Intent intent = getIntent();
		if (intent != null) {
			initIntentData(intent);
		}
		// A value of 0 or less means no layout is inflated here.
		if (getLayoutId() > 0) {
			View view = getLayoutInflater().inflate(getLayoutId(), null);
			setContentView(view);
		}
		initViewsWhenOnCreate();
		// Registered after initViewsWhenOnCreate, so actions added there are included in the
		// filter.
		registerReceiver(mBroadcastReceiver, mIntentFilter);
	}

    /***
     * 是否重新设置顶部view的paddingTop来，适应沉浸式的StatusBar，
     * @return
     */
    public boolean isResertMainUIPaddingTopOnHighSDKVersion(){
      return true;
    }

	/**
	 * 在屏幕上触摸时调用的事件，目的是当点击EditText外部，自动隐藏软键盘
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the initial down event hides the keyboard; move and up events pass straight to
		// super.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			hideSoftInput();
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void finish() {
		hideSoftInput();
		super.finish();
	}

	/**
	 * 隐藏软键盘
	 */
	public void hideSoftInput() {
		// Guards against having no focused view or no window token; any exception from hiding is
		// ignored.
		try {
			if (imm != null && this.getCurrentFocus() != null
					&& this.getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(this.getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 是否监听退出登录广播action
	 *
	 * @return
	 */
	public boolean isFinishedWhenReceiverSignOutBroadCastAction() {
		return true;
	}

	protected void addBroadCastReceiverAction(String action) {
		if (null == mIntentFilter) {
			mIntentFilter = new IntentFilter();
		}
		mIntentFilter.addAction(action);
	}

	public void onBroadCastArrval(Context context, Intent intent, String action) {

	}

	public abstract int getLayoutId();

	public abstract void initViewsWhenOnCreate();

	public abstract void initIntentData(Intent intent);

	public void showToast(int resId) {
		ToastUtil.showToast(this, resId);
	}

	public void showToast(String msg) {
        ToastUtil.showToast(this, msg);
	}

	public void showNetWorkErrorToast() {
		showToast(R.string.network_error);
	}

	/**
	 * 显示进度对话框
	 */
	public void showProgress(boolean isCanCanceled) {
		// Created on first use and reused; the cancelable flag is reapplied on every call.
		if (zzProgressDialog == null) {
			zzProgressDialog = new ZZProgressDialog(this);
		}
		zzProgressDialog.setCancelable(isCanCanceled);
		try {
			zzProgressDialog.show();
		} catch (Exception e) {

		}
	}

	public void dismissProgress() {
		// Does nothing when the dialog was never created or is already hidden.
		if (zzProgressDialog != null && zzProgressDialog.isShowing()) {
			try {
				zzProgressDialog.dismiss();
			} catch (Exception e) {

			}
		}
	}

	@Override
	protected void onDestroy() {
		// Balances the registerReceiver call at the end of onCreate.
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
		}
		super.onDestroy();
		// 友盟统计插入页面onresume方法
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟统计插入页面onpause方法
		MobclickAgent.onPause(this);
	}

}
