/*
 * Turns a ShareWebPageEntity into a share request for Tencent's QQ and WeChat SDKs. For QQ friends
 * and Qzone, each method fills a Bundle and hands it to a Tencent instance together with the
 * caller's listener. The two WeChat entry points differ only in the scene they pass to
 * shareToWeiChat. That method builds a web-page message with an optional thumbnail and sends it
 * through a freshly created and registered IWXAPI. QQ results come back through the IUiListener;
 * the WeChat path returns nothing here.
 */
package com.prilanor.android.app.fanxue.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.prilanor.android.app.fanxue.R;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayOutputStream;

/**
 * 第三方分享：QQ好友、QQ空间、微信好友、微信朋友圈
 */
public class ThirtPartUnit {
	/**
	 * App id passed to every Tencent.createInstance call.
	 */
	private static final String QQ_APP_ID = "1104000000";
	/**
	 * App id used both to create and to register the WeChat API object.
	 */
	private static final String WX_APP_ID = "wx0000000000000000";
	/** 微信缩略图边长 */
	private static final int THUMB_SIZE = 120;

	public static void shareToQQFriend(Activity activity, IUiListener listener, ShareWebPageEntity entity) {
		Bundle params = new Bundle();
		// Default type: an image-and-text card linking to targetUrl, with imageUrl taken as a
		// network address.
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		params.putString(QQShare.SHARE_TO_QQ_TITLE, entity.title);
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, entity.summary);
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, entity.targetUrl);
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, entity.imageUrl);
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME, activity.getString(R.string.app_name));
		Tencent.createInstance(QQ_APP_ID, activity.getApplicationContext()).shareToQQ(activity, params, listener);
	}

	public static void shareToQZONE(Activity activity, IUiListener listener, ShareWebPageEntity entity) {
		Bundle params = new Bundle();
		// Qzone takes a list of image URLs, so it reads imageUrls, which createQzoneNewOne fills,
		// rather than imageUrl.
		params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
		params.putString(QzoneShare.SHARE_TO_QQ_TITLE, entity.title);
		params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, entity.summary);
		params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, entity.targetUrl);
		params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, entity.imageUrls);
		Tencent.createInstance(QQ_APP_ID, activity.getApplicationContext()).shareToQzone(activity, params, listener);
	}

	public static void shareToWeiChatContacter(Activity activity, String transaction, ShareWebPageEntity entity) {
		shareToWeiChat(activity, transaction, entity, SendMessageToWX.Req.WXSceneSession);
	}

	public static void shareToWeiChatFriendCircle(Activity activity, String transaction, ShareWebPageEntity entity) {
		shareToWeiChat(activity, transaction, entity, SendMessageToWX.Req.WXSceneTimeline);
	}

	private static void shareToWeiChat(Activity activity, String transaction, ShareWebPageEntity entity, int scene) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = entity.targetUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		// 朋友圈只显示标题，没有标题时用摘要
		msg.title = entity.title != null ? entity.title : entity.summary;
		msg.description = entity.summary;
		// decodeFile returns null for a missing or undecodable file, and in that case the
		// thumbnail is simply left out.
		Bitmap image = BitmapFactory.decodeFile(entity.imagePath);
		if (image != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Scales to a 120 by 120 square regardless of aspect ratio, then compresses to JPEG at
			// quality 85.
			Bitmap.createScaledBitmap(image, THUMB_SIZE, THUMB_SIZE, true).compress(Bitmap.CompressFormat.JPEG, 85, out);
			msg.thumbData = out.toByteArray();
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Falls back to the current time in milliseconds, so every request still carries a
		// transaction string.
		req.transaction = transaction != null ? transaction : String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = scene;
		IWXAPI api = WXAPIFactory.createWXAPI(activity, WX_APP_ID);
		// Registration comes before sendReq on each call, because each call creates a new api
		// object.
		api.registerApp(WX_APP_ID);
		api.sendReq(req);
	}
}
