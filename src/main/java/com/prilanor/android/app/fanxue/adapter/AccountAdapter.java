/*
 * Shows each string of items as the text of one inflated row, reusing the row it is given when
 * there is one. The list is kept by reference, so later changes to it show once the adapter is
 * told the data changed.
 */
package com.prilanor.android.app.fanxue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;

import java.util.List;

/**
 * 账号设置页的条目列表（头像、昵称、手机号在头部，修改密码、退出在底部）
 */
public class AccountAdapter extends BaseAdapter {

	private Context context;
	private List<String> items;

	public AccountAdapter(Context context, List<String> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_item_for_account, null);
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(items.get(position));
		return convertView;
	}
}
