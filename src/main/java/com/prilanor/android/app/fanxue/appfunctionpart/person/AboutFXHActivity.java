/*
 * Shows the app's about screen: it sets the title and the installed version name, then sends each
 * tapped row to one action. The actions are rating the app in a store, opening the feature
 * introduction, confirming and then dialing a cooperation call, checking for an update, or
 * closing. The update check posts to the server through HttpRequestUtil and compares the returned
 * version code with the installed one. Only when the server's code is higher does it open a
 * confirm dialog, which passes the download URL to UpdateVersionHelper.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.person;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.base.BaseActivity;
import com.prilanor.android.app.fanxue.model.BaseModel;
import com.prilanor.android.app.fanxue.model.VersionUnit;
import com.prilanor.android.app.fanxue.network.HttpRequestUtil;
import com.prilanor.android.app.fanxue.network.NetworkCallBack;
import com.prilanor.android.app.fanxue.utils.AppUtils;
import com.prilanor.android.app.fanxue.utils.DialogUtils;

import java.util.HashMap;

/** 
 * 关于页面
 */
public class AboutFXHActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public int getLayoutId() {
		return R.layout.activity_aboutfxh;
	}
	
	@Override
	public void initIntentData(Intent intent) {
	}

	@Override
	public void initViewsWhenOnCreate() {		
		findViewById(R.id.ibtn_left).setOnClickListener(this);
		
		 TextView tvCenter = findViewById(R.id.tv_center);
		 tvCenter.setText(R.string.app_name);
		 
		findViewById(R.id.tv_function_introduce).setOnClickListener(this);		
		findViewById(R.id.rl_check_update).setOnClickListener(this);
		findViewById(R.id.tv_function_consult_rl).setOnClickListener(this);
		findViewById(R.id.tv_function_grade).setOnClickListener(this);
		
		TextView tvVersionName = findViewById(R.id.tv_version_name);
		tvVersionName.setText(AppUtils.getVersionName(application));
	}

	@Override
	public boolean isResertMainUIPaddingTopOnHighSDKVersion() {
		// Returns false because this screen makes room for the status bar itself, by sizing the
		// placeholder view in the method below.
		return false;
	}
	
	@Override
	public void resertViewsPaddingTopToFitStatusBarTint(int statusBarHeight) {
		View view_fit_statusbar = findViewById(R.id.view_fit_statusbar);
		// The cast requires the placeholder's parent in the layout to be a LinearLayout; any other
		// parent throws ClassCastException here.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view_fit_statusbar.getLayoutParams();
		lp.height = statusBarHeight;
		view_fit_statusbar.setLayoutParams(lp);
		// The placeholder is shown only after its height matches the status bar, so it never
		// appears at its layout default.
		view_fit_statusbar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_function_grade:
			// startActivity throws ActivityNotFoundException when no installed app handles the
			// market scheme; the catch turns that into a toast instead of a crash.
			try {
				Uri uri =Uri.parse("market://details?id=" + getPackageName());
				 Intent grade_intent = new Intent(Intent.ACTION_VIEW, uri);
				 // Opens the store listing in its own task, separate from this screen's back
				 // stack.
				 grade_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				 startActivity(grade_intent);
			} catch (Exception e) {
				 showToast(R.string.not_soft_market);
			}
			break;
		case R.id.tv_function_introduce:
			Intent intent = new Intent(this, FunctionIntroduceActivity.class);
			// Passes the justShowFunction flag to the feature introduction screen.
			intent.putExtra("justShowFunction", true);
			startActivity(intent);
			break;
		case R.id.tv_function_consult_rl:
			DialogUtils.twoButtonShow(this, R.string.confirm_to_cooperation, new View.OnClickListener() {//合作
				
				@Override
				public void onClick(View v) {
					// ACTION_CALL dials at once rather than opening the dialer, and startActivity
					// throws without call permission; the catch absorbs that, so the tap then does
					// nothing.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+getResources().getString(R.string.function_phone)));
					try {
						startActivity(intent);
					} catch (Exception e) {
					}
				}
			}, null);
			break;		
		case R.id.rl_check_update:
			checkVersionUpdate();
			break;
		case R.id.ibtn_left:
			finish();
			break;
		default:
			break;
		}	
	}
	/**
	 * 检查软件版本更新网络调用
	 */
	private void checkVersionUpdate() {
		// The version request sends no fields of its own, so the map stays empty.
		final HashMap<String, String> param = new HashMap<String, String>();		
		// Progress shown here is dismissed in both callbacks, whether the check succeeds or fails.
		showProgress(true);
		StringBuilder sb = new StringBuilder("https://api.app-server.example/").append("index.php/").append("index/apk_version");
		HttpRequestUtil.doHttpPostWithTimeLineMD5(sb.toString(), param, VersionUnit.class, new NetworkCallBack<VersionUnit>() {
			
			@Override
			public void onSuccess(VersionUnit t) {
				dismissProgress();				
				// A reply with no result only dismisses the progress and shows no message.
				if(t.result != null){	
					int version = AppUtils.getVersion(AboutFXHActivity.this.application);
					// For example, installed code 12 with server code 12 gives the latest-version
					// toast; server code 13 opens the update dialog.
					if(t.result.version <= version){
					   showToast(R.string.current_is_the_last_version);
				    }else{
				    	findNewVersion(t.result.url);
				    }
				}
			}
			
			@Override
			public void onFailed(Object object) {
				dismissProgress();
				// A null failure object means the request itself failed; otherwise it is a
				// BaseModel, and its error text is shown.
				if (object == null) {
					showNetWorkErrorToast();
				} else {
					BaseModel baseModel = (BaseModel) object;
					showToast(baseModel.error);
				}
			}
		});
	}
	
	private void findNewVersion(final String loadUrl){
		DialogUtils.twoButtonShow(this, R.string.find_new_version_allow_to_update , new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Gets the application context rather than this activity, so the update does not
				// depend on this screen staying open.
				UpdateVersionHelper.beginUpdate(loadUrl, application);
			}
		}, null);
	}
}
