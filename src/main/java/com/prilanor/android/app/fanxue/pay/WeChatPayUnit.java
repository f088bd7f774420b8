/*
 * Hands a WeChat payment off to WXPayEntryActivity and routes the later result back to the
 * caller's IPayCallBack. startToPay stores the callback in a static map under a random UUID key
 * and sends only that key in the intent. payCallBack takes the key and a status code back, removes
 * the entry and calls one callback method.
 */
package com.prilanor.android.app.fanxue.pay;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.prilanor.android.app.fanxue.wxapi.WXPayEntryActivity;

import java.util.HashMap;
import java.util.UUID;

/**
 * 微信支付使用帮助类
 */
public class WeChatPayUnit {

	private static final int PAY_CANCLED = -2;
	private static final int PAY_ERROR = -1;
	private static final int PAY_SUCCESS = 0;

	private static HashMap<String, IPayCallBack> keeper = new HashMap<String, IPayCallBack>();

	private WeChatPayUnit() {

	}

	/**
	 * A null callback gets an empty key, which getCallBackById turns back into no callback.
	 */
	private final static String addToKeeper(IPayCallBack mIPayCallBack) {
		String key = "";
		if (mIPayCallBack != null) {
			key = UUID.randomUUID().toString();
			keeper.put(key, mIPayCallBack);
		}
		return key;
	}

	private final static IPayCallBack getCallBackById(String key) {
		// Removing rather than reading means each key fires at most once; a repeated call with the
		// same id finds nothing.
		return (TextUtils.isEmpty(key) ? null : keeper.remove(key));
	}

	/**
	 * 启动微信支付
	 */
	public final static void startToPay(Context context, String prepay_id, String partnerId, IPayCallBack mIPayCallBack) {
		Intent intent = new Intent(context, WXPayEntryActivity.class);
		intent.putExtra("prepay_id", prepay_id);
		intent.putExtra("partnerId", partnerId);
		intent.putExtra("callBackId", addToKeeper(mIPayCallBack));
		context.startActivity(intent);
	}

	public final static void payCallBack(String callBackId, int status) {
		IPayCallBack mIPayCallBack = getCallBackById(callBackId);
		if (mIPayCallBack != null) {
			// Only 0 counts as success; -2, -1 and any other status go to payFailed, so
			// payOnWaitForConfirm is never called here.
			switch (status) {
			case PAY_CANCLED:
			case PAY_ERROR:
				mIPayCallBack.payFailed();
				break;
			case PAY_SUCCESS:
				mIPayCallBack.paySuccess();
				break;

			default:
				mIPayCallBack.payFailed();
				break;
			}
		}
	}
}
