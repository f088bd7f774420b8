/*
 * Builds an order form for one activity: every ticket price from the application's shared
 * Introduce is listed with a counter, and a running total is shown after any chosen red pack is
 * deducted. The price picked by the intent indices "i" and "j" goes into selectTicketContainer
 * with a count of 1, and all other prices go into a list that collapses when it is long.
 * Travellers, date, red pack and delivery address come back from child activities through
 * onActivityResult. On pay, goToMakeOrder reads the counts back from the AddOrMinusView widgets
 * and checks them against the travellers, then makeOrderToApi posts the order. A status of 1 leads
 * to the order detail screen, any other status to PayOrderActivity, and a pay-success broadcast
 * closes this screen.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.appfunctionpart.classify.PlanActivity;
import com.prilanor.android.app.fanxue.appfunctionpart.person.MyHongBaoActivity;
import com.prilanor.android.app.fanxue.appfunctionpart.person.OrderDetailActivity;
import com.prilanor.android.app.fanxue.appfunctionpart.person.TrallerListActivity;
import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.base.BaseActivity;
import com.prilanor.android.app.fanxue.base.BaseHanlder;
import com.prilanor.android.app.fanxue.interfaces.OnPerpareCountAddOrMinusListener;
import com.prilanor.android.app.fanxue.model.BaseModel;
import com.prilanor.android.app.fanxue.model.Introduce;
import com.prilanor.android.app.fanxue.model.MyOrderUnit;
import com.prilanor.android.app.fanxue.model.PreOrderUnit;
import com.prilanor.android.app.fanxue.model.RedPack;
import com.prilanor.android.app.fanxue.model.SelfSellerTicketsSelectedValue;
import com.prilanor.android.app.fanxue.model.SelfTicketType;
import com.prilanor.android.app.fanxue.model.TicketDetailType;
import com.prilanor.android.app.fanxue.model.Traveller;
import com.prilanor.android.app.fanxue.model.UserInfo;
import com.prilanor.android.app.fanxue.network.HttpRequestUtil;
import com.prilanor.android.app.fanxue.network.NetworkCallBack;
import com.prilanor.android.app.fanxue.utils.AppUtils;
import com.prilanor.android.app.fanxue.utils.DateFormateUtils;
import com.prilanor.android.app.fanxue.utils.DialogUtils;
import com.prilanor.android.app.fanxue.utils.LogUtil;
import com.prilanor.android.app.fanxue.utils.ToastUtil;
import com.prilanor.android.app.fanxue.widget.other.AddOrMinusView;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 填写订单Activity
 */
