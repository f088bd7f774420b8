/*
 * Lists travellers by name, with a modify action on each row, and turns taps into
 * ConnectWithAdapterIF calls. getView stores the row position on the modify view's tag. onClick
 * reads that position back for taps on the modify view and on the whole row. It sends code 0 for a
 * modify tap and 1 for a row tap, along with the matching Traveller.
 */
package com.prilanor.android.app.fanxue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.interfaces.ConnectWithAdapterIF;
import com.prilanor.android.app.fanxue.model.Traveller;

import java.util.ArrayList;

public class ForwardAdapter extends BaseAdapter implements View.OnClickListener{
	private Context context;
	private ArrayList<Traveller> travelers;
	private ConnectWithAdapterIF mConnectWithAdapterIF;
	public ForwardAdapter(Context context,
			final ArrayList<Traveller> travelers, ConnectWithAdapterIF mConnectWithAdapterIF) {
		this.context = context;
		this.travelers = travelers;
		this.mConnectWithAdapterIF = mConnectWithAdapterIF;
	}
	
	public void refresh(ArrayList<Traveller> travelers) {
		// Replaces the list reference rather than copying entries, so later changes to the
		// caller's list show on the next redraw.
		this.travelers = travelers;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (travelers == null) ? 0 : travelers.size();
	}

	@Override
	public Object getItem(int position) {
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
					R.layout.adapter_item_for_forwardbooker, null);
			viewHolder.tvName = convertView
					.findViewById(R.id.tv_name);
			viewHolder.tvModify = convertView.findViewById(R.id.tv_modify);
			viewHolder.tvModify.setOnClickListener(this);
			convertView.setOnClickListener(this);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Traveller traveller = travelers.get(position);
		viewHolder.tvName.setText(traveller.name);
		// The tag is reset on every bind, so a recycled row always reports the position it now
		// shows.
		viewHolder.tvModify.setTag(position);
		return convertView;
	}

	private static class ViewHolder {
		TextView tvName;
		TextView tvModify;
	}

	@Override
	public void onClick(View v) {
		int position;
		switch (v.getId()) {
		case R.id.tv_modify:
			position = (Integer) v.getTag();
			if (mConnectWithAdapterIF != null) {
				mConnectWithAdapterIF.connectWithAdapter(0, travelers.get(position), null);
			}
			break;
		default:
			// A row tap arrives with the row as v, whose tag is the ViewHolder; the position is
			// then read from that holder's modify view.
			ViewHolder holder = (ViewHolder) v.getTag();
			position = (Integer) holder.tvModify.getTag();
			if (mConnectWithAdapterIF != null) {
				mConnectWithAdapterIF.connectWithAdapter(1, travelers.get(position), null);
			}
			break;
		}
	}

}
