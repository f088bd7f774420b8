/*
 * Screen for invited-friend rewards, with a row of share options and a friend list below it.
 * setInvite labels each share option from a string array and tags it with its index. The list has
 * pulling disabled and gets two headers before its adapter is attached: a text summary, then the
 * row layout reused as grey column titles. The click handler acts only on the left title button.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.person;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.adapter.InvitedFriendListAdapter;
import com.prilanor.android.app.fanxue.base.BaseActivity;
import com.prilanor.android.app.fanxue.widget.other.OnLoadingBar;
import com.prilanor.android.app.fanxue.widget.pull.PullToRefreshListView;

public class InvitedHongBaoActivity extends BaseActivity implements View.OnClickListener

{

	private ListView mListView;
	private PullToRefreshListView mPullToRefreshListView;
	private InvitedFriendListAdapter mInvitedFriendListAdapter;
	private OnLoadingBar mOnLoadingBar = null;

	@Override
	public int getLayoutId() {
		return R.layout.activity_invited_friend_hb;
	}

	@Override
	public void initIntentData(Intent intent) {

	}

	@Override
	public void initViewsWhenOnCreate() {
		findViewById(R.id.ibtn_left).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_center)).setText(R.string.hb_you_got);
		// Runs before the list is set up; it only touches the share container.
		setInvite();
		mOnLoadingBar = findViewById(R.id.onLoadingBar);
		// Called with no retry action.
		mOnLoadingBar.errorLoadWithRetry(null);
		mPullToRefreshListView = findViewById(R.id.PullToRefreshListView);
		mPullToRefreshListView.setRefreshEnable(false);
		mPullToRefreshListView.setLoadMoreEnable(false);
		mListView = mPullToRefreshListView.getRefreshableView();
		// Headers are added before setAdapter, which older Android versions require for ListView
		// headers.
		addHeadView();
		mInvitedFriendListAdapter = new InvitedFriendListAdapter(this);
		mListView.setAdapter(mInvitedFriendListAdapter);
		findViewById(R.id.tv_copy).setOnClickListener(this);
	}

	private void addHeadView() {
		// 文本标题摘要
		View headViewTextTitle = getLayoutInflater().inflate(R.layout.headview_invited_friend_list_textview, null);
		mListView.addHeaderView(headViewTextTitle);
		// 项目标题
		View headViewItems = getLayoutInflater().inflate(R.layout.adapter_item_for_invited_friend, null);
		TextView tv = headViewItems.findViewById(R.id.tv_price);
		tv.setTextColor(mResources.getColor(R.color.text_color_grey));
		tv.setText(R.string.got_score);
		tv = headViewItems.findViewById(R.id.tv_name);
		tv.setTextColor(mResources.getColor(R.color.text_color_grey));
		tv.setText(R.string.friend);
		tv = headViewItems.findViewById(R.id.tv_status);
		tv.setTextColor(mResources.getColor(R.color.text_color_grey));
		tv.setText(R.string.status);
		mListView.addHeaderView(headViewItems);

	}

	private void setInvite() {
		// The loop runs over the container's children, so the share_item array needs at least as
		// many entries as there are children or indexing fails.
		String[] items = mResources.getStringArray(R.array.share_item);
		LinearLayout llInvitedTypeContainer = findViewById(R.id.ll_invite_type_container);
		for (int i = 0; i < llInvitedTypeContainer.getChildCount(); i++) {
			TextView tv = (TextView) llInvitedTypeContainer.getChildAt(i);
			tv.setText(items[i]);
			tv.setOnClickListener(this);
			// The tag stores the option's index in share_item.
			tv.setTag(i);
		}
	}

	@Override
	public void onClick(View v) {
		// Share options and the copy button also route here, but only the left title button has a
		// case.
		switch (v.getId()) {
		case R.id.ibtn_left:
			finish();
			break;

		default:
			break;
		}

	}

}
