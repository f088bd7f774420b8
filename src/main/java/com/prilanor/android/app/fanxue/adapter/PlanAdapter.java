/*
 * Lists Plan entries, each with a day taken from plan_date, a name, and a status button whose text
 * comes from getStatus. The constructor also shows or hides the VPCalendar's line depending on
 * whether the list has entries. This happens only there, so a later change to the list does not
 * update the line. Button taps pass the tapped Plan to ConnectWithAdapterIF with code 100.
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
import com.prilanor.android.app.fanxue.model.Plan;
import com.prilanor.android.app.fanxue.widget.other.VPCalendar;

import java.util.ArrayList;

public class PlanAdapter extends BaseAdapter implements View.OnClickListener{
	private Context context;
	private ArrayList<Plan> list =new ArrayList<Plan>();
	private ConnectWithAdapterIF mConnectWithAdapterIF;
	private VPCalendar mVpCalendar;
	public PlanAdapter(Context context ,VPCalendar mVpCalendar, ArrayList<Plan> list) {
		this.context = context;
		this.mVpCalendar = mVpCalendar;
		this.list = list;
		// A null or empty list hides the calendar line; any entries show it.
		if(list == null || list.size() == 0){
			mVpCalendar.setLineVisible(false);
		}else{
			mVpCalendar.setLineVisible(true);
		}
	}
	
	public void setConnectWithAdapterIF(ConnectWithAdapterIF mConnectWithAdapterIF) {
		this.mConnectWithAdapterIF = mConnectWithAdapterIF;
	}

	@Override
	public int getCount() {
		// Null and empty lists both count as zero rows.
		return (list == null || list.size() == 0) ? 0 : list.size();
	}

	@Override
	public Plan getItem(int position) {
		return list.get(position) ;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private static class ViewHolder{
		TextView tvDate;
		TextView tvBtn;
		TextView tvName;
		View line;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView =LayoutInflater.from(context).inflate(R.layout.adapter_item_for_plan, null);
			holder = new ViewHolder();
			holder.line = convertView.findViewById(R.id.line);
			holder.tvBtn = convertView.findViewById(R.id.tv_btn);
			holder.tvDate= convertView.findViewById(R.id.tv_date);
			holder.tvName= convertView.findViewById(R.id.tv_name);
			// The listener is attached once per inflated row; the position it needs comes from the
			// tag refreshed on each bind.
			holder.tvBtn.setOnClickListener(this);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		Plan plan = list.get(position);
		holder.tvName.setText(plan.name);
		holder.tvBtn.setText(getStatus(plan.status));
		// The position is rewritten on every bind because onClick looks up the Plan from this tag,
		// and recycled rows would otherwise point at an old entry.
		holder.tvBtn.setTag(position);
		// The day shown is the last two characters of plan_date, for example "ABCD" gives "CD".
		// Strings of 3 characters or fewer show no day.
		if(plan.plan_date != null && plan.plan_date.length() > 3){
			holder.tvDate.setText(plan.plan_date.substring(plan.plan_date.length()-2, plan.plan_date.length()));
		}else{
			holder.tvDate.setText("");
		}
		// The line is hidden only on the first row; INVISIBLE keeps its space, so row heights stay
		// equal.
		if(position == 0){
			holder.line.setVisibility(View.INVISIBLE);
		}else{
			holder.line.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	

	/**
	 * Maps statuses 1, 2 and 3 to their own strings; 0 and any other value show
	 * plan_status_perpare.
	 */
	private String getStatus(int status) {
		String statusText = context.getString(R.string.plan_status_perpare);
		switch (status) {
		case 1:
			statusText = context.getString(R.string.plan_status_sign);
			break;
		case 2:
			statusText = context.getString(R.string.plan_status_go_mark);
			break;
		case 3:
			statusText = context.getString(R.string.plan_status_done);
			break;
		}
		return statusText;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_btn:
			int position = (Integer)v.getTag();
			Plan plan = list.get(position);
			if(mConnectWithAdapterIF != null){
				// Only the Plan is sent; the view argument is always null here.
				mConnectWithAdapterIF.connectWithAdapter(100, plan,null);
			}
			break;

		default:
			break;
		}
	}

}
