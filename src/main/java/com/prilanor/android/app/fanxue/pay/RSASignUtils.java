/*
 * Signs a string with an RSA private key given as Base64 PKCS#8 text and returns the signature in
 * Base64. It returns null when any step throws, for example on a key that cannot be parsed.
 */
package com.prilanor.android.app.fanxue.pay;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝订单信息的 RSA 签名（SHA1withRSA，私钥为 pkcs8 格式的 Base64 文本）
 */
public class RSASignUtils {

	public static String sign(String content, String privateKey) {
		try {
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey));
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(key);
			// The signed bytes are the UTF-8 encoding, so a verifier must hash that same encoding.
			signature.update(content.getBytes("UTF-8"));
			return Base64.encode(signature.sign());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
