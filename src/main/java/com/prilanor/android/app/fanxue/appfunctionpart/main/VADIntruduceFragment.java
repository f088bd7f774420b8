/*
 * Shows the introduction tab of an activity: it fetches the intro record for activity_id from the
 * server and builds ticket rows or a time/price grid, plus a question block, from it.
 * getProductIntroduce posts the request, and on success updateUI passes the record to the host
 * through mFragmentConnectIF, stores it and calls addTicketTypes, which rebuilds the views by
 * ticket_type and type. Clicks reach onClick, TimeItemClick and PriceItemClick, which read view
 * tags to find the chosen ticket and open a browser page or the booking screen. A login broadcast
 * triggers a reload. mIntroduce, mPriceList, itemWidth and lastClickItem are shared between
 * building the views and handling clicks.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.base.BaseFragment;
import com.prilanor.android.app.fanxue.interfaces.ConnectWithAdapterIF;
import com.prilanor.android.app.fanxue.model.ActivityIntroduceModel;
import com.prilanor.android.app.fanxue.model.Introduce;
import com.prilanor.android.app.fanxue.model.SelfTicketType;
import com.prilanor.android.app.fanxue.model.SelfTicketsUnit;
import com.prilanor.android.app.fanxue.model.TicketDetailType;
import com.prilanor.android.app.fanxue.model.TicketSource;
import com.prilanor.android.app.fanxue.network.HttpRequestUtil;
import com.prilanor.android.app.fanxue.network.NetworkCallBack;
import com.prilanor.android.app.fanxue.utils.AppUtils;
import com.prilanor.android.app.fanxue.utils.DateFormateUtils;
import com.prilanor.android.app.fanxue.utils.LogUtil;
import com.prilanor.android.app.fanxue.widget.other.FlowLayout;
import com.prilanor.android.app.fanxue.widget.other.OnLoadingBar;
import com.prilanor.android.app.fanxue.widget.other.OnLoadingBar.OnRetryListener;

import java.util.ArrayList;
import java.util.HashMap;

public class VADIntruduceFragment extends BaseFragment implements OnClickListener,ConnectWithAdapterIF {

	/**活动id*/
	private String activity_id;
	private String lbs;
	/**
	 * Root view kept so updateUI can find the question views after the asynchronous load returns.
	 */
	private View fragmentUIView;

	/**
	 * Shows loading, failure and retry states; its retry listener restarts the same request.
	 */
	private OnLoadingBar mOnLoadingBar = null;

	/**门票类型父容器*/
	private LinearLayout llTicketTypeContainer;
	/**自销售门票类型，其中含有时间与价格*/
	private FlowLayout mTimeFlowLayout;
	/**
	 * Holds one cell per price of the currently selected time entry in grid mode; it is rebuilt by
	 * addPriceItem on each time click.
	 */
	private FlowLayout mPriceFlowLayout;
	/**
	 * Inflater from the activity, used for grid cells; addTicketTypes uses a separate inflater
	 * from application for the list rows.
	 */
	private LayoutInflater mInflater;
	private LinearLayout mGridViewShowLL;
	/**
	 * The time cell drawn in red; TimeItemClick greys it before highlighting the new one. It is
	 * set to the first cell whenever the grid is built.
	 */
	private TextView lastClickItem;
	/**
	 * Last loaded intro record, read later by the receiver and by every click handler to map tags
	 * back to ticket data.
	 */
	private Introduce mIntroduce;
	/**
	 * Hidden when the record has neither recommended nor self-sold tickets.
	 */
	private View distance_view;

	/**
	 * Cell width, computed only in grid mode and reused by addPriceItem so price cells line up
	 * with the time cells.
	 */
	private int itemWidth;

	/**
	 * Prices of the selected time entry; cleared and refilled before each addPriceItem call.
	 */
	private ArrayList<TicketDetailType> mPriceList = new ArrayList<TicketDetailType>();

	@Override
	public int getLayoutId() {
		return R.layout.fragment_vad_introduce;
	}

	@Override
	public void initArgumentData(Bundle data) {
		// Both values come from the fragment arguments; activity_id is sent with every request in
		// getProductIntroduce.
		activity_id =data.getString("activity_id");
		lbs = data.getString("lbs");
	}

	@Override
	public void initViewsWhenOnCreateView(View view, LayoutInflater inflater) {
		fragmentUIView = view;

		mOnLoadingBar = view.findViewById(R.id.onLoadingBar);

		mOnLoadingBar.setOnRetryListener(new OnRetryListener() {
			@Override
			public void onRetry() {
				// Puts the bar back into its loading state before the same request is sent again.
				mOnLoadingBar.startLoad();
				getProductIntroduce();
			}
		});
		mInflater = LayoutInflater.from(getActivity());
		llTicketTypeContainer = view.findViewById(R.id.ll_tickets_type_container);
		distance_view = view.findViewById(R.id.distance);
		mGridViewShowLL = view.findViewById(R.id.ticket_grid_view_show);
		mTimeFlowLayout = view.findViewById(R.id.time_flow_layout);
		mPriceFlowLayout = view.findViewById(R.id.price_flow_layout);
		// The first load starts as soon as the views are bound, so every view field above must
		// already be set.
		getProductIntroduce();
		// Registered here and unregistered in onDetach only while an activity is still
		// attached.
		getActivity().registerReceiver(mBroadcastReceiver, new IntentFilter("fanxue.action.login.login_success"));
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 登录成功  重新获取数据
			if(mIntroduce != null && mIntroduce.ticket_type == 1) {
				mOnLoadingBar.startLoad();
				getProductIntroduce();
			}
		}
	};

	@Override
	public void onDetach() {
		super.onDetach();
		if(getActivity() != null) {
			getActivity().unregisterReceiver(mBroadcastReceiver);
		}
		
	}
	
	/**
	 * The parameter shadows the field; it is copied to the field first so the click handlers see
	 * the same record.
	 */
	private void addTicketTypes(Introduce mIntroduce){
		
		this.mIntroduce = mIntroduce;
		// Clearing all three holders first keeps a reload, from a retry or a login, from adding a
		// second copy of the views.
		llTicketTypeContainer.removeAllViews();
		mTimeFlowLayout.removeAllViews();
		mPriceList.clear();
		
		ArrayList<TicketSource> ticketTui = mIntroduce.ticket_tui;
		SelfTicketsUnit selfTicketsUnit = mIntroduce.ticket_pro;

		// Returns early only when both lists are empty. A type 3 record with no recommended
		// tickets but with self-sold ones still falls through and adds nothing.
		if((ticketTui == null || ticketTui.size() == 0) && (selfTicketsUnit == null || selfTicketsUnit.ticket_price == null ||
				selfTicketsUnit.ticket_price.size() == 0)){
			distance_view.setVisibility(View.GONE);
			return;
		}

		LayoutInflater inflater = LayoutInflater.from(application);

		// Type 3 lists recommended tickets, whose buy button opens that source's url (tag read in
		// onClick).
		if(mIntroduce.ticket_type == 3){
			if(ticketTui != null && ticketTui.size() > 0) {
				for (int i = 0; i < ticketTui.size(); i++) {
					/***推荐的门票***/
					View recommendTicket = inflater.inflate(R.layout.layout_ticket_type, null);

					llTicketTypeContainer.addView(recommendTicket);

					TicketSource mTicketSource = ticketTui.get(i);

					//立即购票 跳转h5
					TextView tvBuy = recommendTicket.findViewById(R.id.tv_buy_ticket);
					// Button text depends on type: "7" or "8" gets the goods label, "5" or "6" the
					// apply label, and anything else, including null, the ticket label.
					if(String.valueOf(8).equals(mIntroduce.type) || String.valueOf(7).equals(mIntroduce.type)) {
						tvBuy.setText(getResources().getString(R.string.go_buy_goods));
					} else if(String.valueOf(5).equals(mIntroduce.type) || String.valueOf(6).equals(mIntroduce.type)) {
						tvBuy.setText(getResources().getString(R.string.go_buy_apply));
					} else {
						tvBuy.setText(getResources().getString(R.string.go_buy_ticket));
					}
					tvBuy.setOnClickListener(this);

					//来源
					TextView tvSourceFrom = recommendTicket.findViewById(R.id.tv_ticket_from);
					tvSourceFrom.setText(mTicketSource.title);

					//官网
					TextView tvTag = recommendTicket.findViewById(R.id.tv_ticket_type);
					// An empty or null tag falls back to the official-website label.
					tvTag.setText(TextUtils.isEmpty(mTicketSource.tag) ? mResources.getString(R.string.official_website):mTicketSource.tag);
					tvBuy.setTag(mTicketSource.url);

					// The separator under the last recommended row is hidden.
					if(i == ticketTui.size()-1){
						recommendTicket.findViewById(R.id.line).setVisibility(View.GONE);
					}
				}
			}
		}else if(mIntroduce.ticket_type == 2 ||mIntroduce.ticket_type == 1) {//自销门票	

			if(selfTicketsUnit == null || selfTicketsUnit.ticket_price == null ||
					selfTicketsUnit.ticket_price.size() == 0){
				// Returns before touching mGridViewShowLL or llTicketTypeContainer, so they keep
				// their earlier visibility.
				return;
			}
			
			//只有在时间多于1个并且分类为9的情况下才以时间和价格格子显示
			if(selfTicketsUnit.ticket_price.size() > 1 && "9".equals(mIntroduce.type)) {
				// Grid mode needs at least two time entries and type "9"; one entry or any other
				// type uses the list below.
				mGridViewShowLL.setVisibility(View.VISIBLE);
				llTicketTypeContainer.setVisibility(View.GONE);
				ArrayList<SelfTicketType> listData = new ArrayList<SelfTicketType>();
				listData.addAll(selfTicketsUnit.ticket_price);
				
				//获取屏幕宽度
				int width = AppUtils.getDeviceScreenWidth(getActivity());
				
				int RLPadding = AppUtils.dp2px(getActivity(), 15)*2;
				int itemPadding = AppUtils.dp2px(getActivity(), 10)*2;
				// Three cells share the width left after the side and cell paddings. For example,
				// with a width of 1080 and paddings of 90 and 60, itemWidth is (1080-90-60)/3 =
				// 310.
				itemWidth = (int)((width-RLPadding-itemPadding)*1.0f/3);
				

				for(int i=0; i<listData.size(); i++) {
					final TextView tvTitle = (TextView) this.mInflater.inflate(R.layout.adapter_item_for_ticket_time, null);
					tvTitle.setWidth(itemWidth);
					tvTitle.setOnClickListener(VADIntruduceFragment.this);
					String type_title = listData.get(i).type_title;
					//如果有空格要换一行显示
					if(type_title.contains(" ")) {
						// Only the first space splits the title: "Sat 10:00 AM" becomes "Sat" and
						// "10:00 AM" on two lines.
						String str1 = type_title.substring(0, type_title.indexOf(" "));
						String str2 = type_title.substring(type_title.indexOf(" ")+1, type_title.length());
						StringBuilder stringBuilder = new StringBuilder(str1).append("\n").append(str2);
						tvTitle.setText(stringBuilder.toString());
					} else {
						tvTitle.setText(type_title);
					}

					//默认第一个时间点击过
					if(i == 0) {
						tvTitle.setBackgroundResource(R.drawable.shape_rc_5_solid_red);
						tvTitle.setTextColor(application.getResources().getColor(R.color.white));
						// The first entry starts selected so that its prices can be shown right
						// after the loop.
						lastClickItem = tvTitle;
					}
					tvTitle.setTag(i);
					// This replaces the listener set a few lines above, so time cells go to
					// TimeItemClick and not to onClick. The tag is the entry index that
					// TimeItemClick reads.
					tvTitle.setOnClickListener(new TimeItemClick());
					mTimeFlowLayout.addView(tvTitle);
					
				}
				
				// When the count is 1, 4, 7 and so on, the last row would hold one cell; an
				// invisible filler of the same width is added after it. For example, 4 entries
				// give rows of 3 and 1+1.
				if((listData.size()-1)%3 == 0){
					TextView tvTitle = (TextView) this.mInflater.inflate(R.layout.adapter_item_for_ticket_time, null);
					tvTitle.setWidth(itemWidth);
					tvTitle.setVisibility(View.INVISIBLE);
					mTimeFlowLayout.addView(tvTitle);
				}



				// Loads the prices of entry 0, the highlighted one, and passes 0 as its time index
				// for the price tags.
				mPriceList.addAll(listData.get(0).price);
				addPriceItem(0);
				
			} else {
				mGridViewShowLL.setVisibility(View.GONE);
				llTicketTypeContainer.setVisibility(View.VISIBLE);
				for (int i = 0; i < selfTicketsUnit.ticket_price.size(); i++) {
				// The list loop below runs for every type that is not grid mode and for type "9"
				// with a single entry.
				SelfTicketType mSelfTicketType = selfTicketsUnit.ticket_price.get(i);
				/***自销门票***/
				View ticketType = inflater.inflate(R.layout.layout_self_seller_ticket_type_view, null);

				TextView tvItemTitle = ticketType.findViewById(R.id.tv_short_info_shower);
				tvItemTitle.setText(mSelfTicketType.type_title);
				LinearLayout llTypeContainer = ticketType.findViewById(R.id.ll_type_container);
				ArrayList<TicketDetailType> detailTicketType = mSelfTicketType.price;
				// If the last entry is skipped here, no separator is hidden in the rows already
				// added.
				if(detailTicketType == null || detailTicketType.size() == 0){
					// An entry with no prices is skipped. Later entries are still added to the
					// container.
					continue;
				}

				for(int j=0;j<detailTicketType.size();j++){

					TicketDetailType mTicketDetailType = detailTicketType.get(j);

					View typeView = inflater.inflate(R.layout.layout_self_seller_ticket_type_item_view, null);


					// Only the final price of the final entry loses its separator, drawn as
					// INVISIBLE so the row keeps its height.
					if(i==selfTicketsUnit.ticket_price.size()-1){
						if(j==detailTicketType.size()-1){
							typeView.findViewById(R.id.line).setVisibility(View.INVISIBLE);
						}
					}

					TextView tv = typeView.findViewById(R.id.tv_ticket_name);
					tv.setText(mTicketDetailType.title);
					tv.setTag(mTicketDetailType);

					TextView tv1 = typeView.findViewById(R.id.tv_ticket_price);
					tv1.setText(mResources.getString(R.string.tag_yuan_sign)+AppUtils.formatFeeFloat(mTicketDetailType.price));

					TextView tv2 = typeView.findViewById(R.id.tv_ticket_sence_price);
					// A b_price of exactly 0 leaves the struck-through price blank.
					if(0d == mTicketDetailType.b_price){
						tv2.setText("");
					}else{
						// setFlags replaces every paint flag, so anti-aliasing has to be switched
						// on again afterwards.
						tv2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
						tv2.getPaint().setAntiAlias(true);

						tv2.setText(mResources.getString(R.string.tag_yuan_sign)+AppUtils.formatFeeFloat(mTicketDetailType.b_price));
					}

					TextView buy_tv = typeView.findViewById(R.id.buy_ticket); 
					if(String.valueOf(8).equals(mIntroduce.type) || String.valueOf(7).equals(mIntroduce.type)) {
						buy_tv.setText(getResources().getString(R.string.go_buy_goods));
					} else if(String.valueOf(5).equals(mIntroduce.type) || String.valueOf(6).equals(mIntroduce.type)) {
						buy_tv.setText(getResources().getString(R.string.go_buy_apply));
					} else {
						buy_tv.setText(getResources().getString(R.string.go_buy_ticket));
					}
					
					//需要先判断是否过期 
					boolean isOutOfDate = false;
					// End dates of 8 characters or fewer are never treated as expired, so such
					// tickets stay open for sale.
					if(!TextUtils.isEmpty(mIntroduce.end_date) && mIntroduce.end_date.length() > 8) {
						long endTimeMillions = DateFormateUtils.getEndDateTimeMillions(mIntroduce.end_date);
						if(endTimeMillions < System.currentTimeMillis()) {
							isOutOfDate = true;
						}
					}
					
					// Expired or sold-out buttons get neither a listener nor a tag, so only
					// buttons with stock can reach goBookTicket.
					if(isOutOfDate) {
						buy_tv.setBackgroundResource(R.drawable.shape_rc_5_content_grey);
						buy_tv.setText(R.string.finished);
					} else {
						if(mTicketDetailType.num == 0) {
							buy_tv.setBackgroundResource(R.drawable.shape_rc_5_content_grey);
							buy_tv.setText(R.string.no_ticket);
						} else {
							buy_tv.setOnClickListener(this);
							// The tag "i/j" is the entry index and the price index; for example,
							// the second price of the first entry is "0/1".
							buy_tv.setTag(i+"/"+j);
						} 
					}
					
					llTypeContainer.addView(typeView);
				}

				llTicketTypeContainer.addView(ticketType);

				}
			}
		}
	}
	
	/**
	 * Here j is the index of the selected time entry, and i walks mPriceList; each clickable cell
	 * is tagged "j/i", the same order goBookTicket parses.
	 */
	private void addPriceItem(int j) {
		mPriceFlowLayout.removeAllViews();
		for(int i=0; i<mPriceList.size(); i++) {
			TicketDetailType ticketDetailType = mPriceList.get(i);
			
			LogUtil.printLogI("ticketDetailType***="+ticketDetailType.title);
			View view = mInflater.inflate(R.layout.adapter_item_for_ticket_price, null);
			TextView priceTv = view.findViewById(R.id.price_tv);
			TextView titleTv = view.findViewById(R.id.title_tv);
			titleTv.setText(ticketDetailType.title);
			
			//需要先判断是否过期
			boolean isOutOfDate = false;
			if(!TextUtils.isEmpty(mIntroduce.end_date) && mIntroduce.end_date.length() > 8) {
				long endTimeMillions = DateFormateUtils.getEndDateTimeMillions(mIntroduce.end_date);
				if(endTimeMillions < System.currentTimeMillis()) {
					isOutOfDate = true;
				}
			}
			
			if(isOutOfDate) {
				priceTv.setText(R.string.finished);
				priceTv.setTextColor(application.getResources().getColor(R.color.white));
				titleTv.setTextColor(application.getResources().getColor(R.color.white));
				view.setBackgroundResource(R.drawable.shape_rc_5_content_grey);
			} else {
				if(ticketDetailType.num == 0) {
					priceTv.setText(R.string.no_ticket);
					priceTv.setTextColor(application.getResources().getColor(R.color.white));
					titleTv.setTextColor(application.getResources().getColor(R.color.white));
					view.setBackgroundResource(R.drawable.shape_rc_5_content_grey);
				} else {
					// Unlike the list rows, the price is shown with String.valueOf and not
					// AppUtils.formatFeeFloat.
					priceTv.setText(application.getResources().getString(R.string.tag_yuan_sign)+String.valueOf(ticketDetailType.price));
					view.setOnClickListener(new PriceItemClick());
					view.setTag(j+"/"+i);
				}
			}
			
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(p);
			mPriceFlowLayout.addView(view);
		}
		
		// The same single-cell last-row filler as for the time cells, sized by itemWidth. For
		// example, 7 prices give rows of 3, 3 and 1+1.
		if((mPriceList.size()-1)%3 == 0){
			View view = mInflater.inflate(R.layout.adapter_item_for_ticket_price, null);
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(p);
			view.setVisibility(View.INVISIBLE);
			mPriceFlowLayout.addView(view);
		}
	}
	
	private class TimeItemClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The tag is the Integer index set when the time cell was built.
			final int index = (Integer) v.getTag();
			
			LogUtil.printLogI("index="+index);
			// lastClickItem is never null here, because the grid sets it to the first cell before
			// any time cell can be clicked.
			lastClickItem.setBackgroundResource(R.drawable.shape_rc_5_grey);
			lastClickItem.setTextColor(application.getResources().getColor(R.color.text_black));
			lastClickItem = (TextView) v;
			
			lastClickItem.setBackgroundResource(R.drawable.shape_rc_5_solid_red);
			lastClickItem.setTextColor(application.getResources().getColor(R.color.white));
		
			if(mIntroduce != null) {
				// The index points into ticket_price, the same list whose copy built the time
				// cells.
				ArrayList<TicketDetailType> prices = mIntroduce.ticket_pro.ticket_price.get(index).price;
				mPriceList.clear();
				mPriceList.addAll(prices);
				
				LogUtil.printLogI("prices="+prices.size());
				
				addPriceItem(index);
			}
		}
		
	}
	
	private class PriceItemClick implements OnClickListener{
		@Override
		public void onClick(View v) {
			// Price cells share the booking path of the list buttons, since both carry an
			// "entry/price" tag.
			goBookTicket(v);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_buy_ticket:	//跳转第三方购票
			// For type 3 rows the tag holds the source url set in addTicketTypes.
			String orderUrl = (String) v.getTag();
			goToBookTicket(orderUrl);
			break;
		case R.id.buy_ticket://还需要带一个选择项目下标
			goBookTicket(v);
			break;
		default:
			break;
		}
	}

	/**
	 * 跳转去订票界面
	 * @param v
	 */
	private void goBookTicket(View v) {
		//如果没有登录	跳转登录
		if(mIntroduce != null) {
			// Nothing happens unless checkLoginStatus returns true; the booking screen is opened
			// only for a logged-in user.
			if(application.checkLoginStatus(getActivity(), true)){
				// The record is handed to the application object before either screen starts.
				FXApplication.getInstance().setmIntroduce(mIntroduce);
				String tag = (String) v.getTag();
				// The first part indexes mIntroduce.ticket_pro.ticket_price and the second indexes
				// that entry's price list, as tagged in addTicketTypes and addPriceItem.
				int i = Integer.valueOf(tag.split("/")[0]);
				int j = Integer.valueOf(tag.split("/")[1]);
				TicketDetailType mTicketDetailType = mIntroduce.ticket_pro.ticket_price.get(i).price.get(j);
				// Type 1 opens the price's orderUrl in the browser; type 2 opens
				// BookTicketsActivity with both indexes; any other ticket_type does nothing here.
				if(mIntroduce.ticket_type == 1) {
					goToBookTicket(mTicketDetailType.orderUrl);
				} else if(mIntroduce.ticket_type == 2){
					Intent bookIntent = new Intent(getActivity(),BookTicketsActivity.class);
					bookIntent.putExtra("actvitiy_id", activity_id);
					bookIntent.putExtra("actvitiy_name", mIntroduce.name);
					if(mIntroduce.ticket_pro != null) {
						bookIntent.putExtra("ticketId", String.valueOf(mIntroduce.ticket_pro.id));
						// An is_identity value of 1 is passed as true, and any other value as
						// false.
						bookIntent.putExtra("isForceAddTravellers",mIntroduce.ticket_pro.is_identity == 1);
					}
					bookIntent.putExtra("i", i);
					bookIntent.putExtra("j", j);
					startActivity(bookIntent);
				}
			} 
		}
		
	}
	/**
	 * 跳转连接页
	 * @param url
	 */
	private void goToBookTicket(String url) {
		// Opens BrowserActivity with the url as its targetUrl extra, with no check for a null url.
		Intent intent = new Intent(getActivity(), BrowserActivity.class);
		intent.putExtra("targetUrl", url);
		getActivity().startActivity(intent);
	}
	
	private void getProductIntroduce(){
		// user_id is added only when a user with a non-empty id is stored; otherwise only
		// activity_id is posted.
		HashMap<String, String>param = new HashMap<String, String>();
		param.put("activity_id", activity_id);
		if(application.getUserInfo() != null && !TextUtils.isEmpty(application.getUserInfo().id)) {
			param.put("user_id", application.getUserInfo().id);
		}

		StringBuilder sb = new StringBuilder("https://api.ticketapp.example/").append("index.php/").append("activity/show_intro");
		HttpRequestUtil.doHttpPostWithTimeLineMD5(sb.toString(), param, ActivityIntroduceModel.class, new NetworkCallBack<ActivityIntroduceModel>(){
			@Override
			public void onSuccess(ActivityIntroduceModel t) {
				// A reply without result counts as a failed load, while a network failure shows
				// the retry state, whose listener calls this method again.
				if (t.result == null) {
					mOnLoadingBar.failedLoad(null);
				} else {
					mOnLoadingBar.stopLoadLoad();
					updateUI(t.result);
				}
			}

			@Override
			public void onFailed(Object object) {
				mOnLoadingBar.errorLoadWithRetry(null);
			}
		});
	}

	/**
	 * The host is told first with id 1, then the fields and views are filled from the same record.
	 */
	private void updateUI(Introduce mIntroduce){

		//通过观察者传递到主界面
		if(mFragmentConnectIF != null){
			mFragmentConnectIF.onFragmentCallActivity(1, mIntroduce);
		}
		this.mIntroduce = mIntroduce;
		//添加门票类型
		addTicketTypes(mIntroduce);

		//其他问题
		if(TextUtils.isEmpty(mIntroduce.question_answer)){
			fragmentUIView.findViewById(R.id.ll_other_question).setVisibility(View.GONE);
		}else {
			TextView tv = fragmentUIView.findViewById(R.id.tv_question_shower);

			tv.setText(mIntroduce.question_answer);
		}
	}

	@Override
	public void connectWithAdapter(int connectId, Object data, View view) {
		// The data is cast to a list of prices; null is treated as an empty list.
		ArrayList<TicketDetailType> prices = (ArrayList<TicketDetailType>) data;

		if(prices == null) {
			prices = new ArrayList<TicketDetailType>();
		}
		for(TicketDetailType type : prices) {
			LogUtil.printLogI("type"+type.title);
		}
		LogUtil.printLogI("prices****"+prices.size());
		// Only mPriceList is replaced; addPriceItem is not called, so the price cells on screen
		// stay as they were.
		mPriceList.clear();
		for(TicketDetailType type : prices) {
			mPriceList.add(type);
		}
		LogUtil.printLogI("mPriceList"+mPriceList.size());
	}
}
