/*
 * Reports a count of zero, so a list using it draws only its header views and never calls getView.
 * getItem returns null for any position, and getView would only inflate an unbound row.
 */
package com.prilanor.android.app.fanxue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.prilanor.android.app.fanxue.R;

/**
 * 邀请好友列表（好友、获得积分、状态）。InvitedHongBaoActivity 尚未加载任何好友，所以列表为空，
 * 只显示它加的两个表头。
 */
public class InvitedFriendListAdapter extends BaseAdapter {
	private Context context;

	public InvitedFriendListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_item_for_invited_friend, null);
		}
		return convertView;
	}

}