public class BookTicketsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code for the address picker; its returned "address_id" is handed to goToMakeOrder,
	 * which then takes the delayed order path.
	 */
	private static final int GET_ADDRESS = 90;

	/**
	 * activity_id is read from the extra spelled "actvitiy_id"; ticketId is only forwarded to the
	 * red pack chooser.
	 */
	public String activity_id, actvitiy_name, ticketId;
	private LinearLayout llTicketsTypeContainer, selectTicketContainer;
	private TextView tvDateShower, tvTotalCost, moreTicketTv;
	private LinearLayout llTravellersContainer, other_ticker_info;

	/**
	 * Set only from the date picker result (request 101); paying is blocked while it is empty
	 * unless isBookOrToy is true.
	 */
	private String selectedDate;
	/**
	 * When true and the item is not a court or mall item, the traveller count must equal the
	 * ticket headcount and every traveller needs an identity.
	 */
	private boolean isForceAddTravellers;
	/**
	 * Indices into ticket_price and then into that entry's price list, naming the entry that
	 * starts preselected with a count of 1.
	 */
	private int ticketTypeIndex, priceIndex;
	/**
	 * Sum of price times count over all counters, before any red pack; the red pack is subtracted
	 * only when the total is displayed.
	 */
	private float totalCost;

	/**
	 * Chosen when pay is pressed for delivery items and forwarded to PayOrderActivity if an
	 * address was given.
	 */
	private String express_price;
	private Introduce mIntroduce;
	/**
	 * Red pack the user picked, or null; its price lowers the displayed total and its id is sent
	 * as redpack_id[0].
	 */
	private RedPack mRedPack;

	// 是否是订场或者商城物品 为true不需要选择时间
	private boolean isBookOrToy;
	/**
	 * Carries the deferred order request after an address has been picked.
	 */
	BaseHanlder<BookTicketsActivity> mHandler;

	@Override
	public int getLayoutId() {
		return R.layout.activity_book_tickets;
	}

	@Override
	public void initIntentData(Intent intent) {
		activity_id = intent.getStringExtra("actvitiy_id");
		actvitiy_name = intent.getStringExtra("actvitiy_name");
		ticketId = intent.getStringExtra("ticketId");
		isForceAddTravellers = intent.getBooleanExtra("isForceAddTravellers", false);
		// Both indices default to 0, so without extras the first price of the first ticket type is
		// preselected.
		ticketTypeIndex = intent.getIntExtra("i", 0);
		priceIndex = intent.getIntExtra("j", 0);
		// The shared Introduce must already be set, because its type is read on the next line with
		// no null check.
		mIntroduce = FXApplication.getInstance().getmIntroduce();
		// 买场地或者商城物品 true
		if (String.valueOf(7).equals(mIntroduce.type) || String.valueOf(8).equals(mIntroduce.type)) {
			isBookOrToy = true;
		}
	}

	@Override
	public void initViewsWhenOnCreate() {
		findViewById(R.id.ibtn_left).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_center)).setText(R.string.fill_order_msg);
		tvDateShower = findViewById(R.id.tv_ticket_date_shower);
		tvTotalCost = findViewById(R.id.tv_total_cost);
		llTravellersContainer = findViewById(R.id.ll_traveller_container);
		llTicketsTypeContainer = findViewById(R.id.ll_tickets_container);
		selectTicketContainer = findViewById(R.id.select_ticket_container);
		other_ticker_info = findViewById(R.id.other_ticker_info);
		TextView tv = findViewById(R.id.tv_name);
		tv.setText(actvitiy_name);
		mCollapsedTv = findViewById(R.id.shrink_tv);
		mCollapsedTv.setOnClickListener(this);
		moreTicketTv = findViewById(R.id.more_ticket_info);
		// Types "8" and "7" use the goods label and "5" and "6" the course label; any other type
		// keeps the layout's own text.
		if (String.valueOf(8).equals(mIntroduce.type) || String.valueOf(7).equals(mIntroduce.type)) {
			moreTicketTv.setText(getResources().getString(R.string.other_goods));
		} else if (String.valueOf(5).equals(mIntroduce.type) || String.valueOf(6).equals(mIntroduce.type)) {
			moreTicketTv.setText(getResources().getString(R.string.other_course));
		}
		View ticketView = findViewById(R.id.rl_ticket_date);
		ticketView.setOnClickListener(this);
		// Court and mall items hide the date row and the traveller section, matching the pay
		// handler, which skips the date check for them.
		if (isBookOrToy) {
			ticketView.setVisibility(View.GONE);
			findViewById(R.id.traveller_layout).setVisibility(View.GONE);
			llTravellersContainer.setVisibility(View.GONE);
		}
		findViewById(R.id.tv_add_traveller).setOnClickListener(this);
		findViewById(R.id.tv_add_hb).setOnClickListener(this);
		findViewById(R.id.iv_del_hb).setOnClickListener(this);
		findViewById(R.id.tv_pay).setOnClickListener(this);
		// Must run after tvTotalCost is found, because the preselected entry calls
		// updateTotalCost, which writes to it.
		addTickTypes();
		// The dashed lines are drawn on a software layer, which renders dash path effects that
		// hardware acceleration can leave out.
		findViewById(R.id.fill_order_dash_line1).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		findViewById(R.id.fill_order_dash_line2).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		addBroadCastReceiverAction("fanxue.action.pay.result_success");
		// Messages are passed on only while the referenced activity exists and is not finishing,
		// so an order queued just before leaving is dropped.
		mHandler = new BaseHanlder<BookTicketsActivity>(this) {
			@Override
			public void handleMessage(android.os.Message msg) {
				if (mRefrence != null && mRefrence.get() != null && !mRefrence.get().isFinishing()) {
					mRefrence.get().handleMessage(msg);
				}
			}
		};
		// Preselects one traveller: the one whose phone equals the user's phone, otherwise the
		// first. For example, with travellers A, B and C and the user's phone matching B, only B
		// is selected.
		UserInfo userInfo = FXApplication.getInstance().getUserInfo();
		ArrayList<Traveller> travelers = userInfo.travelers;
		// With no saved travellers nothing is preselected and the traveller rows stay empty.
		if (travelers == null || travelers.size() == 0) {
			return;
		}
		String phone = userInfo.phone;
		int pos = -1;
		for (int i = 0; i < travelers.size(); i++) {
			if (phone.equals(travelers.get(i).phone)) {
				pos = i;
				break;
			}
		}
		if (pos == -1) {
			Traveller traveller = travelers.get(0);
			traveller.isSelected = true;
			selectedTravellersList.add(traveller);
		} else {
			Traveller traveller = travelers.get(pos);
			traveller.isSelected = true;
			selectedTravellersList.add(traveller);
		}
		updateTravellerUI();
	}

	/**
	 * Unpacks the bundle built in goToMakeOrder and sends the order with the stored ticket list
	 * and address id.
	 */
	private void handleMessage(android.os.Message msg) {
		Bundle bundle = msg.getData();
		String expressId = bundle.getString("expressId");
		@SuppressWarnings("unchecked")
		ArrayList<SelfSellerTicketsSelectedValue> selectedTicketsList = (ArrayList<SelfSellerTicketsSelectedValue>) bundle
				.getSerializable("selectedTicketsList");
		makeOrderToApi(selectedTicketsList, expressId);
	}

	@Override
	public void onBroadCastArrval(Context context, Intent intent, String action) {
		super.onBroadCastArrval(context, intent, action);
		// A successful payment elsewhere ends this form, so going back does not return to a stale
		// order.
		if (action.equals("fanxue.action.pay.result_success")) {
			finish();
			return;
		}
	}

	/**
	 * 动态添加门票类型
	 */
	private void addTickTypes() {
		// Nothing is built when there is no Introduce or no prices; ticket_pro itself is read
		// without a check.
		if (mIntroduce == null || mIntroduce.ticket_pro.ticket_price.size() == 0) {
			return;
		}
		selectTicketContainer.setVisibility(View.VISIBLE);
		selectTicketContainer.removeAllViews();
		for (int i = 0; i < mIntroduce.ticket_pro.ticket_price.size(); i++) {
			SelfTicketType selfTicketType = mIntroduce.ticket_pro.ticket_price.get(i);
			String title = selfTicketType.type_title;
			for (int j = 0; j < selfTicketType.price.size(); j++) {
				TicketDetailType detailType = selfTicketType.price.get(j);
				// For example, with ticketTypeIndex 1 and priceIndex 0, only entry (1, 0) goes to
				// the top container with a count of 1, and every other entry gets a count of 0 in
				// the list below.
				if (i == ticketTypeIndex && j == priceIndex) {
					RelativeLayout rl = (RelativeLayout) getLayoutInflater().inflate(
							R.layout.ticket_type_controller_view_select, null);
					// Both item layouts must keep the AddOrMinusView as child 0 and the label as
					// child 1; goToMakeOrder reads them back by the same positions.
					TextView tv = (TextView) rl.getChildAt(1);
					// The label is "type_title title" then the price after a yen sign, and the
					// span colours from the yen sign to the end, so "Adult Weekday ¥80" turns
					// "¥80" orange.
					String price = title + " " + detailType.title + "\t \uffe5" + detailType.price;
					SpannableStringBuilder builder = new SpannableStringBuilder(price);
					ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.text_orange));
					builder.setSpan(redSpan, price.indexOf("\uffe5"), price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv.setText(builder);
					AddOrMinusView aom = (AddOrMinusView) rl.getChildAt(0);
					aom.setTagData(detailType);
					aom.setOnPerpareCountAddOrMinusListener(mAddOrMinusListener);
					aom.setDefaultCount(1);
					// 默认选中传入的门票
					selectTicketContainer.addView(rl);
					// A preset count does not pass through prepareAdd, so its price is added to
					// the total here once.
					updateTotalCost(detailType.price);

				} else {
					RelativeLayout rl_other = (RelativeLayout) getLayoutInflater().inflate(R.layout.ticket_type_controller_view, null);
					TextView tv = (TextView) rl_other.getChildAt(1);
					String price = title + " " + detailType.title + "   \uffe5" + detailType.price;
					SpannableStringBuilder builder = new SpannableStringBuilder(price);
					ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.text_orange));
					builder.setSpan(redSpan, price.indexOf("\uffe5"), price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv.setText(builder);
					AddOrMinusView aom = (AddOrMinusView) rl_other.getChildAt(0);
					aom.setTagData(detailType);
					aom.setOnPerpareCountAddOrMinusListener(mAddOrMinusListener);
					aom.setDefaultCount(0);
					// 默认不选择任何一个
					if (llTicketsTypeContainer.getVisibility() == View.GONE) {
						llTicketsTypeContainer.setVisibility(View.VISIBLE);
						llTicketsTypeContainer.removeAllViews();
						other_ticker_info.setVisibility(View.VISIBLE);
					}
					llTicketsTypeContainer.addView(rl_other);
				}
			}
		}
		// With more than three other entries, the list is collapsed to its first three rows once
		// their real heights are known before drawing.
		if (llTicketsTypeContainer.getChildCount() > 3) {
			mCollapsedTv.setVisibility(View.VISIBLE);
			ViewTreeObserver observer = llTicketsTypeContainer.getViewTreeObserver();
			observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

				@Override
				public boolean onPreDraw() {
					// Measuring happens once; later pre-draw passes go through untouched, since
					// the heights below would otherwise keep growing.
					if (isMeasure) {
						return true;
					}
					for (int i = 0; i < llTicketsTypeContainer.getChildCount(); i++) {
						View childView = llTicketsTypeContainer.getChildAt(i);
						// viewHeight becomes the sum of all row heights and viewMinHeight the sum
						// of the first three; these are the two ends of the animation.
						viewHeight += childView.getHeight();
						if (i < 3) {
							viewMinHeight += childView.getHeight();
						}
						LogUtil.printLogI("childView.getHeight()" + childView.getHeight());
					}
					ViewGroup.LayoutParams params = AppUtils.getLayoutParams(llTicketsTypeContainer);
					params.height = viewMinHeight;
					llTicketsTypeContainer.setLayoutParams(params);
					llTicketsTypeContainer.requestLayout();
					isCollapsed = true;
					isMeasure = true;
					// 至少要求动画时长不小于50毫秒
					duration = (llTicketsTypeContainer.getChildCount() - 3) * 50;
					// Returning false skips this frame, so the first frame shown already uses the
					// collapsed height.
					return false;
				}
			});
		}
	}

	/**
	 * Adds a signed delta to totalCost and redraws. A delta of 0 only redraws, which is used after
	 * the red pack changes. For example, a total of 30 with a red pack of 50 gives -20, which is
	 * shown as 0; the small threshold also turns float leftovers near zero into 0.
	 */
	private void updateTotalCost(float values) {
		totalCost += values;
		float cost = totalCost;
		if (mRedPack != null) {
			cost -= mRedPack.price;
			cost = cost <= 0.0001f ? 0 : cost;
		}
		tvTotalCost.setText("\uffe5" + AppUtils.formatFeeFloat(cost));
	}

	/**
	 * Shared by the traveller rows, the selection and edit intents, the headcount check and the
	 * travel_id order fields.
	 */
	private ArrayList<Traveller> selectedTravellersList = new ArrayList<Traveller>();
	/**
	 * Each callback returns whether the counter may take the new count; only accepted changes move
	 * totalCost.
	 */
	OnPerpareCountAddOrMinusListener mAddOrMinusListener = new OnPerpareCountAddOrMinusListener() {

		@Override
		public boolean prepareMinus(Object tag, int preCount, int nextCount) {
			TicketDetailType mTicketDetailType = (TicketDetailType) tag;
			boolean isValideMinus = false;
			// A step below zero is refused and leaves the total alone.
			if (nextCount >= 0) {
				updateTotalCost(-mTicketDetailType.price);
				isValideMinus = true;
			}
			return isValideMinus;
		}

		@Override
		public boolean prepareAdd(Object tag, int preCount, int nextCount, boolean showXuxiandu) {
			TicketDetailType mTicketDetailType = (TicketDetailType) tag;
			boolean isValideAdd = true;
			// Counts up to num are allowed: with num 2, the third add is refused. A message is
			// shown only when showXuxiandu is true, otherwise the refusal is silent.
			if (nextCount <= mTicketDetailType.num) {
				updateTotalCost(mTicketDetailType.price);
				isValideAdd = true;
			} else if (!showXuxiandu) {
				isValideAdd = false;
			} else {
				String s = "";
				// A num of 0 gets the no-tickets message instead of the limit message.
				if (mTicketDetailType.num == 0) {
					s = mResources.getString(R.string.no_ticket_for_this_type_now);
				} else {
					s = mResources.getString(R.string.reach_top_level_count, mTicketDetailType.num);
				}
				showToast(s);
				isValideAdd = false;
			}
			return isValideAdd;
		}
	};

	private int viewHeight;
	private int viewMinHeight;
	private TextView mCollapsedTv;
	/**
	 * Default animation length, replaced by 50 ms per hidden row once the list is measured.
	 */
	private int duration = 600;
	private boolean isCollapsed;
	private boolean isMeasure;

	/**
	 * Rebuilds one row per selected traveller in list order. onClick matches these rows under
	 * R.id.rl_travel_item, so the edit path needs the item layout's root to carry that id.
	 */
	private void updateTravellerUI() {
		llTravellersContainer.removeAllViews();
		for (int i = 0; i < selectedTravellersList.size(); i++) {
			Traveller traveller = selectedTravellersList.get(i);
			View view = getLayoutInflater().inflate(R.layout.book_ticket_show_traveller_item, null);
			TextView tv = view.findViewById(R.id.tv_name);
			tv.setText(getResources().getString(R.string.name) + traveller.name);
			TextView tv1 = view.findViewById(R.id.tv_id);
			// An empty identity or phone hides that line instead of showing a bare label.
			if (TextUtils.isEmpty(traveller.identity)) {
				tv1.setVisibility(View.GONE);
			} else {
				tv1.setText(traveller.identity);
			}
			tv1 = view.findViewById(R.id.tv_phone);
			if (TextUtils.isEmpty(traveller.phone)) {
				tv1.setVisibility(View.GONE);
			} else {
				tv1.setText(getResources().getString(R.string.phone) + traveller.phone);
			}
			llTravellersContainer.addView(view);
			view.setOnClickListener(this);
			view.setTag(traveller);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_travel_item:
			Traveller traveller = (Traveller) v.getTag();
			// Opens the traveller editor in mode 2; its result (request 103) replaces the matching
			// traveller by id.
			Intent modifytravellerIntent = new Intent(this, EditBookerMsgActivity.class);
			modifytravellerIntent.putExtra("traveller", traveller);
			modifytravellerIntent.putExtra("type", 2);
			startActivityForResult(modifytravellerIntent, 103);
			break;
		case R.id.ibtn_left:
			finish();
			break;
		// 取消使用红包
		case R.id.iv_del_hb:
			findViewById(R.id.tv_hb_value).setVisibility(View.GONE);
			findViewById(R.id.tv_add_hb).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_hb_msg).setVisibility(View.GONE);
			// 这里重置数据
			mRedPack = null;
			updateTotalCost(0);
			break;
		case R.id.tv_add_hb:
			Intent intentChoiseHb = new Intent(this, MyHongBaoActivity.class);
			intentChoiseHb.putExtra("ticketId", ticketId);
			intentChoiseHb.putExtra("choiseHbEnable", true);
			startActivityForResult(intentChoiseHb, 1009);
			break;
		case R.id.shrink_tv:
			collapsedOrExpand();
			break;
		case R.id.tv_add_traveller:
			Intent travellerIntent = new Intent(this, TrallerListActivity.class);
			travellerIntent.putExtra("isSelectedEnable", true);
			// The current selection is passed so the picker can mark it; result 102 replaces the
			// whole list.
			travellerIntent.putExtra("selectedList", selectedTravellersList);
			startActivityForResult(travellerIntent, 102);
			break;
		case R.id.rl_ticket_date:
			// The date picker gets the activity's start date when known; its result (request 101)
			// fills selectedDate.
			Intent dateIntent = new Intent(this, PlanActivity.class);
			dateIntent.putExtra("isMakePlan", false);
			dateIntent.putExtra("isChoiseDate", true);
			if (mIntroduce != null) {
				dateIntent.putExtra("date", mIntroduce.start_date);
			}
			dateIntent.putExtra("actvitiy_id", activity_id);
			startActivityForResult(dateIntent, 101);
			break;
		case R.id.tv_pay:
			// 订场和商城物品不需要时间
			if (!isBookOrToy && TextUtils.isEmpty(selectedDate)) {
				showToast(R.string.ple_selected_travell_date);
				break;
			}
			// For delivery items the user either picks an address, which orders after the address
			// result, or orders at once without an address.
			if (mIntroduce != null && "1".equals(mIntroduce.ticket_pro.is_express)) {
				// If free_express does not parse, 999 is used as the threshold. For example, with
				// totalCost 120 and a threshold of 100, delivery costs "0"; the comparison uses
				// the total before the red pack.
				float free_express = 999;
				try {
					free_express = Float.valueOf(mIntroduce.ticket_pro.free_express);
				} catch (Exception e) {
				}
				LogUtil.printLogI("free_express=" + free_express);
				if (totalCost >= free_express) {
					express_price = "0";
				} else {
					express_price = mIntroduce.ticket_pro.express_price;
				}
				StringBuilder builder = new StringBuilder(mResources.getString(R.string.addAddress1));
				builder.append("\uffe5").append(express_price);
				builder.append(mResources.getString(R.string.addAddress2));
				DialogUtils.twoButtonShow(this, builder.toString(), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent addressIntent = new Intent(BookTicketsActivity.this, TrallerListActivity.class);
						addressIntent.putExtra("isSelectedAddress", true);
						startActivityForResult(addressIntent, GET_ADDRESS);
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						goToMakeOrder(null);
					}
				});
			} else {
				goToMakeOrder(null);
			}
			break;
		}
	}

	/**
	 * 展开或缩放
	 */
	private void collapsedOrExpand() {
		if (isCollapsed) {
			ValueAnimator anim = ValueAnimator.ofFloat(viewMinHeight, viewHeight);
			anim.setDuration(duration).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator valueAnimator) {
					ViewGroup.LayoutParams params = AppUtils.getLayoutParams(llTicketsTypeContainer);
					// The animated Float is cut to an int pixel height on each frame.
					float height = (Float) valueAnimator.getAnimatedValue();
					params.height = (int) height;
					llTicketsTypeContainer.setLayoutParams(params);
					llTicketsTypeContainer.requestLayout();
				}
			});
			anim.setInterpolator(new LinearInterpolator());
			anim.start();
			isCollapsed = false;
			mCollapsedTv.setText(getResources().getString(R.string.collasped));
			mCollapsedTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.red_pack_arrows_up, 0, 0, 0);
		} else {
			ValueAnimator anim = ValueAnimator.ofFloat(viewHeight, viewMinHeight);
			anim.setDuration(duration).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator valueAnimator) {
					ViewGroup.LayoutParams params = AppUtils.getLayoutParams(llTicketsTypeContainer);
					float height = (Float) valueAnimator.getAnimatedValue();
					params.height = (int) height;
					llTicketsTypeContainer.setLayoutParams(params);
					llTicketsTypeContainer.requestLayout();
				}
			});
			anim.start();
			isCollapsed = true;
			mCollapsedTv.setText(getResources().getString(R.string.expand));
			mCollapsedTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.red_pack_arrows_dowm, 0, 0, 0);
		}
	}

	/**
	 * expressId is null when no address was picked. Counts are read from the list rows first and
	 * then from the preselected entry, and only entries with a count above zero become order
	 * lines.
	 */
	private void goToMakeOrder(String expressId) {
		ArrayList<SelfSellerTicketsSelectedValue> selectedTicketsList = null;
		int choisedTicketCount = 0;
		int count = llTicketsTypeContainer.getChildCount();
		int i = 0;
		while (i < count) {
			RelativeLayout rl = (RelativeLayout) llTicketsTypeContainer.getChildAt(i);
			AddOrMinusView aom = (AddOrMinusView) rl.getChildAt(0);
			TicketDetailType detailType = (TicketDetailType) aom.getTagData();
			int selectedCount = aom.getCount();
			if (selectedCount > 0) {
				// Headcount per ticket is large plus small, with 0 counted as 1; a ticket with
				// large 2 and small 1 bought twice adds 6.
				int everyTickLargeAndSmallCount = detailType.large + detailType.small;
				if (everyTickLargeAndSmallCount == 0) {
					everyTickLargeAndSmallCount = 1;
				}
				choisedTicketCount += everyTickLargeAndSmallCount * selectedCount;
				SelfSellerTicketsSelectedValue selectedValue = new SelfSellerTicketsSelectedValue();
				selectedValue.num = selectedCount;
				selectedValue.ticket_title = detailType.title;
				selectedValue.id = detailType.id;
				selectedValue.price = detailType.price;
				if (selectedTicketsList == null) {
					selectedTicketsList = new ArrayList<SelfSellerTicketsSelectedValue>();
				}
				selectedTicketsList.add(selectedValue);
			}
			i++;
		}
		// The preselected entry is always read from child 0 of selectTicketContainer, so it is
		// added as the last order line.
		RelativeLayout rl = (RelativeLayout) selectTicketContainer.getChildAt(0);
		AddOrMinusView aom = (AddOrMinusView) rl.getChildAt(0);
		TicketDetailType detailType = (TicketDetailType) aom.getTagData();
		int selectedCount = aom.getCount();
		if (selectedCount > 0) {
			int everyTickLargeAndSmallCount = detailType.large + detailType.small;
			if (everyTickLargeAndSmallCount == 0) {
				everyTickLargeAndSmallCount = 1;
			}
			choisedTicketCount += everyTickLargeAndSmallCount * selectedCount;
			SelfSellerTicketsSelectedValue selectedValue = new SelfSellerTicketsSelectedValue();
			selectedValue.num = selectedCount;
			selectedValue.ticket_title = detailType.title;
			selectedValue.id = detailType.id;
			selectedValue.price = detailType.price;
			if (selectedTicketsList == null) {
				selectedTicketsList = new ArrayList<SelfSellerTicketsSelectedValue>();
			}
			selectedTicketsList.add(selectedValue);
		}

		// A null list means every counter was at zero.
		if (selectedTicketsList == null) {
			showToast(R.string.not_choise_any_ticket);
			return;
		}
		// 不是场地或者商城物品
		if (!isBookOrToy) {
			if (isForceAddTravellers) {
				// The traveller count must match exactly: a headcount of 6 needs exactly 6
				// selected travellers.
				if (selectedTravellersList == null || selectedTravellersList.size() != choisedTicketCount) {
					DialogUtils.oneButtonShow(this, R.string.ticket_should_connnect_to_traveller, null);
					return;
				}
				StringBuilder sb = new StringBuilder();
				// Names of travellers without an identity are joined with "、"; the trailing
				// separator is removed before they are shown.
				for (int i2 = 0; i2 < selectedTravellersList.size(); i2++) {
					Traveller traveller = selectedTravellersList.get(i2);
					if (TextUtils.isEmpty(traveller.identity)) {
						sb.append(traveller.name).append("、");
					}
				}
				if (sb.length() > 0) {
					sb.deleteCharAt(sb.length() - 1);
					DialogUtils.oneButtonShow(this, mResources.getString(R.string.ticket_should_use_id, sb.toString()), null);
					return;
				}
			}
		}

		// With an address, the order is sent 900 ms later through mHandler, which calls
		// makeOrderToApi with the same data; without one it is sent at once. Both paths show
		// progress first.
		if (expressId != null) {
			showProgress(false);
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("expressId", expressId);
			bundle.putSerializable("selectedTicketsList", selectedTicketsList);
			msg.setData(bundle);
			mHandler.sendMessageDelayed(msg, 900);
		} else {
			showProgress(false);
			makeOrderToApi(selectedTicketsList, expressId);
		}
	}

	/**
	 * Builds the form fields for the order request; the progress shown by the caller is dismissed
	 * in the callbacks below, except on the path that loads the order detail.
	 */
	private void makeOrderToApi(final ArrayList<SelfSellerTicketsSelectedValue> selectedTicketsList, final String expressId) {
		StringBuilder sb = new StringBuilder("https://api.shop.example/").append("index.php/").append(
		        "user/add_order");

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user_id", application.getUserInfo().id);
		map.put("name", actvitiy_name);
		map.put("activity_id", activity_id);
		// 需要快递，且设置了配送地址
		if ("1".equals(mIntroduce.ticket_pro.is_express) && !TextUtils.isEmpty(expressId)) {
			map.put("express_id", expressId);
		}
		// 订场和商城物品的使用时间为当前时间后一天
		long useTime = 0;
		// use_time is in seconds: the parsed chosen date, or for court and mall items the current
		// time plus 86400 seconds.
		if (!isBookOrToy) {
			useTime = DateFormateUtils.format2TimeSeconds(selectedDate);
		} else {
			useTime = (System.currentTimeMillis() / 1000) + 24 * 60 * 60;
			LogUtil.printLogI("useTime=" + useTime);
		}
		map.put("use_time", String.valueOf(useTime));
		// Order lines become indexed keys, so two lines send ticket_price[0][id],
		// ticket_price[0][num], ticket_price[1][id] and ticket_price[1][num].
		for (int i = 0; i < selectedTicketsList.size(); i++) {
			SelfSellerTicketsSelectedValue selectedValue = selectedTicketsList.get(i);
			map.put("ticket_price[" + i + "][id]", selectedValue.id);
			map.put("ticket_price[" + i + "][num]", String.valueOf(selectedValue.num));
		}
		// Travellers are sent only for items that use them, as travel_id[0], travel_id[1] and so
		// on.
		if (!isBookOrToy && selectedTravellersList != null && selectedTravellersList.size() > 0) {
			for (int i = 0; i < selectedTravellersList.size(); i++) {
				map.put("travel_id[" + i + "]", selectedTravellersList.get(i).id);
			}
		}
		if (mRedPack != null) {
			map.put("redpack_id[0]", String.valueOf(mRedPack.id));
		}
		// A null result just dismisses progress. Status 1 means the order needs no further
		// payment, so its detail is fetched; any other status opens PayOrderActivity with the
		// pre-order, tickets, delivery price and red pack.
		HttpRequestUtil.doHttpPostWithTimeLineMD5(sb.toString(), map, PreOrderUnit.class, new NetworkCallBack<PreOrderUnit>() {
			@Override
			public void onSuccess(PreOrderUnit t) {
				if (t.result != null) {
					if (t.result.status == 1) {
						ToastUtil.showToast(BookTicketsActivity.this, R.string.pay_success);
						// Progress stays up here until getOrderDetail finishes.
						getOrderDetail(t.result.id);
					} else {
						dismissProgress();
						Intent intent = new Intent(BookTicketsActivity.this, PayOrderActivity.class);
						intent.putExtra("actvitiy_name", actvitiy_name);
						intent.putExtra("selectedTicketsList", selectedTicketsList);
						intent.putExtra("preOrder", t.result);
						if ("1".equals(mIntroduce.ticket_pro.is_express) && !TextUtils.isEmpty(expressId)) {
							intent.putExtra("express_price", express_price);
						}
						if (mRedPack != null) {
							intent.putExtra("redPackage", mRedPack);
						}
						BookTicketsActivity.this.startActivity(intent);
					}
				} else {
					dismissProgress();
				}
			}

			@Override
			public void onFailed(Object object) {
				dismissProgress();
				if (object == null) {
					showNetWorkErrorToast();
				} else {
					BaseModel baseModel = (BaseModel) object;
					showToast(baseModel.error);
				}
			}
		});
	}

	/**
	 * Loads the new order by id. On a non-empty result it opens the detail screen for the first
	 * order and closes this form; an empty result or a failure only dismisses progress, and the
	 * form stays open.
	 */
	private void getOrderDetail(int order_id) {
		// 获取登录信息
		UserInfo userInfo = application.getUserInfo();
		if (userInfo != null) {
			StringBuilder sb = new StringBuilder("https://api.shop.example/").append("index.php/").append("user/my_order");
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("user_id", userInfo.id);
			map.put("order_id", order_id + "");
			showProgress(false);
			HttpRequestUtil.doHttpPostWithTimeLineMD5(sb.toString(), map, MyOrderUnit.class, new NetworkCallBack<MyOrderUnit>() {
				@Override
				public void onSuccess(MyOrderUnit t) {
					dismissProgress();
					if (t.result != null && t.result.size() > 0) {
						Intent orderDetail = new Intent(BookTicketsActivity.this, OrderDetailActivity.class);
						orderDetail.putExtra("order", t.result.get(0));
						orderDetail.putExtra("isPayJustNow", true);
						startActivity(orderDetail);
						finish();
					}
				}

				@Override
				public void onFailed(Object object) {
					dismissProgress();
				}
			});

		}
	}

	/**
	 * Each child screen is matched by its request code, and only RESULT_OK results are applied.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picked date is shown in place of the hint; the early return skips the other checks.
		if (requestCode == 101 && resultCode == RESULT_OK) {
			selectedDate = data.getStringExtra("value");
			tvDateShower.setHint(null);
			tvDateShower.setText(selectedDate);
			return;
		}
		if (requestCode == 1009 && resultCode == RESULT_OK) {
			if (data != null) {
				// The chosen red pack replaces the add button with its value and title, and a zero
				// delta redraws the total with the deduction.
				mRedPack = (RedPack) data.getSerializableExtra("data");
				TextView tvHbValues = findViewById(R.id.tv_hb_value);
				tvHbValues.setText(mResources.getString(R.string.tag_yuan_sign) + AppUtils.formatFeeFloat(mRedPack.price));
				tvHbValues.setVisibility(View.VISIBLE);
				findViewById(R.id.tv_add_hb).setVisibility(View.GONE);
				findViewById(R.id.rl_hb_msg).setVisibility(View.VISIBLE);
				TextView tvHb = findViewById(R.id.tv_hb_msg);
				tvHb.setText(mRedPack.title);
				updateTotalCost(0);
			}
		}
		if (requestCode == 102 && resultCode == RESULT_OK) {
			if (data != null) {
				@SuppressWarnings("unchecked")
				ArrayList<Traveller> selectedList = (ArrayList<Traveller>) data.getSerializableExtra("selectedList");
				// A returned list fully replaces the selection, and the rows are rebuilt from it.
				if (selectedList != null) {
					selectedTravellersList.clear();
					selectedTravellersList.addAll(selectedList);
					updateTravellerUI();
				}
			}
		}

		// The edited traveller replaces the entry with the same id; a null id or no match leaves
		// the list unchanged.
		if (requestCode == 103 && resultCode == RESULT_OK) {
			Traveller modifyTraveller = (Traveller) data.getSerializableExtra("traveller");
			for (int i = 0; i < selectedTravellersList.size(); i++) {
				if (modifyTraveller.id != null && modifyTraveller.id.equals(selectedTravellersList.get(i).id)) {
					selectedTravellersList.set(i, modifyTraveller);
					break;
				}
			}
			// Rows are refreshed in place; row i matches list entry i because updateTravellerUI
			// built them in list order.
			for (int i = 0; i < llTravellersContainer.getChildCount(); i++) {
				Traveller traveller = selectedTravellersList.get(i);
				View view = llTravellersContainer.getChildAt(i);
				TextView tv = view.findViewById(R.id.tv_name);
				tv.setText(getResources().getString(R.string.name) + traveller.name);
				TextView tv1 = view.findViewById(R.id.tv_id);
				if (TextUtils.isEmpty(traveller.identity)) {
					tv1.setVisibility(View.GONE);
				} else {
					// Reused rows may have been hidden earlier, so visibility is set back
					// explicitly, which a fresh row does not need.
					tv1.setVisibility(View.VISIBLE);
					tv1.setText(traveller.identity);
				}
				tv1 = view.findViewById(R.id.tv_phone);
				if (TextUtils.isEmpty(traveller.phone)) {
					tv1.setVisibility(View.GONE);
				} else {
					tv1.setVisibility(View.VISIBLE);
					tv1.setText(getResources().getString(R.string.phone) + traveller.phone);
				}
				view.setTag(traveller);
			}
		}

		// A picked address id starts the order through the delayed handler path in goToMakeOrder.
		if (requestCode == GET_ADDRESS && resultCode == RESULT_OK) {
			String id = data.getStringExtra("address_id");
			LogUtil.printLogI("id=" + id);
			goToMakeOrder(id);
		}
	}
}
