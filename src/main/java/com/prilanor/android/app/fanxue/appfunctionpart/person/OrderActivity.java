/*
 * Shows the signed-in user's orders in a pull-to-refresh list, optionally narrowed to one status
 * or switched to another platform's orders by the "orderType" intent extra. initIntentData reads
 * the type, then initViewsWhenOnCreate sets the title, wires the list to OrderAdapter and makes
 * the first request. getMyOrder posts to the server, replaces the contents of orderList and
 * filters it on the client. The adapter shares that same list and reports taps back through
 * connectWithAdapter. Order-change broadcasts patch or reload the list, and delOrder removes an
 * entry once the server confirms the delete.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.person;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.adapter.OrderAdapter;
import com.prilanor.android.app.fanxue.appfunctionpart.main.PayOrderActivity;
import com.prilanor.android.app.fanxue.base.BaseActivity;
import com.prilanor.android.app.fanxue.interfaces.ConnectWithAdapterIF;
import com.prilanor.android.app.fanxue.model.BaseModel;
import com.prilanor.android.app.fanxue.model.MyOrder;
import com.prilanor.android.app.fanxue.model.MyOrderUnit;
import com.prilanor.android.app.fanxue.model.PreOrder;
import com.prilanor.android.app.fanxue.model.UserInfo;
import com.prilanor.android.app.fanxue.network.HttpRequestUtil;
import com.prilanor.android.app.fanxue.network.NetworkCallBack;
import com.prilanor.android.app.fanxue.utils.DialogUtils;
import com.prilanor.android.app.fanxue.utils.LogUtil;
import com.prilanor.android.app.fanxue.widget.other.OnLoadingBar;
import com.prilanor.android.app.fanxue.widget.pull.PullToRefreshBase;
import com.prilanor.android.app.fanxue.widget.pull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderActivity extends BaseActivity implements View.OnClickListener, ConnectWithAdapterIF,
		PullToRefreshBase.OnRefreshListener {
	/**
	 * Values 0 to 3 index the order_type string array for the title, and PersonFragment's
	 * navigation cells pass them as their tags; getMyOrder maps types 1 to 3 onto server statuses
	 * 0 to 2.
	 */
	private static final int ORDER_TYPE_ALL = 0;
	private static final int ORDER_TYPE_NOT_PAY = 1;
	private static final int ORDER_TYPE_HAS_PAY = 2;
	private static final int ORDER_TYPE_WAIT_COMMENT = 3;
	private static final int ORDER_TYPE_OTHER = 12;// 12其他平台的订单类型，必须不同于其他订单的订单类型
	private PullToRefreshListView mPullToRefreshListView;
	private ListView listView;
	private OnLoadingBar mOnLoadingBar = null;
	private OrderAdapter mOrderAdapter;
	/**
	 * The adapter holds this same list instance, so the list is only changed in place, with clear
	 * and addAll, and each change is followed by notifyDataSetChanged.
	 */
	private ArrayList<MyOrder> orderList = new ArrayList<MyOrder>();
	private int orderType;

	@Override
	public int getLayoutId() {
		return R.layout.activity_order;
	}

	@Override
	public void initIntentData(Intent intent) {
		// A missing extra opens the unfiltered all-orders view.
		orderType = intent.getIntExtra("orderType", ORDER_TYPE_ALL);
	}

	@Override
	public void initViewsWhenOnCreate() {
		findViewById(R.id.ibtn_left).setOnClickListener(this);
		TextView tvCenter = findViewById(R.id.tv_center);
		TextView tvRight = findViewById(R.id.tv_right);
		// The other-platform type is kept out of the array lookup because 12 would be past the end
		// of the order_type titles.
		if (orderType != ORDER_TYPE_OTHER) {
			String[] orderTypeList = mResources.getStringArray(R.array.order_type);
			tvCenter.setText(orderTypeList[orderType]);
			// Only the all-orders screen shows the right button, which opens a second instance of
			// this activity with the other-platform type.
			if (orderType == ORDER_TYPE_ALL) {
				tvRight.setText(R.string.other);
				tvRight.setVisibility(View.VISIBLE);
				tvRight.setOnClickListener(this);
			}
		} else {
			tvCenter.setText(R.string.order_other);
		}
		mOnLoadingBar = findViewById(R.id.onLoadingBar);
		mOnLoadingBar.setOnRetryListener(new OnLoadingBar.OnRetryListener() {
			@Override
			public void onRetry() {
				// Retry restarts the loading animation and repeats the same request.
				mOnLoadingBar.startLoad();
				getMyOrder();
			}
		});
		mPullToRefreshListView = findViewById(R.id.PullToRefreshListView);
		mPullToRefreshListView.setRefreshEnable(true);
		// Load-more is off because the server returns the whole list in one response, which is why
		// onLoadMore does nothing.
		mPullToRefreshListView.setLoadMoreEnable(false);
		mPullToRefreshListView.setOnRefreshListener(this);
		listView = mPullToRefreshListView.getRefreshableView();
		mOrderAdapter = new OrderAdapter(this, orderList, orderType == ORDER_TYPE_OTHER);
		mOrderAdapter.setConnectWithAdapterIF(this);
		listView.setAdapter(mOrderAdapter);
		// Both actions are handled in onBroadCastArrval, so changes made on detail, comment or
		// scan screens are reflected here without a manual refresh.
		addBroadCastReceiverAction("fanxue.action.order.modify.order");
		addBroadCastReceiverAction("fanxue.action.qr_exchange_success");
		getMyOrder();
	}

	@Override
	public void onBroadCastArrval(Context context, Intent intent, String action) {
		super.onBroadCastArrval(context, intent, action);
		if ("fanxue.action.order.modify.order".equals(action)) {
			int modifyType = intent.getIntExtra("modifyType", 0);
			// 修改订单类型(0订单状态未改变 1订单已删除 2订单已取消(状态4) 3重新刷新订单 4订单已评价(状态3) 5订单申请退款(状态5))
			int orderId = intent.getIntExtra("orderId", -1);
			// Orders are matched by id. A missing "orderId" extra gives -1, and an id that is not
			// in the list returns early without redrawing.
			MyOrder needBeModify = null;
			for (int i = 0; i < orderList.size(); i++) {
				if (orderId == orderList.get(i).id) {
					needBeModify = orderList.get(i);
					break;
				}
			}
			if (needBeModify == null)
				return;
			// Codes 2, 4 and 5 patch the status locally with no request. Code 3 reloads from the
			// server, and code 1 drops the row.
			switch (modifyType) {
			case 1:
				orderList.remove(needBeModify);
				break;
			case 2:
				needBeModify.status = 4;
				break;
			case 3:
				getMyOrder();
				break;
			case 4:
				needBeModify.status = 3;
				break;
			case 5:
				needBeModify.status = 5;
				break;
			default:
				break;
			}
			mOrderAdapter.notifyDataSetChanged();
		} else if (action.equals("fanxue.action.qr_exchange_success")) {
			// 二维码兑换成功
			getMyOrder();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_left:
			finish();
			break;
		case R.id.tv_right:
			Intent intent = new Intent(this, OrderActivity.class);
			intent.putExtra("orderType", ORDER_TYPE_OTHER);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void connectWithAdapter(int connectId, Object data, View view) {
		// The adapter always passes the tapped MyOrder as data, whatever the connectId.
		final MyOrder myOrder = (MyOrder) data;
		Intent intent;
		switch (connectId) {
		case 1:
			// 删除订单
			DialogUtils.twoButtonShow(this, R.string.confirm_del_this_order, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delOrder(myOrder);
				}
			}, null);
			break;
		case 2:
			// 点击进入订单详情
			Intent intentDetail = new Intent(this, OrderDetailActivity.class);
			intentDetail.putExtra("order", myOrder);
			intentDetail.putExtra("orderType", orderType);
			intentDetail.putExtra("isOtherPlatformTicket", mOrderAdapter.isOtherPlatformTicket());
			startActivity(intentDetail);
			break;
		case 3:
			// 点击 去支付或去评论
			switch (myOrder.status) {
			case 0:
				// The catch covers both a null ticket_info and an unparseable threshold, and in
				// either case the default of 999 stays in place.
				float free_express = 999;
				try {
					free_express = Float.valueOf(myOrder.ticket_info.free_express);
				} catch (Exception e) {
				}
				String express_price;
				// Shipping is free once the paid amount reaches the threshold: with pay_price 120
				// and free_express "100", express_price becomes "0". With pay_price 80, the
				// ticket's express_price is used.
				if (myOrder.pay_price >= free_express || myOrder.ticket_info == null) {
					express_price = "0";
				} else {
					express_price = myOrder.ticket_info.express_price;
				}
				intent = new Intent(this, PayOrderActivity.class);
				intent.putExtra("actvitiy_name", myOrder.order_name);
				intent.putExtra("selectedTicketsList", myOrder.ticket_prices);
				intent.putExtra("preOrder", PreOrder.buildNewOne(myOrder));
				// The shipping price is sent only for tickets marked as shipped (is_express "1")
				// whose order has an express_id other than "0".
				if (myOrder.ticket_info != null && "1".equals(myOrder.ticket_info.is_express) && !"0".equals(myOrder.express_id)) {
					intent.putExtra("express_price", express_price);
				}
				// Only the first red packet is carried over to the payment screen.
				if (myOrder.redpack != null && myOrder.redpack.size() > 0)
					intent.putExtra("redPackage", myOrder.redpack.get(0));
				startActivity(intent);
				break;
			case 2:
				// 跳转到评论界面
				Intent intentComment = new Intent(this, CommentActivity.class);
				intentComment.putExtra("activity_id", myOrder.activity_id);
				intentComment.putExtra("order_id", myOrder.id);
				startActivity(intentComment);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing when no user is signed in. Otherwise it posts the user id and fills orderList
	 * from the reply. It is used for the first load, retry, pull-to-refresh, and both broadcasts.
	 */
	private void getMyOrder() {

		UserInfo userInfo = application.getUserInfo();
		if (userInfo != null) {
			StringBuilder sb = new StringBuilder("https://api.app-backend.example/").append("index.php/");
			// Other-platform orders come from their own endpoint, and every other type shares the
			// my_order endpoint.
			if (orderType == ORDER_TYPE_OTHER) {
				sb.append("user/tc_order");
			} else {
				sb.append("user/my_order");
			}

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("user_id", userInfo.id);

			HttpRequestUtil.doHttpPostWithTimeLineMD5(sb.toString(), map, MyOrderUnit.class,
					new NetworkCallBack<MyOrderUnit>() {
						@Override
						public void onSuccess(MyOrderUnit t) {
							mPullToRefreshListView.onRefreshComplete();
							// The list is cleared before adding, so each response fully replaces
							// the previous orders, and an empty result empties the screen.
							orderList.clear();
							if (t.result != null && t.result.size() > 0) {
								orderList.addAll(t.result);
								// The server returns every status, so filtering happens here. For
								// example, the wait-comment type (3) keeps only orders whose
								// status is 2.
								if (orderType != ORDER_TYPE_ALL && orderType != ORDER_TYPE_OTHER) {
									int needOrdeType = 0;
									switch (orderType) {
									case ORDER_TYPE_NOT_PAY:
										needOrdeType = 0;
										break;
									case ORDER_TYPE_HAS_PAY:
										needOrdeType = 1;
										break;
									case ORDER_TYPE_WAIT_COMMENT:
										needOrdeType = 2;
										break;
									default:
										break;
									}

									ArrayList<MyOrder> orderNeed = new ArrayList<MyOrder>();
									for (int i = 0; i < orderList.size(); i++) {
										MyOrder order = orderList.get(i);
										if (needOrdeType == order.status) {
											orderNeed.add(order);
										}
									}
									orderList.clear();
									orderList.addAll(orderNeed);
								}
							}
							mOrderAdapter.notifyDataSetChanged();
							// A failure view is shown only while the loading bar is still visible,
							// that is, while no list has been shown yet. After that, an empty
							// refresh just leaves an empty list.
							if (orderList.size() > 0) {
								mOnLoadingBar.stopWithRemoveViews();
							} else {
								if (mOnLoadingBar.getVisibility() == View.VISIBLE)
									mOnLoadingBar.failedLoad(null);
							}
						}

						@Override
						public void onFailed(Object object) {
							LogUtil.printLogI("object=" + object);
							// The pull indicator is stopped on failure as well, so it never stays
							// spinning.
							mPullToRefreshListView.onRefreshComplete();
							if (mOnLoadingBar.getVisibility() == View.VISIBLE)
								mOnLoadingBar.errorLoadWithRetry(null);
						}
					});
		}
	}

	// 删除订单
	private void delOrder(final MyOrder order) {

		// Runs only after the confirmation dialog from connectWithAdapter, and only when a user is
		// signed in. A progress dialog blocks the screen until the reply arrives.
		UserInfo userInfo = application.getUserInfo();
		if (userInfo != null) {
			StringBuilder sb = new StringBuilder("https://api.app-backend.example/").append("index.php/")
					.append("user/del_order");
			HashMap<String, String> map = new HashMap<String, String>();

			map.put("user_id", userInfo.id);
			map.put("order_id", String.valueOf(order.id));
			showProgress(true);
			HttpRequestUtil.doHttpPostWithTimeLineMD5(sb.toString(), map, BaseModel.class, new NetworkCallBack<BaseModel>() {
				@Override
				public void onSuccess(BaseModel t) {
					dismissProgress();
					// The contains check covers the case where the order has already left the
					// list, for example through a delete broadcast or a reload, before the reply
					// arrived.
					if (orderList != null && orderList.contains(order)) {
						orderList.remove(order);
						mOrderAdapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onFailed(Object object) {
					dismissProgress();
					// A null failure object gets the generic network toast. Anything else is
					// treated as a BaseModel carrying the server's error text.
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
	public void onRefresh() {
		getMyOrder();
	}

	@Override
	public void onLoadMore() {

	}
}
