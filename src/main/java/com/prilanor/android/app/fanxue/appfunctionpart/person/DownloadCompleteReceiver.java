/*
 * Handles a download-complete broadcast by checking the download id against the one saved under
 * new_apk_id, querying DownloadManager for that download's local file, and passing the file's path
 * to UpdateVersionHelper.openFile.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.person;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.prilanor.android.app.fanxue.utils.SharedPreferencesUtil;

/**
 * 新版本 apk 下载完成后打开安装
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A broadcast without the extra yields -1, which matches only if -1 was stored.
		long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		if (id != SharedPreferencesUtil.getInstance().getLong("new_apk_id")) {
			return;
		}
		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
		if (cursor == null) {
			return;
		}
		if (cursor.moveToFirst()) {
			// getPath keeps only the path part of the URI for openFile; a null column means
			// nothing is opened.
			String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
			if (localUri != null) {
				UpdateVersionHelper.openFile(context, Uri.parse(localUri).getPath());
			}
		}
		cursor.close();
	}
}
