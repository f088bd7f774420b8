package com.prilanor.android.app.fanxue.pay;

/**
 * 支付结果 回调接口
 */
public interface IPayCallBack {

	/** 支付成功 */
	public void paySuccess();

	/** 未知结果 需要服务器验证 */
	public void payOnWaitForConfirm();
	
	/** 支付失败 */
	public void payFailed();
	
}
