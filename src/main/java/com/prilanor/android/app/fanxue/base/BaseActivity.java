/*
 * Base FragmentActivity for the app's screens. onCreate caches the application, resources and
 * input manager, hands the launch Intent to initIntentData, inflates getLayoutId when it is
 * positive and calls initViewsWhenOnCreate. Only then does it register a receiver for the sign-out
 * broadcast plus any actions that subclasses added. That receiver finishes the screen on sign-out
 * unless isFinishedWhenReceiverSignOutBroadCastAction is overridden to return false, and it passes
 * every other action to onBroadCastArrval. The class also hides the soft keyboard on touch-down
 * and on finish, and offers toast and progress-dialog helpers.
 */
package com.prilanor.android.app.fanxue.base;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.utils.ToastUtil;
import com.prilanor.android.app.fanxue.widget.progress.ZZProgressDialog;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends FragmentActivity {

    private IntentFilter mIntentFilter;

    protected FXApplication application;

    protected Resources mResources;

	protected InputMethodManager imm;

	protected ZZProgressDialog zzProgressDialog;

	/**
	 * Handles each action in mIntentFilter; a sign-out action whose screen is not set to finish
	 * falls through to onBroadCastArrval like any other action.
	 */
	protected BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action
					.equals("fanxue.action.all.sign.out")
					&& isFinishedWhenReceiverSignOutBroadCastAction()) {
				BaseActivity.this.finish();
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
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Added before the subclass hooks run, so subclasses can add their own actions in
        // initIntentData or initViewsWhenOnCreate before the filter is registered at the end of
        // onCreate.
        addBroadCastReceiverAction("fanxue.action.all.sign.out");
		Intent intent = getIntent();
		if (intent != null) {
			initIntentData(intent);
		}
		// A layout id of 0 or less skips inflation here, leaving the subclass to set its own
		// content view.
		if (getLayoutId() > 0) {
			View view = getLayoutInflater().inflate(getLayoutId(), null);
			setContentView(view);
		}
		initViewsWhenOnCreate();
		registerReceiver(mBroadcastReceiver, mIntentFilter);
	}

    /**
     * Adds paddingTop to the view's current top padding rather than replacing it, so calling it
     * twice shifts the view twice.
     */
    public void restrtViewPaddingTop(View view,int paddingTop){
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop()+paddingTop, view.getPaddingRight(), view.getPaddingBottom());
    }

    public boolean isStatusBarTintEnabled(){
        return false;
    }

    public void resertViewsPaddingTopToFitStatusBarTint(int statusBarHeight){

    }

    public int getStatusBarTintResourceOnHighSDKVersion(){
        return android.R.color.white;
    }

    /***
     * 是否重新设置顶部view的paddingTop来，适应沉浸式的StatusBar，
     * @return
     */
    public boolean isResertMainUIPaddingTopOnHighSDKVersion(){
      return true;
    }
	/**
	 * Sets or clears FLAG_TRANSLUCENT_STATUS on the window's attributes; the flag needs API 19.
	 */
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * 在屏幕上触摸时调用的事件，目的是当点击EditText外部，自动隐藏软键盘
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reached only for touches that no child view consumed, so a tap on empty space hides the
		// keyboard.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			hideSoftInput();
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void finish() {
		// The keyboard is hidden before super.finish, while the focused view still has a window
		// token.
		hideSoftInput();
		super.finish();
	}

	/**
	 * 隐藏软键盘
	 */
	public void hideSoftInput() {
		try {
			// Both the focus and its token can be null when nothing has focus; any exception from
			// hiding is discarded.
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

	/**
	 * The filter is created on first use; actions must be added before the end of onCreate, where
	 * the filter is registered.
	 */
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
		// One dialog is created per screen and reused; the cancelable flag is reapplied on every
		// call, and failures from show are swallowed.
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
		if (zzProgressDialog != null && zzProgressDialog.isShowing()) {
			try {
				zzProgressDialog.dismiss();
			} catch (Exception e) {

			}
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver that onCreate registered.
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
