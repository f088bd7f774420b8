package com.prilanor.android.app.fanxue.pay;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 支付宝支付使用帮助类
 */
public class AlipayUnit {

	/** 合作者ID */
	private String paitenrId;

	/** 客户端 私钥，pkcs8 格式的 */
	private String rsaPrivate;

	/** 签约的收款支付宝账号 */
	private String seller;

	/** 订单号（商户网站订单系统中唯一订单号，必填） */
	private String tradeNo;

	/** 商品名称（必填） */
	private String productName;

	/** 商品详情 */
	private String productDesc;

	/** 商品金额 */
	private float productFee;

	/** 服务器异步通知页面路径 */
	private String notify_url;

	/** 支付结果回调接口 */
	private IPayCallBack mIPayCallBack;

	private Activity activity;

	public String payParam;

	private AlipayUnit() {

	}

	/**
	 * 创建 支付宝支付工具类实例
	 * 
	 * @param activity
	 *            上下文
	 * @param rsaPrivate
	 *            客户端 私钥，pkcs8 格式的
	 * @param paitenrId
	 *            合作者ID
	 * @param productName
	 *            商品名称
	 * @param productDesc
	 *            商品详情
	 * @param seller
	 *            签约的收款支付宝账号
	 * @param tradeNo
	 *            订单号（商户网站订单系统中唯一订单号，必填）
	 * @param notify_url
	 *            服务器异步通知页面路径
	 * @param productFee
	 *            商品金额
	 */
	private AlipayUnit(Activity activity, String rsaPrivate, String paitenrId, String productName, String productDesc, String seller, String tradeNo, String notify_url, float productFee) {
		this.rsaPrivate = rsaPrivate;
		this.paitenrId = paitenrId;
		this.productName = productName;
		this.notify_url = notify_url;
		if (productDesc == null) {
			productDesc = "";
		} else {
			if (productDesc.length() > 30) {
				productDesc = productDesc.substring(0, 30);
			}
		}
		this.productDesc = productDesc;
		this.seller = seller;
		this.tradeNo = tradeNo;
		this.productFee = productFee;
		this.activity = activity;
	}

	private AlipayUnit(Activity activity, String payParam) {
		this.activity = activity;
		this.payParam = payParam;
	}

	/**
	 * 创建 支付宝支付工具类实例
	 * 
	 * @param activity
	 *            上下文
	 * @param rsaPrivate
	 *            客户端 私钥，pkcs8 格式的
	 * @param paitenrId
	 *            合作者ID
	 * @param productName
	 *            商品名称
	 * @param productDesc
	 *            商品详情
	 * @param seller
	 *            签约的收款支付宝账号
	 * @param tradeNo
	 *            订单号（商户网站订单系统中唯一订单号，必填）
	 * @param notify_url
	 *            服务器异步通知页面路径
	 * @param productFee
	 *            商品金额
	 * @return 支付宝支付工具类实例
	 */
	public static AlipayUnit createInstance(Activity activity, String rsaPrivate, String paitenrId, String productName, String productDesc, String seller, String tradeNo, String notify_url, float productFee) {
		return new AlipayUnit(activity, rsaPrivate, paitenrId, productName, productDesc, seller, tradeNo, notify_url, productFee);
	}

	public static AlipayUnit createInstance(Activity activity, String payParam) {
		return new AlipayUnit(activity, payParam);
	}

	public void setPayCallBack(IPayCallBack mIPayCallBack) {
		this.mIPayCallBack = mIPayCallBack;
	}

	public void startToPay() {
		new AlipayTask().execute(this);
	}

	public Activity getActivity() {
		return activity;
	}

	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	public String getOrderInfo() {
		// 签约合作者身份ID
		StringBuilder msb = new StringBuilder();
		String tag = "\"";
		msb.append("partner=").append(tag).append(paitenrId).append(tag);

		// 签约卖家支付宝账号
		msb.append("&seller_id=").append(tag).append(seller).append(tag);

		// 商户网站唯一订单号
		msb.append("&out_trade_no=").append(tag).append(tradeNo).append(tag);

		// 商品名称
		msb.append("&subject=").append(tag).append(productName).append(tag);

		// 商品详情
		msb.append("&body=").append(tag).append(productDesc).append(tag);

		// 商品金额
		msb.append("&total_fee=").append(tag).append(productFee).append(tag);

		// 服务器异步通知页面路径
		msb.append("&notify_url=").append(tag).append(notify_url).append(tag);

		// 服务接口名称， 固定值
		msb.append("&service=").append(tag).append("mobile.securitypay.pay").append(tag);

		// 支付类型， 固定值
		msb.append("&payment_type=").append(tag).append("1").append(tag);

		// 参数编码， 固定值
		msb.append("&_input_charset=").append(tag).append("utf-8").append(tag);

		// 设置未付款交易的超时时间
		msb.append("&it_b_pay=").append(tag).append("30m").append(tag);

		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
		msb.append("&return_url=").append(tag).append("m.alipay.com").append(tag);

		return msb.toString();
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	public String sign(String content) {
		return RSASignUtils.sign(content, rsaPrivate);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	public String getSignType() {
		return "sign_type=\"RSA\"";
	}

	// 支付宝支付结果
	public String alipayResult;

	private static class AlipayTask extends AsyncTask<AlipayUnit, Void, AlipayUnit> {

		@Override
		protected AlipayUnit doInBackground(AlipayUnit... params) {
			AlipayUnit alipayUnit = params[0];

			// 完整的符合支付宝参数规范的订单信息
			String payInfo = alipayUnit.payParam;
			if (TextUtils.isEmpty(payInfo)) {
				String orderInfo = alipayUnit.getOrderInfo();
				String sign = alipayUnit.sign(orderInfo);
				try {
					/**
					 * 仅需对sign 做URL编码
					 */
					sign = URLEncoder.encode(sign, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				payInfo = orderInfo + "&sign=" + "\"" + sign + "\"" + "&" + alipayUnit.getSignType();
			}
			// 构造PayTask 对象
			PayTask alipay = new PayTask(alipayUnit.getActivity());
			// 调用支付接口，获取支付结果
			alipayUnit.alipayResult = alipay.pay(payInfo);
			return alipayUnit;
		}

		@Override
		protected void onPostExecute(AlipayUnit result) {
			super.onPostExecute(result);
			result.activity = null;
			result.processAlipayResult(result.alipayResult);
		}

	}

	/**
	 * 处理支付宝返回结果
	 */
	public void processAlipayResult(String result) {
		if (mIPayCallBack != null) {
			if (TextUtils.isEmpty(result)) {
				mIPayCallBack.payFailed();
				return;
			}
			AlipayResult resultObj = new AlipayResult(result);
			String resultStatus = resultObj.getResultStatus();

			// 判断resultStatus 为“9000”则代表支付成功
			if (TextUtils.equals(resultStatus, "9000")) {
				mIPayCallBack.paySuccess();
			} else {
				// “8000”代表支付结果还在等待确认
				if (TextUtils.equals(resultStatus, "8000")) {
					mIPayCallBack.payOnWaitForConfirm();
				} else {
					// 其他值就判断为支付失败
					mIPayCallBack.payFailed();
				}
			}

		}
	}

}
