/*
 * Shows a four-column grid of users from the HBModel passed in the "data" extra: its success_user
 * list or its involved_user list, chosen by the boolean "isSuccessUser" extra, which also picks
 * the title text. initViewsWhenOnCreate reads mIsSuccessUser and mHbModel, so it relies on
 * initIntentData having set them first.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.main;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.adapter.SuccessUserAdapter;
import com.prilanor.android.app.fanxue.base.BaseActivity;
import com.prilanor.android.app.fanxue.model.HBModel;
import com.prilanor.android.app.fanxue.utils.AppUtils;
import com.prilanor.android.app.fanxue.utils.LogUtil;
import com.prilanor.android.app.fanxue.widget.pull.PullToRefreshGridView;

public class SuccessUserActivity extends BaseActivity {

	private PullToRefreshGridView mPullToRefreshGridView;
	private GridView              mGridView;
	private SuccessUserAdapter    mAdapter;
	/**
	 * Defaults to true, the same default getBooleanExtra uses when the extra is absent.
	 */
	private boolean               mIsSuccessUser = true;
	private HBModel mHbModel;

	@Override
	public int getLayoutId() {
		return R.layout.activity_success_user;
	}

	@Override
	public void initIntentData(Intent intent) {
		mIsSuccessUser = intent.getBooleanExtra("isSuccessUser", true);
		LogUtil.printLogI("mIsSuccessUser=" + mIsSuccessUser);
		// The "data" extra is required, because initViewsWhenOnCreate reads a list from mHbModel
		// without a null check.
		mHbModel = intent.getParcelableExtra("data");
	}

	@Override
	public void initViewsWhenOnCreate() {
		TextView tv_center=findViewById(R.id.tv_center);
		if(mIsSuccessUser){
			tv_center.setText(mResources.getString(R.string.success_friend));
		}else{
			tv_center.setText(mResources.getString(R.string.take_part_in_friend));
		}
		// Column width is a quarter of the screen width minus 15dp, less 60px. For example, a
		// 1080px screen with 15dp at 45px gives width 1035, then 1035/4 = 258 and 258-60 = 198.
		int width = AppUtils.getDeviceScreenWidth(this) - AppUtils.dp2px(this, 15.0f);
		int columnWidth=width/4-60;
		mPullToRefreshGridView = findViewById(R.id.pullToRefreshGridView);
		// Pull-to-refresh and load-more are both off, so the wrapper acts as a plain grid over the
		// list it is given once.
		mPullToRefreshGridView.setLoadMoreEnable(false);
		mPullToRefreshGridView.setRefreshEnable(false);
		
		mGridView = mPullToRefreshGridView.getRefreshableView();
		mGridView.setNumColumns(4);
		mGridView.setColumnWidth(columnWidth);
		mGridView.setVerticalSpacing(30);
		mGridView.setGravity(Gravity.CENTER);
		// The adapter gets exactly one non-null list, and the other list argument is null.
		if(mIsSuccessUser){
			mAdapter = new SuccessUserAdapter(this, mIsSuccessUser, mHbModel.success_user, null, columnWidth);
		}else{
			mAdapter = new SuccessUserAdapter(this,mIsSuccessUser,null,mHbModel.involved_user , columnWidth);
		}
		mGridView.setAdapter(mAdapter);
		findViewById(R.id.ibtn_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
