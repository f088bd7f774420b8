package com.prilanor.android.app.fanxue.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.prilanor.android.app.fanxue.pay.WeChatPayUnit;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付：把 WeChatPayUnit 传来的预支付单发给微信，微信回到本页面时把结果交回 WeChatPayUnit
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	/** 微信开放平台分配的 AppID */
	private static final String APP_ID = "wx0000000000000000";

	private IWXAPI api;
	private String callBackId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, APP_ID);
		if (!api.handleIntent(getIntent(), this)) {
			Intent intent = getIntent();
			callBackId = intent.getStringExtra("callBackId");
			PayReq req = new PayReq();
			req.appId = APP_ID;
			req.partnerId = intent.getStringExtra("partnerId");
			req.prepayId = intent.getStringExtra("prepay_id");
			req.packageValue = "Sign=WXPay";
			api.registerApp(APP_ID);
			api.sendReq(req);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		WeChatPayUnit.payCallBack(callBackId, resp.errCode);
		finish();
	}
}
