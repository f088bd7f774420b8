/*
 * Submits a refund request for one order. It reads the order id from the launching intent and
 * requires a non-empty reason, then posts status 5 with the reason for the signed-in user. On
 * success it shows a toast, broadcasts an order-modify action carrying the order id and modify
 * type 5, and closes. On failure it shows the network error or the server's error text.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.person;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.base.BaseActivity;
import com.prilanor.android.app.fanxue.model.BaseModel;
import com.prilanor.android.app.fanxue.model.UserInfo;
import com.prilanor.android.app.fanxue.network.HttpRequestUtil;
import com.prilanor.android.app.fanxue.network.NetworkCallBack;

import java.util.HashMap;

/**
 * 申请退票页面
 */
public class BounceTicketActivity extends BaseActivity implements View.OnClickListener {

	private EditText etContent;
	private int orderId;

	@Override
	public int getLayoutId() {
		return R.layout.activity_bounce_ticket;
	}
	
	@Override
	public void initIntentData(Intent intent) {
		// Defaults to 0 when the launching intent carries no orderId.
		orderId = intent.getIntExtra("orderId", 0);
	}

	@Override
	public void initViewsWhenOnCreate() {
		findViewById(R.id.ibtn_left).setOnClickListener(this);
		TextView tvCenter = findViewById(R.id.tv_center);
		tvCenter.setText(R.string.ask_for_reback_ticket);

		etContent = findViewById(R.id.et_content);

		findViewById(R.id.tv_confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_confirm:
			String reason = etContent.getText().toString();
			// The text is not trimmed, so a reason of only spaces passes this check.
			if (TextUtils.isEmpty(reason)) {
				showToast(R.string.input_bounce_ticket_reason);
				return;
			}
			// The same status value 5 is reused as modifyType in the success broadcast.
			modifyOrderStatus(5, reason);
			break;
		case R.id.ibtn_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 保存信息到服务器。
	 */
	private void modifyOrderStatus(final int status, String reason) {
		UserInfo userInfo = application.getUserInfo();
		// With no signed-in user the tap does nothing: no request, no progress, no message.
		if (userInfo != null) {
			StringBuilder sb = new StringBuilder("https://api.app-server.example/");
			sb.append("index.php/").append("user/order_status");
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("user_id", userInfo.id);
			map.put("reason", reason);
			// The int order id and status are sent as strings because the request map holds only
			// strings.
			map.put("order_id", String.valueOf(orderId));
			map.put("status", String.valueOf(status));

			showProgress(true);
			HttpRequestUtil.doHttpPostWithTimeLineMD5(sb.toString(), map, BaseModel.class, new NetworkCallBack<BaseModel>() {

				@Override
				public void onSuccess(BaseModel t) {
					dismissProgress();
					showToast(R.string.reback_order_success);
					// The broadcast goes out before finish, so listeners receive the order id and
					// modify type 5 while the screen closes.
					Intent modifyOrder = new Intent("fanxue.action.order.modify.order");
					modifyOrder.putExtra("orderId", orderId);
					modifyOrder.putExtra("modifyType", 5);
					sendBroadcast(modifyOrder);
					finish();
				}

				@Override
				public void onFailed(Object object) {
					dismissProgress();
					// A null failure object means the request itself failed; otherwise it is a
					// BaseModel, and its error text is shown.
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
}
