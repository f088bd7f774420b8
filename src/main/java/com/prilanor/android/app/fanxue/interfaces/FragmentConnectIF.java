package com.prilanor.android.app.fanxue.interfaces;

/**
 * data is untyped, so the activity must cast it according to requestCode.
 */
public interface FragmentConnectIF {

	/**
	 * 与activity通信的方法
	 * @param requestCode 请求
	 * @param data 携带的数据
	 */
	public void onFragmentCallActivity(int requestCode, Object data);
	
}
