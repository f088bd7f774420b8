/*
 * Base support Fragment. onCreate caches the application and resources and passes any arguments
 * Bundle to initArgumentData. onCreateView inflates getLayoutId, measures the status-bar height
 * and calls initViewsWhenOnCreateView. On KitKat and later it also calls
 * resertViewsPaddingTopToFitStatusBarTint so subclasses can pad their top views. Toast and
 * progress-dialog helpers use the host activity, and a FragmentConnectIF can be attached for calls
 * back to it.
 */
package com.prilanor.android.app.fanxue.base;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.interfaces.FragmentConnectIF;
import com.prilanor.android.app.fanxue.utils.ToastUtil;
import com.prilanor.android.app.fanxue.widget.progress.ZZProgressDialog;

/**
 * Fragment基类
 *
 */
public abstract class BaseFragment extends Fragment {

	protected ZZProgressDialog zzProgressDialog;

	protected FXApplication application;

    protected Resources mResources;

	protected FragmentConnectIF mFragmentConnectIF;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = FXApplication.getInstance();
        mResources = getResources();
        Bundle args = getArguments();
        if (args!=null) {
            initArgumentData(args);
        }
	}

    protected int statusBarHeight;

    /**
     * Returns 0 below KitKat; otherwise it reads the top inset from a SystemBarTintManager built
     * on the host activity, so the fragment must be attached when this runs.
     */
    public int getStatusBarHeight(){
        int height = 0;
        // 获取状态栏高度
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tintManager = new SystemBarTintManager(getActivity());
            tintManager.setStatusBarTintEnabled(false);
            SystemBarTintManager.SystemBarConfig systemBarConfig = tintManager.getConfig();
            height =  systemBarConfig.getPixelInsetTop(false);
        }
        return height;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        View mContentView  = null;
		if (getLayoutId() > 0) {
			// Inflated with no parent, so the layout params of the XML root are not applied
			// against the container.
			mContentView = inflater.inflate(getLayoutId(), null);
		}
        statusBarHeight = getStatusBarHeight();
        // Called even when getLayoutId is 0 or less, in which case view is null; statusBarHeight
        // is already set by this point.
        initViewsWhenOnCreateView(mContentView,inflater);
        // Without a layout, the default Fragment view is used and the padding hook is skipped.
        if (mContentView==null) {
            mContentView = super.onCreateView(inflater,container,savedInstanceState);
        }else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                resertViewsPaddingTopToFitStatusBarTint(statusBarHeight);
            }
        }
        return mContentView;
	}

    public void resertViewsPaddingTopToFitStatusBarTint(int statusBarHeight) {

    }

	public abstract void initArgumentData(Bundle args);

	public abstract int getLayoutId();

	public abstract void initViewsWhenOnCreateView(View view, LayoutInflater inflater);

	public void showToast(int resId) {
		ToastUtil.showToast(getActivity(), resId);
	}

	public void showToast(String msg) {
		ToastUtil.showToast(getActivity(), msg);
	}

	public void showNetWorkErrorToast() {
		showToast(R.string.network_error);
	}

	/**
	 * 显示进度对话框
	 */
	public void showProgress(boolean isCanCanceled) {
		if (zzProgressDialog == null) {
			zzProgressDialog = new ZZProgressDialog(getActivity());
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

	/**
	 * 设置fragment与activity联系的接口
	 *
	 */
	public void setConnectWithActivityIF(FragmentConnectIF fragmentConnectIF) {
		this.mFragmentConnectIF = fragmentConnectIF;
	}

	/**
	 * This empty override drops results delivered to the fragment unless a subclass overrides it.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
	}
}
