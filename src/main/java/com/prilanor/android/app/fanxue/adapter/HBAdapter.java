/*
 * Renders a list of RedPack items in two forms, chosen by type. Type 1 shows an amount, an expiry
 * date, a use button that depends on status, and an expandable description. Other types show a
 * voucher icon, the get time and an exchange button. Expansion state lives in each item's isShow
 * flag, so it survives row recycling and is reapplied on every bind. Taps on the use or exchange
 * button send code 3 with the RedPack through ConnectWithAdapterIF, when one has been set.
 */
package com.prilanor.android.app.fanxue.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.interfaces.ConnectWithAdapterIF;
import com.prilanor.android.app.fanxue.model.RedPack;
import com.prilanor.android.app.fanxue.utils.DateFormateUtils;

import java.util.ArrayList;

public class HBAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	private ArrayList<RedPack> redPackesList;
	private ConnectWithAdapterIF mConnectWithAdapterIF;

	public HBAdapter(Context context, ArrayList<RedPack> redPackesList) {
		this.context = context;
		this.redPackesList = redPackesList;
	}

	public void setConnectWithAdapterIF(ConnectWithAdapterIF mConnectWithAdapterIF) {
		this.mConnectWithAdapterIF = mConnectWithAdapterIF;
	}

	@Override
	public int getCount() {
		return redPackesList.size();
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
		// holder is final because the toggle listener below captures it.
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(this.context)
					.inflate(R.layout.adapter_item_for_my_red_pack, null);
			holder.view = convertView.findViewById(R.id.dash_line);
			// A software layer, so this view draws without hardware acceleration.
			holder.view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			holder.tvName = convertView.findViewById(R.id.red_pack_name);
			holder.tvValueDate = convertView.findViewById(R.id.red_pack_value_date);
			holder.tvDes = convertView.findViewById(R.id.red_pack_des);
			holder.tvUse = convertView.findViewById(R.id.red_pack_use);
			holder.tvMoney = convertView.findViewById(R.id.red_pack_money);
			holder.iv = convertView.findViewById(R.id.red_pack_more_info);
			holder.ticket_icon = convertView.findViewById(R.id.red_pack_money_iv);
			holder.scrollHeight = convertView.findViewById(R.id.red_pack_scroll_height);
			holder.redPackInfo = convertView.findViewById(R.id.info_root);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final RedPack mRedPack = redPackesList.get(position);
		// The arrow's tag carries the bound item, and a new listener is attached on each bind, so
		// a recycled row toggles the item it now shows rather than the one it was built for.
		holder.iv.setTag(mRedPack);
		holder.iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggling flips isShow on the model and updates the arrow and the expandable area
				// directly, without notifying the adapter.
				RedPack mRedPack = (RedPack) v.getTag();
				if (mRedPack.isShow) {// 展示折叠的view
					mRedPack.isShow = false;
					holder.scrollHeight.setVisibility(View.GONE);
					holder.iv.setImageResource(R.drawable.red_pack_arrows_dowm);
				} else {// 展示展开的view
					mRedPack.isShow = true;
					holder.iv.setImageResource(R.drawable.red_pack_arrows_up);
					holder.scrollHeight.setVisibility(View.VISIBLE);
				}
			}
		});
		// Reapplies the stored state, since a recycled view may still show another item's expanded
		// area.
		if (mRedPack.isShow) {// 展现隐藏的view
			holder.iv.setImageResource(R.drawable.red_pack_arrows_up);
			holder.scrollHeight.setVisibility(View.VISIBLE);
		} else {// 隐藏
			holder.scrollHeight.setVisibility(View.GONE);
			holder.iv.setImageResource(R.drawable.red_pack_arrows_dowm);
		}
		holder.tvName.setText(mRedPack.title);
		// Only type 1 takes this branch; every other type value is shown as a voucher.
		if (mRedPack.type == 1) {
			holder.ticket_icon.setVisibility(View.GONE);
			holder.tvMoney.setVisibility(View.VISIBLE);
			holder.iv.setVisibility(View.VISIBLE);
			holder.tvMoney.setText("￥" + mRedPack.price);
			holder.tvValueDate.setText(context
					.getString(R.string.red_pack_enable_time_hint)
					+ DateFormateUtils
							.timeSecondsToStr(mRedPack.use_end_date));
			// Status 0 gets the orange, clickable use button. Status 1 and 2 get grey text with
			// the listener removed, so a recycled row that was usable stops reporting taps.
			switch (mRedPack.status) {
			case 0:
				holder.tvUse.setText(context.getString(R.string.use_now));
				holder.tvUse.setTextColor(context.getResources().getColor(
						R.color.text_orange));
				holder.tvMoney.setTextColor(context.getResources().getColor(
						R.color.text_orange));
				// The tag must be set before the click can fire, because onClick reads the RedPack
				// from it.
				holder.tvUse.setTag(mRedPack);
				holder.tvUse.setOnClickListener(this);
				break;
			case 1:
				holder.tvUse.setText(context.getString(R.string.have_used));
				holder.tvUse.setTextColor(context.getResources().getColor(
						R.color.text_grey));
				holder.tvMoney.setTextColor(context.getResources().getColor(
						R.color.text_grey));
				holder.tvUse.setOnClickListener(null);
				break;
			case 2:
				holder.tvUse.setText(context.getString(R.string.out_time));
				holder.tvUse.setTextColor(convertView.getResources().getColor(
						R.color.text_grey));
				holder.tvMoney.setTextColor(context.getResources().getColor(
						R.color.text_grey));
				holder.tvUse.setOnClickListener(null);
				break;
			// Other status values get the usable look, and are usable like status 0.
			default:
				holder.tvUse.setTag(mRedPack);
				holder.tvUse.setOnClickListener(this);
				holder.tvUse.setText(context.getString(R.string.use_now));
				holder.tvUse.setTextColor(convertView.getResources().getColor(
						R.color.text_orange));
				holder.tvMoney.setTextColor(context.getResources().getColor(
						R.color.text_orange));
				break;
			}
			// An empty or null use_note falls back to the default description string.
			if (!TextUtils.isEmpty(mRedPack.use_note)) {
				holder.tvDes.setText(mRedPack.use_note);
			} else {
				holder.tvDes.setText(context.getResources().getString(
						R.string.default_des));
			}
		} else {// 抵用券
			holder.ticket_icon.setVisibility(View.VISIBLE);
			holder.tvMoney.setVisibility(View.GONE);
			// INVISIBLE rather than GONE hides the arrow but keeps its space in the layout, and
			// the expandable area is forced shut whatever isShow holds.
			holder.iv.setVisibility(View.INVISIBLE);
			holder.scrollHeight.setVisibility(View.GONE);
			holder.tvValueDate.setText(context
					.getString(R.string.get_grap_ticket_date_hint)
					+ DateFormateUtils.timeSecondsToStr(mRedPack.get_time));
			holder.tvUse.setText(context.getResources().getString(
					R.string.exchange_info));
			holder.tvUse.setTextColor(convertView.getResources().getColor(
					R.color.text_grey));
			holder.tvUse.setTag(mRedPack);
			// Voucher rows use the same view id as the use button, so their taps also go out as
			// code 3.
			holder.tvUse.setOnClickListener(this);
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView tvName;
		TextView tvValueDate;
		TextView tvDes;
		TextView tvUse;
		TextView tvMoney;
		ImageView iv;
		View view;
		ImageView ticket_icon;
		LinearLayout scrollHeight;
		LinearLayout redPackInfo;
	}

	@Override
	public void onClick(View v) {
		// Only the use button's id is handled, and clicks from any other view are ignored.
		switch (v.getId()) {
		case R.id.red_pack_use:
			RedPack mRedPack = (RedPack) v.getTag();
			if (mConnectWithAdapterIF != null) {
				mConnectWithAdapterIF.connectWithAdapter(3, mRedPack, null);
			}
			break;
		}
	}
}
