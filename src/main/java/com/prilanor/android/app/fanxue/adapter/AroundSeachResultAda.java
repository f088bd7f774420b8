/*
 * Lists the key of each SuggestionInfo as one row of text. The row layout's root is cast straight
 * to TextView, so that layout must have a TextView as its root. The list must be non-null because
 * getCount calls size on it. getItem returns the SuggestionInfo itself.
 */
package com.prilanor.android.app.fanxue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.sug.SuggestionResult.SuggestionInfo;
import com.prilanor.android.app.fanxue.R;

import java.util.List;

/**
 * 周边搜索的地点建议列表
 */
public class AroundSeachResultAda extends BaseAdapter {

	private Context context;
	private List<SuggestionInfo> list;

	public AroundSeachResultAda(Context context, List<SuggestionInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_item_for_around_search_result, parent, false);
		}
		((TextView) convertView).setText(list.get(position).key);
		return convertView;
	}

}
