/*
 * Personal center screen: it shows the signed-in user's name and avatar and opens related screens.
 * Header data is loaded in onResume, so it refreshes each time the screen comes back to the front.
 * The settings and collection entries go through goNextWithCheckLoginStatus. Grabbed tickets,
 * feedback and about open directly.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.person;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.base.BaseActivity;
import com.prilanor.android.app.fanxue.model.UserInfo;
import com.prilanor.android.app.fanxue.utils.LoadImageUtil;
import com.prilanor.android.app.fanxue.widget.pull.PullToRefreshScrollView;

public class MineActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvUserName;
	private ImageView ivAvatar;

	@Override
	public int getLayoutId() {
		return R.layout.activity_mine;
	}

	@Override
	public void initIntentData(Intent intent) {

	}

	@Override
	public void initViewsWhenOnCreate() {
		ivAvatar = findViewById(R.id.iv_avatar);
		tvUserName = findViewById(R.id.tv_name);
		findViewById(R.id.tv_my_reback).setOnClickListener(this);
		findViewById(R.id.tv_my_grap).setOnClickListener(this);
		findViewById(R.id.tv_my_collection).setOnClickListener(this);
		findViewById(R.id.tv_about).setOnClickListener(this);
		findViewById(R.id.ibtn_setting).setOnClickListener(this);
		findViewById(R.id.ibtn_back).setOnClickListener(this);
		// Only needed here to turn off both pull actions, so it is kept local.
		PullToRefreshScrollView mPullToRefreshScrollView;
		mPullToRefreshScrollView = findViewById(R.id.PullToRefreshScrollView);
		mPullToRefreshScrollView.setLoadMoreEnable(false);
		mPullToRefreshScrollView.setRefreshEnable(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fields are filled only when checkLoginStatus returns true and user info exists;
		// otherwise the views keep their layout defaults.
		if (FXApplication.getInstance().checkLoginStatus(null, false)) {
			UserInfo userInfo = FXApplication.getInstance().getUserInfo();
			if (userInfo != null) {
				// An empty nickname falls back to the username, so a user with nickname "" and
				// username "amy" is shown as "amy".
				String nickname = TextUtils.isEmpty(userInfo.nickname) ? userInfo.username : userInfo.nickname;
				tvUserName.setText(nickname);
				LoadImageUtil.getInstance().loadWebImage(userInfo.face, ivAvatar,
						LoadImageUtil.getInstance().defaultAvatarOptions);
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intentTurnTo;
		switch (v.getId()) {
		case R.id.ibtn_back:
			finish();
			break;
		case R.id.ibtn_setting:
			intentTurnTo = new Intent(this, AccountActivity.class);
			// Settings needs a login, so it goes through the check with forceCheck true.
			goNextWithCheckLoginStatus(intentTurnTo, true);
			break;
		case R.id.tv_my_grap:
			// 我抢到的票
			Intent myRobIntent = new Intent(this, MyRobTicketsActivity.class);
			startActivity(myRobIntent);
			break;
		case R.id.tv_my_collection:
			intentTurnTo = new Intent(this, MyCollectionActivity.class);
			goNextWithCheckLoginStatus(intentTurnTo, true);
			break;
		case R.id.tv_my_reback:
			// “我的反馈”的页面
			Intent feedbackIntent = new Intent(this, MyFeedbackActivity.class);
			startActivity(feedbackIntent);
			break;
		case R.id.tv_about:
			intentTurnTo = new Intent(this, AboutFXHActivity.class);
			startActivity(intentTurnTo);
			break;
		default:
			break;
		}

	}

	private void goNextWithCheckLoginStatus(Intent intent, boolean forceCheck) {
		// The screen starts only when checkLoginStatus returns true for this activity and flag;
		// otherwise nothing is started here.
		if (FXApplication.getInstance().checkLoginStatus(this, forceCheck)) {
			startActivity(intent);
		}
	}

}
