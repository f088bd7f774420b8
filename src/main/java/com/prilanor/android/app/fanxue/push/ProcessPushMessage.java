/*
 * Turns the extras of a tapped push notification into either a floating card drawn over other apps
 * or an app launch. processPushMsg checks whether the application reports itself open. If it is,
 * showWindow parses the JSON into PushInfo, removes any card still shown by calling clear, and
 * adds a new full-screen overlay view. Otherwise the raw JSON goes to LauncherActivity under the
 * "pushInfo" extra. viewsKeeper is the shared list of overlay views currently attached, which
 * clear detaches later.
 */
package com.prilanor.android.app.fanxue.push;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.appfunctionpart.main.VenuesOrActivityDetailActivity;
import com.prilanor.android.app.fanxue.appfunctionpart.welcome.LauncherActivity;
import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.utils.DateFormateUtils;
import com.prilanor.android.app.fanxue.utils.OpenBaiduMapUtil;

import java.util.ArrayList;
import java.util.Date;

public class ProcessPushMessage {

	/** 记录 每次显示过窗口里面的View 只有显示过才需要清除，没有显示过的不需要清除 */
	private static final ArrayList<View> viewsKeeper = new ArrayList<View>();

	/**
	 * 处理推送的消息
	 */
	public final static void processPushMsg(Context context, String data) {
		if (TextUtils.isEmpty(data)) return;
		FXApplication fanXueApp = FXApplication.getInstance();
		if (fanXueApp != null && fanXueApp.isAppOpen()) {
			showWindow(context, data);
		} else {
			Intent intent = new Intent(context, LauncherActivity.class);
			intent.putExtra("pushInfo", data);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
	
	/**
	 * 显示窗口
	 * 
	 * @param context
	 * @param json -- 推送消息内容
	 */
	public final static void showWindow(final Context context, String json) {
		PushInfo info = null;
		try {
			info = JSON.parseObject(json, PushInfo.class);
		} catch (Exception e) { }
		
		// JSON that fails to parse, or parses to null, is silently dropped and no card is shown.
		if (info == null) return;
		
		// Clearing before adding keeps at most one card from this class on screen at a time.
		clear(context);
		
		final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);	//取得系统窗体
		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();				//窗体的布局样式
		wmParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;	//窗体的类型, 8.0起只能用悬浮窗类型
		wmParams.format = PixelFormat.RGBA_8888;
		wmParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;						//窗体全屏
		
		final View view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.push_layout, null);

		TextView tvTitle = view.findViewById(R.id.tv_title);
		tvTitle.setText(info.name);
		
		TextView tvTime = view.findViewById(R.id.tv_time);
		// plan_time is read as whole seconds since the epoch and shown only when it is all digits,
		// so "1500000000" becomes 1500000000000 ms. Any other value leaves the time field with its
		// layout text.
		if (info.plan_time != null && info.plan_time.matches("[0-9]+")) {
			Date date = new Date(Long.parseLong(info.plan_time) * 1000L);
			tvTime.setText(DateFormateUtils.YMD_.format(date));
		}
		
		TextView tvAddress = view.findViewById(R.id.tv_address);
		tvAddress.setText(info.address);
		
		final String id = info.id;
		
		// Longitude comes first, so a point at lat 30 and lng 120 gives "120,30". A missing field
		// appears as the text "null".
		final String lbs = info.lng + "," + info.lat; //lat:纬度  lng:经度
		
		final String name = info.name;
		
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Every button closes the card first and drops it from viewsKeeper, so clear won't
				// try to remove it again. iv_del has no case below, so it only closes the card.
				wm.removeView(view);
				
				if (viewsKeeper != null) {
					viewsKeeper.remove(view);
				}
				
				switch (v.getId()) {
				case R.id.iv_make_address: //地址跳转 -- 百度地图
					OpenBaiduMapUtil.goMapApp(context, lbs, name);
					break;

				case R.id.tv_detail:
					Intent intent = new Intent(context, VenuesOrActivityDetailActivity.class);
					intent.putExtra("activity_id", id);
					intent.putExtra("lbs", lbs);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent);
					break;
				}
			}
		};
		
		view.findViewById(R.id.iv_del).setOnClickListener(listener);
		view.findViewById(R.id.iv_make_address).setOnClickListener(listener);
		view.findViewById(R.id.tv_detail).setOnClickListener(listener);
		
		try {
			wm.addView(view, wmParams);
		} catch (WindowManager.BadTokenException e) {	//没有悬浮窗权限时系统拒绝添加窗口
			return;
		}
		
		// The view is recorded only after addView succeeds, so a card refused by the system never
		// reaches clear.
		if (viewsKeeper != null) {
			viewsKeeper.add(view);
		}
	}
	
	/**
	 * 清除窗口里面的View<br>
	 * 遍历 所有添加过的View<p>
	 * 做异常捕获
	 * @param context
	 */
	public final static synchronized void clear(Context context) {
		if (viewsKeeper == null || viewsKeeper.size() <= 0) return;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		try {
			// The first removal that throws ends the loop, but the list is still emptied
			// afterwards, so the next call starts from an empty list.
			for (int i = 0; i < viewsKeeper.size(); i++) {
				wm.removeView(viewsKeeper.get(i));
			}
		} catch (Exception e) { }
		viewsKeeper.clear();
	}
	
}
