/*
 * Pulls the resultStatus value out of a semicolon-separated result string, keeping only the text
 * between its braces.
 */
package com.prilanor.android.app.fanxue.pay;

/**
 * 支付宝返回结果，如 resultStatus={9000};memo={};result={...}
 */
public class AlipayResult {

	private String resultStatus;

	public AlipayResult(String rawResult) {
		for (String param : rawResult.split(";")) {
			if (param.startsWith("resultStatus=")) {
				// For resultStatus={9000} this cuts after the opening brace and before the last
				// closing brace, giving 9000.
				resultStatus = param.substring("resultStatus={".length(), param.lastIndexOf("}"));
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
