package com.prilanor.android.app.fanxue.interfaces;

/**
 * 分享条目选择监听器
 */
public interface OnShareItemSelectedListener {
	
	/**
	 *分享条目选中事件
	 */
	public void onShareItemSelected(int selectIndex);
	
}
