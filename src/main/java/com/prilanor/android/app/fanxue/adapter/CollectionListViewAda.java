/*
 * Fills a ListView with five rows of one layout and no backing data: getItem returns null and
 * every item id is 0. Only row index 4 shows the ticket button text, a fixed participant count and
 * a larger subtitle with the play icon hidden. Every other row clears those texts and shows the
 * play icon. Each bind tags the button with its row index and routes its clicks to onClick.
 */
package com.prilanor.android.app.fanxue.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.interfaces.ConnectWithAdapterIF;

/**
 * 收藏列表适配器，固定显示五条条目
 */

public class CollectionListViewAda extends BaseAdapter implements
		View.OnClickListener {
	private Context context;
	private ConnectWithAdapterIF mConnectWithAdapterIF;

	public void setConnectWithAdapterIF(ConnectWithAdapterIF mConnectWithAdapterIF){
		this.mConnectWithAdapterIF=mConnectWithAdapterIF;
	}
	public CollectionListViewAda(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// The row count is fixed at five whatever data exists.
		return 5;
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
		VieHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_item_for_hotmotherclass, null);
			holder = new VieHolder();
			holder.tvSubtitle = convertView
					.findViewById(R.id.tv_subtitle);
			holder.tvWatchCount = convertView
					.findViewById(R.id.tv_watch_count);
			holder.hot_mother_play = convertView.findViewById(R.id.hot_mother_play);
			holder.tvClickToWatch = convertView.findViewById(R.id.tv_click_to_watch);
			holder.tvClickToWatch.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (VieHolder) convertView.getTag();
		}
		// The fifth row (position 4) hides the play icon and sets its own subtitle size, button
		// text and participant count. The other rows get the layout's look back, since rows are
		// recycled.
		if(position == 4){
			holder.hot_mother_play.setVisibility(View.GONE);
			// getDimension returns pixels, hence COMPLEX_UNIT_PX; the else branch's
			// setTextSize(12) is in scaled pixels instead.
			holder.tvSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_14));
			holder.tvClickToWatch.setText(context.getResources().getString(R.string.grap_ticket_now));
			holder.tvWatchCount.setText("7851人参与");
		}else{
			holder.hot_mother_play.setVisibility(View.VISIBLE);
			holder.tvSubtitle.setTextSize(12);
			holder.tvClickToWatch.setText("");
			holder.tvWatchCount.setText("");
		}
		// The row index goes on the button each bind, since recycled rows move between positions.
		holder.tvClickToWatch.setTag(position);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	private static class VieHolder {

		TextView tvWatchCount;
		TextView tvSubtitle;
		TextView tvClickToWatch;
		ImageView hot_mother_play;

	}
}
