/*
 * Binds MyOrder entries to order rows and sends three kinds of clicks to a ConnectWithAdapterIF:
 * the button held in tvBtnDel, the pay-or-comment button, and the row itself. The
 * isOtherPlatformTicket flag, fixed at construction, changes which status texts are shown, hides
 * the address when a row is inflated, and hides both buttons for every order. Each bind writes the
 * row position into tvBtnDel's tag, and the row click reads it back through the ViewHolder stored
 * in the row's tag.
 */
package com.prilanor.android.app.fanxue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.interfaces.ConnectWithAdapterIF;
import com.prilanor.android.app.fanxue.model.MyOrder;
import com.prilanor.android.app.fanxue.utils.Constant;
import com.prilanor.android.app.fanxue.utils.DateFormateUtils;

import java.util.ArrayList;

public class OrderAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	private ArrayList<MyOrder> orderList;
	private ConnectWithAdapterIF mConnectWithAdapterIF;
	/**
	 * This flag has no setter, so the address visibility chosen when a row is inflated stays right
	 * for recycled rows.
	 */
	private boolean isOtherPlatformTicket;
	
	public OrderAdapter(Context context,ArrayList<MyOrder> orderList,boolean isOther){
		this.context = context;
		this.orderList = orderList;
		this.isOtherPlatformTicket = isOther;
	}
	
	/**
	 * Until this is called, every click is ignored because each callback checks for null.
	 */
	public void setConnectWithAdapterIF(ConnectWithAdapterIF mConnectWithAdapterIF) {
		this.mConnectWithAdapterIF = mConnectWithAdapterIF;
	}
	
	public boolean isOtherPlatformTicket(){
		return isOtherPlatformTicket;
	}

	@Override
	public int getCount() {
		return orderList == null ? 0:orderList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	private static class ViewHolder{
		TextView tvOrderStatusShower,tvNo , tvOrderNameShower , tvTravellDateShower, tvTravelAddressShower,tvOrderCostShower,tvBtnDel ,tvBtnPayOrComment;
		TextView tvType;
		LinearLayout type_layout;
		View dis;
		View line1;
		View line2;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_item_for_order, null);
			holder = new ViewHolder();
			holder.dis = convertView.findViewById(R.id.dis);
			holder.line1 = convertView.findViewById(R.id.dash_line_1);
			// Both dash lines are drawn in a software layer. This is set once per inflated row, so
			// recycled rows keep it.
			holder.line1.setLayerType(View.LAYER_TYPE_SOFTWARE, null);  
			holder.line2 = convertView.findViewById(R.id.dash_line);
			holder.line2.setLayerType(View.LAYER_TYPE_SOFTWARE, null);  
			holder.type_layout = convertView.findViewById(R.id.type_layout);
			holder.tvType = convertView.findViewById(R.id.order_detail_type);
			holder.tvNo = convertView.findViewById(R.id.order_detail_number);
			holder.tvOrderStatusShower =convertView.findViewById(R.id.tv_order_status);
			holder.tvOrderNameShower= convertView.findViewById(R.id.tv_order_name);
			holder.tvTravellDateShower= convertView.findViewById(R.id.tv_travell_date);
			holder.tvTravelAddressShower= convertView.findViewById(R.id.tv_address);
			if(isOtherPlatformTicket){
				holder.tvTravelAddressShower.setVisibility(View.GONE);
			}
			holder.tvOrderCostShower= convertView.findViewById(R.id.tv_order_cost);
			holder.tvBtnDel = convertView.findViewById(R.id.tv_order_price);
			holder.tvBtnPayOrComment  = convertView.findViewById(R.id.tv_pay_or_comment_order);
			holder.tvBtnDel.setOnClickListener(this);
			holder.tvBtnPayOrComment.setOnClickListener(this);
			convertView.setOnClickListener(this);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		MyOrder myOrder = orderList.get(position);
		// The dis view is shown only under the last order.
		holder.dis.setVisibility(position != orderList.size()-1 ? View.GONE : View.VISIBLE);

		// An activity_type of 0 hides the type label; any other value shows Constant.getTypeName
		// for it.
		if(myOrder.activity_type != 0){
			holder.type_layout.setVisibility(View.VISIBLE);
			holder.tvType.setText(Constant.getTypeName(myOrder.activity_type));
		}else{
			holder.type_layout.setVisibility(View.GONE);
		}
		
		holder.tvNo.setText(context.getString(R.string.number)+myOrder.order_number);
		
		holder.tvOrderNameShower.setText(myOrder.order_name);
		holder.tvTravellDateShower.setText(DateFormateUtils.timeSecondsToStr(myOrder.use_time));
		holder.tvOrderCostShower.setText("￥"+myOrder.pay_price);
		holder.tvTravelAddressShower.setText(myOrder.address);
		setOrderStatusMsg(myOrder , holder.tvOrderStatusShower , holder.tvBtnDel, holder.tvBtnPayOrComment);
		// Positions are rewritten on every bind because onClick, including the row click, looks
		// them up from these tags.
		holder.tvBtnDel.setTag(position);
		holder.tvBtnPayOrComment.setTag(position);
		return convertView;
	}
	/**
	 * 设置订单状态的样式(包括/根据状态 设置按钮是否可见/设置订单状态文字说明)
	 * @param myOrder
	 * @param tvOrderStatusShower
	 * @param delBtn
	 * @param payOrCommentBtn
	 */
	private void setOrderStatusMsg(MyOrder myOrder,TextView tvOrderStatusShower,TextView delBtn ,TextView payOrCommentBtn){
		// Starts from the unpaid defaults: both buttons visible and the pay text. Any status
		// outside 0 to 6 keeps these defaults.
		int status = myOrder.status;
		int delVisibility = View.VISIBLE;
		int payOrCommentVisibility = View.VISIBLE;
		int statusStrId = R.string.status_not_pay;
		int payOrCommentStrId = R.string.pay;
		// Each case picks the status text and which buttons to hide. For example, status 2 on a
		// normal order shows status_wait_commet, hides the tvBtnDel button and relabels the other
		// button as comment_text.
		switch(status){
		case 0:
			if(isOtherPlatformTicket){
				statusStrId = R.string.status_not_need_pay;
			}else{
				statusStrId = R.string.status_not_pay;
			}
			delVisibility = View.GONE;
			break;
		case 1:
			if(isOtherPlatformTicket){
				statusStrId = R.string.status_not_pay;
			}else{
				statusStrId = R.string.status_has_pay;
			}
			payOrCommentVisibility = View.GONE;
			delVisibility = View.GONE;
			break;
		case 6:
			payOrCommentVisibility = View.GONE;
			statusStrId = R.string.status_has_reback;
			break;
		case 2:
			delVisibility = View.GONE;
			if(isOtherPlatformTicket){
				statusStrId = R.string.status_has_pay_all;
			}else{
				statusStrId = R.string.status_wait_commet;
			}
			payOrCommentStrId = R.string.comment_text;
			break;
		case 4:
			if(isOtherPlatformTicket){
				statusStrId = R.string.status_has_reback;
			}else{
				statusStrId = R.string.status_outof_date;
			}
			payOrCommentVisibility = View.GONE;
			break;
		case 5:
			payOrCommentVisibility = View.GONE;
			delVisibility = View.GONE;
			statusStrId = R.string.status_int_reback;
			break;
		case 3:
			payOrCommentVisibility = View.GONE;
			if(isOtherPlatformTicket){
				statusStrId = R.string.status_has_pay_part;
			}else{
				statusStrId = R.string.status_has_done;
			}
			break;
		}
		// Runs after the switch, so other-platform orders never show either button, whatever their
		// status.
		if(isOtherPlatformTicket)
		{
			delVisibility = View.GONE;
			payOrCommentVisibility = View.GONE;
		}
		tvOrderStatusShower.setText(statusStrId);
		delBtn.setVisibility(delVisibility);
		payOrCommentBtn.setVisibility(payOrCommentVisibility);
		// The label is set even when the button is hidden, so a recycled row always carries the
		// text for its current status.
		payOrCommentBtn.setText(payOrCommentStrId);
	}

	@Override
	public void onClick(View v) {
		int position = 0;
		switch (v.getId()) {
		case R.id.tv_order_price:
			position = (Integer)v.getTag();
			if(mConnectWithAdapterIF != null){
				// Codes 1, 3 and 2 each pass the MyOrder and the clicked view; for code 2 that
				// view is the whole row.
				mConnectWithAdapterIF.connectWithAdapter(1, orderList.get(position),v);
			}
			break;
		case R.id.tv_pay_or_comment_order:
			position = (Integer)v.getTag();
			if(mConnectWithAdapterIF != null){
				mConnectWithAdapterIF.connectWithAdapter(3, orderList.get(position),v);
			}
			break;
		default:
			// Any other id is the row view, whose tag is the ViewHolder rather than a position.
			// The position is taken from tvBtnDel's tag, which getView sets on each bind.
			ViewHolder vh = (ViewHolder)v.getTag();
			position = (Integer)vh.tvBtnDel.getTag();
			if(mConnectWithAdapterIF != null){
				mConnectWithAdapterIF.connectWithAdapter(2, orderList.get(position),v);
			}
			break;
		}
	}

}
