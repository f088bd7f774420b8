/*
 * Shows a list of Traveller entries as rows, with the traveller's phone and name in two text
 * views. The list passed to the constructor is kept by reference and read on every bind, and a
 * null list yields zero rows.
 */
package com.prilanor.android.app.fanxue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.model.Traveller;

import java.util.ArrayList;

public class ContactBookAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Traveller> travelers;
	public ContactBookAdapter(Context context,
			ArrayList<Traveller> travelers) {
		this.context = context;
		this.travelers = travelers;
	}

	@Override
	public int getCount() {
		return (travelers == null) ? 0 : travelers.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so callers must read travellers from their own list
		// rather than through getItem.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.adapter_item_for_account, null);
			viewHolder.tvphone = convertView
					.findViewById(R.id.tv_name);
			viewHolder.tvName = convertView
					.findViewById(R.id.tv_index);
			viewHolder.view = convertView.findViewById(R.id.line);
			// The divider line is hidden once, when the row is inflated; recycled rows keep that
			// state because nothing shows it again.
			viewHolder.view.setVisibility(View.GONE);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Traveller traveller = this.travelers.get(position);
		viewHolder.tvphone.setText(traveller.phone);
		viewHolder.tvName.setText(traveller.name);
		return convertView;
	}

	private static class ViewHolder {
		TextView tvName;
		View view;
		TextView tvphone;
	}

}
