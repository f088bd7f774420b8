/*
 * Static helpers for updating the app. beginUpdate shows a toast, queues the APK at the given URL
 * with the system DownloadManager over mobile or Wi-Fi, and saves the returned download id under
 * "new_apk_id". openFile asks the system to view a file path as an Android package, and shows a
 * toast when the launch throws.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.person;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.utils.SharedPreferencesUtil;
import com.prilanor.android.app.fanxue.utils.ToastUtil;

import java.io.File;

public class UpdateVersionHelper {

	/**
	 * 打开文件 <br/>
	 * 
	 */
	public static void openFile(Context act, String fileName) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		String type = "application/vnd.android.package-archive";
		File file = new File(fileName);
		intent.setDataAndType(Uri.fromFile(file), type);
		try {
            act.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.showToast(act, R.string.load_open_file);
        }
	}
	
	/**
	 * 开始更新操作 <br/>
	 */
	public static void beginUpdate(String apkUrl, Context context) {
		ToastUtil.showToast(context, R.string.on_load_new_apk);
		DownloadManager downloadManager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		Uri uri = Uri.parse(apkUrl);
		DownloadManager.Request request = new DownloadManager.Request(uri);
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
				| DownloadManager.Request.NETWORK_WIFI);// 在wifi和移动网络下都要下载
		// enqueue returns the id of the queued download, which is stored in shared preferences.
		long id = downloadManager.enqueue(request);
		SharedPreferencesUtil.getInstance().saveLong("new_apk_id", id);
	}

}
