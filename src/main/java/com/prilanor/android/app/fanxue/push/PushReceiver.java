/*
 * Receives JPush broadcasts and sorts them by action. A registration broadcast stores the
 * registration ID in shared preferences under "jpushId". A tapped notification passes its extra
 * JSON to ProcessPushMessage.processPushMsg, which either shows a card or launches the app.
 * Message arrivals, notification arrivals and unknown actions are only logged.
 */
package com.prilanor.android.app.fanxue.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.prilanor.android.app.fanxue.utils.LogUtil;
import com.prilanor.android.app.fanxue.utils.SharedPreferencesUtil;

/**
 * 自定义接收器
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.printLogD("jpush arrval...........");
		Bundle bundle = intent.getExtras();
		String action = intent.getAction();
		
		parseNotification(context, bundle, action);
	}
	
	/**
	 * 解析 推送 通知
	 * 
	 * @param context
	 * @param bundle
	 * @param action
	 */
	private void parseNotification(Context context, Bundle bundle, String action) {
		
		// A broadcast without extras is ignored for every action, and nothing is logged for it.
		if (bundle == null) return;
		
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(action)) {
			String registerId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			LogUtil.printLogD("jpush reguster success:" + registerId);
			SharedPreferencesUtil.getInstance().saveString("jpushId", registerId);
	                        
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
			String msgString = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			LogUtil.printLogD("get push message when silent msg arrval:" + msgString);
	        	        	        
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
			LogUtil.printLogD("push notification arrval");
			
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
			// Only the opened-notification action reaches ProcessPushMessage, and a null or empty
			// extra is dropped there.
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			LogUtil.printLogD("get push message when click notification:" + extras);
			ProcessPushMessage.processPushMsg(context, extras);
			
		} else {
			LogUtil.printLogD("unknown notification - " + action);
		}
	}
}
