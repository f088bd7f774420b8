/*
 * Shows one order passed in by the launching Intent and lets the user act on it: pay, comment,
 * cancel, delete, ask for a refund, or open a QR screen. initViewsWhenOnCreate builds every panel
 * from the MyOrder, then picks button text and visibility from order.status, adjusted afterwards
 * by the isPayJustNow and isOtherPlatformTicket flags. onClick either starts another activity or
 * posts to the server. A successful post updates order.status and the views in place, then
 * broadcasts "fanxue.action.order.modify.order" with a modifyType, and the receiver here applies
 * such broadcasts from elsewhere. The order field is shared mutable state that every handler
 * reads, so its status must stay in step with what the buttons show.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.person;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.appfunctionpart.main.PayFinishRecommend;
import com.prilanor.android.app.fanxue.appfunctionpart.main.PayOrderActivity;
import com.prilanor.android.app.fanxue.appfunctionpart.main.VenuesOrActivityDetailActivity;
import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.base.BaseActivity;
import com.prilanor.android.app.fanxue.model.BaseModel;
import com.prilanor.android.app.fanxue.model.MyOrder;
import com.prilanor.android.app.fanxue.model.MyOrderUnit;
import com.prilanor.android.app.fanxue.model.PreOrder;
import com.prilanor.android.app.fanxue.model.ProductUnitModel;
import com.prilanor.android.app.fanxue.model.SelfSellerTicketsSelectedValue;
import com.prilanor.android.app.fanxue.model.Traveller;
import com.prilanor.android.app.fanxue.model.UserInfo;
import com.prilanor.android.app.fanxue.network.HttpRequestUtil;
import com.prilanor.android.app.fanxue.network.NetworkCallBack;
import com.prilanor.android.app.fanxue.utils.Constant;
import com.prilanor.android.app.fanxue.utils.DateFormateUtils;
import com.prilanor.android.app.fanxue.utils.DialogUtils;

import java.util.HashMap;

/**
 * 订单详情界面
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 订单数据实体
	 */
	private MyOrder order;

	/**
	 * 兑换信息布局
	 */
	private LinearLayout exchange_info;

	/**
	 * 票张容器
	 */
	private LinearLayout llTicketContainer;

	/**
	 * 删除或退票按钮
	 */
	private TextView tvDelOrder;

	/**
	 * 是不是其他旅游网站订单
	 */
	private boolean isOtherPlatformTicket;

	/**
	 * 二维码入口
	 */
	private LinearLayout ll_qr_code;

	/**
	 * 是否是支付后立即查看订单详情
	 */
	private boolean isPayJustNow;
	/**
	 * 订单类型
	 */
	private int orderType;

	/**
	 * Request code for the QR screen; onActivityResult calls getMyOrder only when a result comes
	 * back with this code and RESULT_OK.
	 */
	private final int QR_REQUEST = 20;

	@Override
	public int getLayoutId() {
		return R.layout.activity_order_detail;
	}

	@Override
	public void initIntentData(Intent intent) {
		// Callers must supply a MyOrder under "order": initViewsWhenOnCreate dereferences it from
		// its first status check onward, with no null guard.
		order = (MyOrder) intent.getSerializableExtra("order");
		isOtherPlatformTicket = intent.getBooleanExtra("isOtherPlatformTicket", false);
		isPayJustNow = intent.getBooleanExtra("isPayJustNow", false);
		// Defaults to 0 when absent; only the value 2 lets a returning QR result trigger a refresh
		// of the order.
		orderType = intent.getIntExtra("orderType", 0);
	}

	@Override
	public void initViewsWhenOnCreate() {
		View dash_line = findViewById(R.id.order_detail_dash_line);
		// Both divider views are drawn with a software layer rather than hardware acceleration.
		dash_line.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		View dash_line2 = findViewById(R.id.order_detail_line2);
		dash_line2.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		findViewById(R.id.ibtn_left).setOnClickListener(this);
		TextView tvCenter = findViewById(R.id.tv_center);
		tvCenter.setText(R.string.order_detail);

        exchange_info = findViewById(R.id.order_detail_ticket_info);
        ll_qr_code = findViewById(R.id.ll_qr_code);
        ll_qr_code.setOnClickListener(this);
        // Statuses 0, 4 and 6 hide the whole exchange block, so setExchangeTicketInfo is never
        // called for them; every other status fills it.
        if (order.status == 0 || order.status == 4 || order.status == 6) {
            exchange_info.setVisibility(View.GONE);
        } else {
            setExchangeTicketInfo();
        }
        //当状态是待核销时显示二维码
        if (order.status == 1) {
            ll_qr_code.setVisibility(View.VISIBLE);
        } else {
            ll_qr_code.setVisibility(View.GONE);
        }

        TextView tv = findViewById(R.id.tv_name);
        tv.setText(order.order_name);
        // Only orders from this platform make the name tappable to open the activity detail; for
        // other-platform orders the compound drawables are cleared and no listener is set.
        if (!isOtherPlatformTicket) {
            tv.setOnClickListener(this);
        } else {
            tv.setCompoundDrawables(null, null, null, null);
        }

        llTicketContainer = findViewById(R.id.ll_ticket_container);
        // Cleared first so each ticket row is added exactly once, even if the container already
        // holds children.
        llTicketContainer.removeAllViews();
        if (order.ticket_prices != null && order.ticket_prices.size() > 0) {
            for (int i = 0; i < order.ticket_prices.size(); i++) {
                SelfSellerTicketsSelectedValue ticketsSelectedValue = order.ticket_prices.get(i);
                View view = getLayoutInflater().inflate(R.layout.pay_page_choised_ticket_shower, null);
                TextView tvTicketMsgShower = view.findViewById(R.id.info);

                // Only the first row shows the name label. Later rows use INVISIBLE rather than
                // GONE so the label keeps its width and the info columns line up; two ticket types
                // give two rows with the label on the first only.
                if (i == 0) {
                    view.findViewById(R.id.name_text).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.name_text).setVisibility(View.INVISIBLE);
                }

                // Text is "title  xnum", e.g. "Adult  x2". The ll_qr_code click reads these texts
                // back out of the container, so changing this format changes what the QR screen
                // receives.
                tvTicketMsgShower.setText(ticketsSelectedValue.ticket_title + "  x" + ticketsSelectedValue.num);

                llTicketContainer.addView(view);
            }
        }

        tv = findViewById(R.id.tv_order_tradeno);
        tv.setText(mResources.getString(R.string.order_trade_item) + order.order_number);

        tv = findViewById(R.id.tv_order_price);
        // pay_price is shown after a fixed prefix character, with no rounding or formatting
        // applied.
        tv.setText("\uffe5" + order.pay_price);

        // Only the first red packet is shown. With none, red_packet_layout keeps whatever
        // visibility the layout gives it.
        if (order.redpack != null && order.redpack.size() > 0) {
            findViewById(R.id.red_packet_layout).setVisibility(View.VISIBLE);
            String title = order.redpack.get(0).title;
            SpannableStringBuilder builder = new SpannableStringBuilder(title).append("  -\uffe5")
                    .append(order.redpack.get(0).price + "");
            // The span starts at title.length(), so only the appended "  -" part and the price are
            // coloured. For a 6-character title the span runs from index 6 to the end of the
            // builder.
            builder.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.text_orange)), title.length(),
                    builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv = findViewById(R.id.tv_red_packet);
            tv.setText(builder);
        }

        LinearLayout address_layout = findViewById(R.id.tv_travell_address_layout);
        tv = findViewById(R.id.tv_travell_address);
        // A null or empty address hides the whole address row rather than showing an empty value.
        if (TextUtils.isEmpty(order.address)) {
            address_layout.setVisibility(View.GONE);
        } else {
            tv.setText(order.address);
        }

        tv = findViewById(R.id.tv_travell_date);
        tv.setText(mResources.getString(R.string.travell_date) + DateFormateUtils.timeSecondsToStr(order.use_time));
        tv = findViewById(R.id.tv_order_status);
        tvDelOrder = findViewById(R.id.tv_right);
        tvDelOrder.setOnClickListener(this);
        tvDelOrder.setTextColor(getResources().getColor(R.color.text_grey));
        // Made visible by default here; the status switch and the flag checks below may hide it
        // again.
        tvDelOrder.setVisibility(View.VISIBLE);
        TextView tvNextAction = findViewById(R.id.tv_next_action);
        tvDelOrder.setOnClickListener(this);
        tvNextAction.setOnClickListener(this);

        int statusMsgId;
        // Each status sets the delete/refund button, the next-action button and the status text.
        // For other-platform orders each case picks a different status string. Any status outside
        // 0–6 leaves the status text unset and the button with its layout text.
        switch (order.status) {
            case 0:
                tvDelOrder.setText(R.string.cancle_order);
                // For other-platform orders the cancel button is hidden here; the
                // isOtherPlatformTicket block below hides it again unless isPayJustNow is set.
                tvDelOrder.setVisibility(isOtherPlatformTicket ? View.INVISIBLE : View.VISIBLE);
                tvNextAction.setVisibility(View.VISIBLE);
                tvNextAction.setText(R.string.pay);

                statusMsgId = isOtherPlatformTicket ? R.string.status_not_need_pay : R.string.status_not_pay;
                tv.setText(mResources.getString(R.string.order_status_item)
                        + mResources.getString(statusMsgId));
                break;
            case 1:
                tvDelOrder.setText(mResources.getString(R.string.ask_for_reback_ticket));
                tvNextAction.setVisibility(View.INVISIBLE);

                // The label is swapped for other-platform orders, e.g. status 1 shows
                // status_not_pay instead of status_has_pay.
                statusMsgId = isOtherPlatformTicket ? R.string.status_not_pay : R.string.status_has_pay;
                tv.setText(mResources.getString(R.string.order_status_item) + mResources.getString(statusMsgId));
                break;
            case 2:
                tvDelOrder.setText(mResources.getString(R.string.del_order));
                tvNextAction.setVisibility(View.VISIBLE);
                tvNextAction.setText(R.string.comment_right_now);

                statusMsgId = isOtherPlatformTicket ? R.string.status_has_pay : R.string.status_wait_commet;

                tv.setText(mResources.getString(R.string.order_status_item) + mResources.getString(statusMsgId));
                break;
            case 3:
                tvDelOrder.setText(mResources.getString(R.string.del_order));
                tvNextAction.setVisibility(View.INVISIBLE);

                statusMsgId = isOtherPlatformTicket ? R.string.status_has_pay : R.string.status_has_done;
                tv.setText(mResources.getString(R.string.order_status_item) + mResources.getString(statusMsgId));
                break;
            case 4:
                tvDelOrder.setVisibility(View.VISIBLE);
                tvDelOrder.setText(mResources.getString(R.string.del_order));
                tvNextAction.setVisibility(View.INVISIBLE);

                statusMsgId = isOtherPlatformTicket ? R.string.status_has_reback : R.string.status_outof_date;
                tv.setText(mResources.getString(R.string.order_status_item) + mResources.getString(statusMsgId));
                break;
            case 5:
                tvDelOrder.setVisibility(View.INVISIBLE);
                tvNextAction.setVisibility(View.INVISIBLE);
                tv.setText(mResources.getString(R.string.order_status_item) + mResources.getString(R.string.status_int_reback));
                break;
            case 6:
                tvDelOrder.setVisibility(View.VISIBLE);
                tvDelOrder.setText(mResources.getString(R.string.del_order));
                tvNextAction.setVisibility(View.INVISIBLE);
                tv.setText(mResources.getString(R.string.order_status_item) + mResources.getString(R.string.status_has_reback));
                break;
        }

        // isPayJustNow takes precedence. It hides only tvDelOrder and skips the other-platform
        // block entirely, so a just-paid other-platform order keeps its next-action button and
        // gets no pay-type row or hint.
        if (isPayJustNow) {
            tvDelOrder.setVisibility(View.INVISIBLE);
        } else if (isOtherPlatformTicket) {
			tvDelOrder.setVisibility(View.INVISIBLE);
			tvNextAction.setVisibility(View.INVISIBLE);
			findViewById(R.id.tv_other_platform_order_hint).setVisibility(View.VISIBLE);

			tv = findViewById(R.id.tv_order_pay_type);
			tv.setVisibility(View.VISIBLE);
			// Used when pay_type is anything other than 1, 2 or 3, including 0.
			int payTypeId = R.string.tc_pay_type_not_pay_online;
			switch (order.pay_type) {
				case 1:
					payTypeId = R.string.tc_pay_type_sholuld_pay_online;
					break;
				case 2:
					payTypeId = R.string.tc_pay_type_has_pay_all_price;
					break;
				case 3:
					payTypeId = R.string.tc_pay_type_has_pay_part_price;
					break;
			}
			tv.setText(mResources.getString(R.string.order_tc_pay_item) + mResources.getString(payTypeId));
		}

		// Assigned here, before updateTravellerUI runs, because that method dereferences the
		// container without a null check.
		llTravellersContainer = findViewById(R.id.ll_traveller_container);
		updateTravellerUI();

		// Both actions are handled in onBroadCastArrval: one updates this order's display, the
		// other closes the screen.
		addBroadCastReceiverAction("fanxue.action.order.modify.order");
		addBroadCastReceiverAction("fanxue.action.pay.result_success");

		// Recommendations are loaded only right after a payment. The back button and onBackPressed
		// read Constant.recommendListData to decide whether to open PayFinishRecommend.
		if (isPayJustNow) {
			getDataList();
		}
	}

    /**
     * Re-fetches this single order after the QR screen returns. If the server now reports status
     * 2, the screen switches to the status-2 buttons and text, and order is replaced with the
     * fresh copy. When isExchange is false it also broadcasts "fanxue.action.qr_exchange_success"
     * and shows a one-button dialog. With no logged-in user nothing is sent.
     */
    private void getMyOrder(final boolean isExchange){
        UserInfo userInfo = application.getUserInfo();
        if (userInfo != null) {
            StringBuilder sb = new StringBuilder("https://api.example/").append("index.php/");
            sb.append("user/my_order");
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("user_id", userInfo.id);
            map.put("order_id", String.valueOf(order.id));
            HttpRequestUtil.doHttpPostWithTimeLineMD5(sb.toString(), map, MyOrderUnit.class, new NetworkCallBack<MyOrderUnit>() {
                @Override
                public void onSuccess(MyOrderUnit t) {
                    if (t.result != null && t.result.size() > 0) {
                        // Only the first entry of the result list is considered; any other status
                        // leaves the screen unchanged.
                        int status = t.result.get(0).status;
                        if(status == 2){
                            tvDelOrder.setText(mResources.getString(R.string.del_order));
                            TextView tvNextAction = findViewById(R.id.tv_next_action);
                            tvNextAction.setVisibility(View.VISIBLE);
                            tvNextAction.setText(R.string.comment_right_now);
                            TextView tv = findViewById(R.id.tv_order_status);
                            tv.setText(mResources.getString(R.string.order_status_item)
                                    + mResources.getString(R.string.status_wait_commet));
                            if(!isExchange){
                                Intent intent = new Intent("fanxue.action.qr_exchange_success");
                                sendBroadcast(intent);
                                DialogUtils.oneButtonShow(OrderDetailActivity.this,getResources().
                                        getString(R.string.exchange_success_client), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                });
                            }
                            // The QR entry is shown only for status 1, so it is hidden once the
                            // order has moved to status 2.
                            ll_qr_code.setVisibility(View.GONE);
                            // Replacing order is what makes later taps on tv_right and
                            // tv_next_action take their status-2 paths.
                            order = t.result.get(0);
                        }
                    }
                }

                @Override
                public void onFailed(Object object) {

                }
            });
        }
    }
	@Override
	public void onBroadCastArrval(Context context, Intent intent, String action) {
		super.onBroadCastArrval(context, intent, action);

		// Any payment success closes this screen, including one started from the pay button here.
		if("fanxue.action.pay.result_success".equals(action)) {
			finish();
		} else if ("fanxue.action.order.modify.order".equals(action)) {
			int orderId = intent.getIntExtra("orderId", -1);
			// Broadcasts about other orders are ignored; a missing orderId falls back to -1.
			if (orderId == order.id) {
				TextView tvNextAction = findViewById(R.id.tv_next_action);
				TextView tvOrderStatus = findViewById(R.id.tv_order_status);
				int modifyType = intent.getIntExtra("modifyType", 0);
				// modifyType 3, 4 and 5 move the local status to 1, 3 and 5. Types 1 and 2, which
				// delOrder and modifyOrderStatus send from here, fall through with no effect,
				// since those methods update the screen themselves.
				switch (modifyType) {
					case 3:
						// Only the status text and the two buttons change here; the QR entry and
						// the exchange block keep the state set in initViewsWhenOnCreate.
						order.status = 1;
						tvDelOrder.setVisibility(View.INVISIBLE);
						tvNextAction.setVisibility(View.INVISIBLE);
						tvOrderStatus.setText(mResources.getString(R.string.order_status_item)
								+ mResources.getString(R.string.status_has_pay));
						break;
					case 4:
						order.status = 3;
                        tvDelOrder.setVisibility(View.VISIBLE);
                        tvDelOrder.setText(mResources.getString(R.string.del_order));
                        tvNextAction.setVisibility(View.INVISIBLE);
                        tvOrderStatus.setText(mResources.getString(R.string.order_status_item)
                                + mResources.getString(R.string.status_has_done));
						break;
					case 5:
						order.status = 5;
						tvDelOrder.setVisibility(View.INVISIBLE);
                        tvNextAction.setVisibility(View.INVISIBLE);
                        tvOrderStatus.setText(mResources.getString(R.string.order_status_item)
                                + mResources.getString(R.string.status_int_reback));
						break;
				}

			}
		}
	}

	/**
	 * Fills the exchange block. The pickup code is always shown, and each of the four optional
	 * sections hides itself when its source is empty. A null ticket_info therefore hides all four,
	 * because the express check also requires ticket_info.
	 */
	private void setExchangeTicketInfo(){
        TextView tv = findViewById(R.id.tv_ticket_get_code);
        tv.setText(mResources.getString(R.string.order_get_ticket_item) + order.tick_number);

        LinearLayout layout = findViewById(R.id.cost_contain_layout);
        TextView tv1 = findViewById(R.id.tv_ticket_cost_contain);
        if (order.ticket_info != null && !TextUtils.isEmpty(order.ticket_info.include)) {
            tv1.setText(order.ticket_info.include);
        } else {
            layout.setVisibility(View.GONE);
        }

        LinearLayout layout1 = findViewById(R.id.ticket_exchange_layout);
        tv1 = findViewById(R.id.tv_ticket_exchange);
        if (order.ticket_info != null && !TextUtils.isEmpty(order.ticket_info.exchange)) {
            tv1.setText(order.ticket_info.exchange);
        } else {
            layout1.setVisibility(View.GONE);
        }

        LinearLayout layout2 = findViewById(R.id.ticket_cancel_rule_layout);
        tv1 = findViewById(R.id.tv_ticket_get_phone);
        if (order.ticket_info != null && !TextUtils.isEmpty(order.ticket_info.cancel_rule)) {
            tv1.setText(order.ticket_info.cancel_rule);
        } else {
            layout2.setVisibility(View.GONE);
        }

        LinearLayout layout3 = findViewById(R.id.express_address_layout);
        tv1 = findViewById(R.id.express_address);
        // The express address appears only when is_express is exactly the string "1" and an
        // address is present; any other value hides the row.
        if (order.ticket_info != null && "1".equals(order.ticket_info.is_express)
                && !TextUtils.isEmpty(order.express_address)) {
            tv1.setText(order.express_address);
        } else {
            layout3.setVisibility(View.GONE);
        }
    }

	/**
	 * 出行人Layout容器
	 */
	private LinearLayout llTravellersContainer;

	/**
	 * Rebuilds the traveller list from order.travels. With no travellers the section header is
	 * hidden and the container is left empty. In each row the arrow is removed with GONE and iv_go
	 * is made INVISIBLE, so that icon's space is kept.
	 */
	private void updateTravellerUI() {
		llTravellersContainer.removeAllViews();
		if (order.travels == null || order.travels.size() == 0) {
			findViewById(R.id.tv_travellers_item).setVisibility(View.GONE);
		} else {
			for (int i = 0; i < order.travels.size(); i++) {
				View view = getLayoutInflater().inflate(R.layout.book_ticket_show_traveller_item, null);
				Traveller traveller = order.travels.get(i);

				view.findViewById(R.id.arrow_right).setVisibility(View.GONE);

				TextView tv = view.findViewById(R.id.tv_name);
				tv.setText(getString(R.string.name) + traveller.name);
				tv = view.findViewById(R.id.tv_id);
				// The identity text is shown raw, unlike name and phone, which get a label prefix;
				// an empty value hides the line.
				if (TextUtils.isEmpty(traveller.identity)) {
					tv.setVisibility(View.GONE);
				} else {
					tv.setText(traveller.identity);
				}

				tv = view.findViewById(R.id.tv_phone);
				if (TextUtils.isEmpty(traveller.phone)) {
					tv.setVisibility(View.GONE);
				} else {
					tv.setText(getString(R.string.phone) + traveller.phone);
				}

				view.findViewById(R.id.iv_go).setVisibility(View.INVISIBLE);

				llTravellersContainer.addView(view);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_name:
			Intent activityIntent = new Intent(this, VenuesOrActivityDetailActivity.class);
			activityIntent.putExtra("activity_id", order.activity_id);
			startActivity(activityIntent);
			break;
		case R.id.ibtn_left:
			// The back button opens PayFinishRecommend only after a payment and only when
			// recommendations have been loaded. Constant.recommendListData is a shared static, so
			// it may still hold a list from an earlier load if getDataList has not returned yet.
			if (isPayJustNow) {
                if (Constant.recommendListData != null && Constant.recommendListData.size() > 0) {
                    Intent intent = new Intent(this, PayFinishRecommend.class);
                    intent.putExtra("activity_id", order.activity_id);
                    intent.putExtra("type", String.valueOf(order.activity_type));
                    startActivity(intent);
                }
			}
			finish();
			break;
		case R.id.tv_next_action:
			// Only statuses 0 (pay) and 2 (comment) act; the initial switch shows tv_next_action
			// only for those two.
			switch (order.status) {
			case 0:
                // 999 stays as the free-shipping threshold when ticket_info is null or
                // free_express does not parse, because the exception is swallowed. E.g. pay_price
                // 120 with free_express "100" gives express_price "0", while pay_price 80 gives
                // ticket_info.express_price.
                float free_express = 999;
                try {
                    free_express = Float.valueOf(order.ticket_info.free_express);
                } catch (Exception e) {
                }
                float price = order.pay_price;
                String express_price;
                // The null check comes after the parse because a null ticket_info only reaches
                // this point through the swallowed exception. It also ensures express_price is
                // never read from a null ticket_info.
                if (price >= free_express || order.ticket_info == null) {
                    express_price = "0";
                } else {
                    express_price = order.ticket_info.express_price;
                }
				Intent intent = new Intent(this, PayOrderActivity.class);
				intent.putExtra("actvitiy_name", order.order_name);
            	intent.putExtra("selectedTicketsList", order.ticket_prices);
				intent.putExtra("preOrder", PreOrder.buildNewOne(order));
                // express_price is passed only when the ticket ships by express and express_id is
                // not the string "0"; otherwise PayOrderActivity gets no such extra.
                if (order.ticket_info != null && "1".equals(order.ticket_info.is_express) && !"0".equals(order.express_id)) {
                    intent.putExtra("express_price", express_price);
                }

                if (order.redpack != null && order.redpack.size() > 0) {
                    intent.putExtra("redPackage", order.redpack.get(0));
                }
				startActivity(intent);
				break;
			case 2:

				Intent intentComment = new Intent(this, CommentActivity.class);
				intentComment.putExtra("activity_id", order.activity_id);
				intentComment.putExtra("order_id", order.id);
				startActivity(intentComment);
				break;
			}
			break;

        case R.id.ll_qr_code:
            StringBuilder builder = new StringBuilder();
            // Joins each ticket row's trimmed text with a trailing comma, e.g. "Adult  x2,Child
            // x1,", and passes it with the order. The result returns to onActivityResult under
            // QR_REQUEST.
            int count = llTicketContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                TextView info = llTicketContainer.getChildAt(i).findViewById(R.id.info);
                builder.append(info.getText().toString().trim()).append(",");
            }
            Intent qrIntent = new Intent(this, QRInfoActivity.class);
            qrIntent.putExtra("order", order);
            qrIntent.putExtra("ticket_name", builder.toString());
            startActivityForResult(qrIntent, QR_REQUEST);
            break;
		case R.id.tv_right:
			// hintId stays 0 for status 5 or any unlisted status, which is why tv_right is hidden
			// for status 5.
			int hintId = 0;
			if (order.status == 0) {
				hintId = R.string.confirm_cancle_this_order;
			} else if (order.status == 4
					|| order.status == 3
					|| order.status == 6
					|| order.status == 2) {
				hintId = R.string.confirm_del_this_order;
			} else if (order.status == 1) {
				hintId = R.string.reback_ticket;
			}
			// The confirm listener re-reads order.status when tapped. Its branches mirror the hint
			// choice above, so the action matches the message shown.
			DialogUtils.twoButtonShow(this, hintId, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (order.status == 0) {
						// Cancelling is done by asking the server to set status 4;
						// modifyOrderStatus then shows the status-4 layout.
						modifyOrderStatus(4);
					} else if (order.status == 4
							|| order.status == 3
							|| order.status == 6
							|| order.status == 2) {
						delOrder();
					} else if (order.status == 1) {
                        // An is_refund of 0 blocks the refund with a toast; any other value opens
                        // BounceTicketActivity with this order's id.
                        if (order.is_refund == 0) {
                            showToast(mResources.getString(R.string.not_support_bounce_ticket));
                        } else {
                            Intent i = new Intent(OrderDetailActivity.this, BounceTicketActivity.class);
                            i.putExtra("orderId", order.id);
                            startActivity(i);
                        }
                    }
				}
			}, null);
			break;
		}
	}

	/**
	 * Deletes the order on the server. On success it broadcasts modifyType 1 for this order id and
	 * closes the screen. On failure, a null object shows a fixed message; otherwise the object is
	 * cast to BaseModel and its error is shown. With no logged-in user nothing happens.
	 */
	private void delOrder() {
		UserInfo userInfo = application.getUserInfo();
		if (userInfo != null) {
			StringBuilder sb = new StringBuilder("https://api.example/").append("index.php/");
			sb.append("user/del_order");
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("user_id", userInfo.id);
			map.put("order_id", String.valueOf(order.id));
			showProgress(true);
			HttpRequestUtil.doHttpPostWithTimeLineMD5(sb.toString(), map, BaseModel.class, new NetworkCallBack<BaseModel>() {
				@Override
				public void onSuccess(BaseModel t) {
					dismissProgress();
					Intent intent = new Intent("fanxue.action.order.modify.order");
					intent.putExtra("modifyType", 1);
					intent.putExtra("orderId", order.id);
					sendBroadcast(intent);
					finish();
				}

				@Override
				public void onFailed(Object object) {
					dismissProgress();
					if (object == null) {
						showToast(R.string.del_order_failed);
					} else {
						BaseModel baseModel = (BaseModel) object;
						showToast(baseModel.error);
					}
				}
			});
		}
	}

	/**
	 * Posts the requested status, but success handling always applies status 4 and its text,
	 * whatever value was passed; the only caller passes 4. The delete button is relabelled so the
	 * next tv_right tap takes the delete path. A null failure object shows the network-error
	 * toast.
	 */
	private void modifyOrderStatus(final int status) {
		UserInfo userInfo = application.getUserInfo();
		if (userInfo != null) {
			StringBuilder sb = new StringBuilder("https://api.example/").append("index.php/");
			sb.append("user/order_status");
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("user_id", userInfo.id);
			map.put("order_id", String.valueOf(order.id));
			map.put("status", String.valueOf(status));
			showProgress(true);
			HttpRequestUtil.doHttpPostWithTimeLineMD5(sb.toString(), map, BaseModel.class, new NetworkCallBack<BaseModel>() {
				@Override
				public void onSuccess(BaseModel t) {
					dismissProgress();
					TextView tvNextAction = findViewById(R.id.tv_next_action);
					Intent intent = new Intent("fanxue.action.order.modify.order");
					intent.putExtra("orderId", order.id);
					showToast(R.string.cancle_order_success);
					intent.putExtra("modifyType", 2);
					tvDelOrder.setText(R.string.del_order);
					tvNextAction.setVisibility(View.INVISIBLE);
					order.status = 4;
					TextView tv = findViewById(R.id.tv_order_status);
					tv.setText(mResources.getString(R.string.order_status_item)
							+ mResources.getString(R.string.status_outof_date));
					// Sent after the local update; the receiver here ignores modifyType 2, so the
					// screen is not changed twice.
					sendBroadcast(intent);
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
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes only when the QR screen returns RESULT_OK, orderType is 2 and the order is
        // still status 1. data must then be non-null, because its isExchange extra is read without
        // a check.
        if(requestCode == QR_REQUEST && resultCode == RESULT_OK) {
            if(orderType == 2 && order.status == 1){
                getMyOrder(data.getBooleanExtra("isExchange",false));
            }
        }
    }

    @Override
    public void onBackPressed() {
       // Runs the base back handling first. After a payment it opens PayFinishRecommend only when
       // recommendations are loaded, as the toolbar back button does; otherwise it finishes.
       super.onBackPressed();
        if (isPayJustNow) {
            if (Constant.recommendListData != null && Constant.recommendListData.size() > 0) {
                Intent intent = new Intent(this, PayFinishRecommend.class);
                intent.putExtra("activity_id", order.activity_id);
                intent.putExtra("type", String.valueOf(order.activity_type));
                startActivity(intent);
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Loads recommendations for this order's activity into the shared static
     * Constant.recommendListData. An empty or null result, or a failure, leaves the previous list
     * in place. Only the progress indicator is affected on failure.
     */
    private void getDataList() {
        StringBuilder sb = new StringBuilder("https://api.example/").append("index.php/").
                append("activity/show_site");
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("activity_id", order.activity_id);
        param.put("type", String.valueOf(order.activity_type));
        // Coordinates are sent only when not negative, so a latitude such as -33.9 or a negative
        // longitude is left out of the request.
        if(FXApplication.getInstance().getLatitude() >= 0) {
            param.put("lat", String.valueOf(FXApplication.getInstance().getLatitude()));
        }
        if(FXApplication.getInstance().getLongitude() >= 0) {
            param.put("lng", String.valueOf(FXApplication.getInstance().getLongitude()));
        }
        showProgress(true);
        HttpRequestUtil.doHttpPostWithTimeLineMD5(sb.toString(), param, ProductUnitModel.class, new NetworkCallBack<ProductUnitModel>() {
            @Override
            public void onSuccess(ProductUnitModel t) {
                dismissProgress();
                if (t.result != null && t.result.size() > 0) {
                    Constant.recommendListData = t.result;
                }
            }

            @Override
            public void onFailed(Object object) {
                dismissProgress();
            }
        });
    }

}
