/*
 * Bundles the data a share needs. Static factories fill the fields; the Qzone factory leaves the
 * single-image fields null and sets the URL list instead.
 */
package com.prilanor.android.app.fanxue.share;

import java.util.ArrayList;

/**
 * 分享的网页：标题、摘要、链接与图片
 */
public class ShareWebPageEntity {
	public String title;
	public String summary;
	public String targetUrl;
	/** 本地图片路径（微信缩略图） */
	public String imagePath;
	/** 网络图片地址（QQ） */
	public String imageUrl;
	/** QQ空间的图片地址列表 */
	public ArrayList<String> imageUrls;

	public static ShareWebPageEntity createNewOne(String title, String summary, String targetUrl, String imageUrl) {
		// Shorthand for shares without a local image; imagePath stays null.
		return createNewOne(title, summary, targetUrl, null, imageUrl);
	}

	public static ShareWebPageEntity createNewOne(String title, String summary, String targetUrl, String imagePath,
			String imageUrl) {
		ShareWebPageEntity entity = new ShareWebPageEntity();
		entity.title = title;
		entity.summary = summary;
		entity.targetUrl = targetUrl;
		entity.imagePath = imagePath;
		entity.imageUrl = imageUrl;
		return entity;
	}

	public static ShareWebPageEntity createQzoneNewOne(String title, String summary, String targetUrl,
			ArrayList<String> imageUrls) {
		// Uses the four-argument overload, so both imagePath and imageUrl stay null.
		ShareWebPageEntity entity = createNewOne(title, summary, targetUrl, null);
		entity.imageUrls = imageUrls;
		return entity;
	}
}
