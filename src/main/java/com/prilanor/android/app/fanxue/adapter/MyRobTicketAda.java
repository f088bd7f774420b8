/*
 * Binds a list of grabbed tickets to rows showing name, participant count and a picture, each with
 * a button. The adapter is the single click listener for every row button. Each bind stores the
 * row position in the button's tag, and onClick reads it back to find the ticket. It then forwards
 * that ticket to the listener set through setConnectWithAdapterIF.
 */
package com.prilanor.android.app.fanxue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.interfaces.ConnectWithAdapterIF;
import com.prilanor.android.app.fanxue.model.MyRobticket;
import com.prilanor.android.app.fanxue.utils.LoadImageUtil;

import java.util.ArrayList;

public class MyRobTicketAda extends BaseAdapter implements View.OnClickListener {
	private ConnectWithAdapterIF mConnectWithAdapterIF = null;

	private Context context;
	private ArrayList<MyRobticket> mList = new ArrayList<MyRobticket>();

	public MyRobTicketAda(Context context, ArrayList<MyRobticket> list) {
		this.context = context;
		// Keeps the caller's list by reference, replacing the empty list created at the field, so
		// later changes to it appear after notifyDataSetChanged.
		this.mList = list;
	}

	public void setConnectWithAdapterIF(ConnectWithAdapterIF connectWithAdapterIF) {
		this.mConnectWithAdapterIF = connectWithAdapterIF;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;

		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.ada_myrobticket, null);
			mViewHolder.tvName = convertView.findViewById(R.id.myrob_activity_name);
			mViewHolder.tvPeopleNum = convertView.findViewById(R.id.join_people_num);
			mViewHolder.ivPic = convertView.findViewById(R.id.iv_pic);
			mViewHolder.rob_bt = convertView.findViewById(R.id.ada_myrob_bt);
			// The listener is attached only when a row is first inflated, because the same adapter
			// handles every button and the row position comes from the tag.
			mViewHolder.rob_bt.setOnClickListener(this);

			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		// The tag is reset on every bind because a recycled row may now show a different position;
		// a stale tag would send the wrong ticket.
		mViewHolder.rob_bt.setTag(position);
		mViewHolder.tvName.setText(mList.get(position).name);
		// The participant count is shown with the suffix 人参与, for example 12 becomes "12人参与".
		mViewHolder.tvPeopleNum.setText(mList.get(position).get_num + "人参与");
		LoadImageUtil.getInstance().loadWebImage(mList.get(position).img, mViewHolder.ivPic,
				LoadImageUtil.getInstance().defaultAvatarOptions);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ada_myrob_bt:
			// Button clicks do nothing until a listener has been set.
			if (mConnectWithAdapterIF != null) {
				int position = (Integer) v.getTag();
				MyRobticket mMyRobticket = mList.get(position);
				// Hands the clicked ticket to the listener with the code 5 and no third argument.
				mConnectWithAdapterIF.connectWithAdapter(5, mMyRobticket, null);

			}

			break;

		default:
			break;
		}

	}

	private static class ViewHolder {
		TextView tvName, tvPeopleNum;
		TextView rob_bt;

		ImageView ivPic;
	}

}
