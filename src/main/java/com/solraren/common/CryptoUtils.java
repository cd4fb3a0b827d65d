package com.solraren.common;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 登录token解密。
 * key: Base64 of the RSA public key (X.509) that the register reply gives.
 * data: Base64 of the token, encrypted block by block with the server's private key
 * (RSA/ECB/PKCS1Padding).
 */
public final class CryptoUtils {

	/** The token as text, or null when key or data can't be used. */
	public static String decrypt(String key, String data) {
		if (key == null || data == null) {
			return null;
		}
		try {
			PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, publicKey);
			// every encrypted block is as long as the modulus
			int block = (((RSAPublicKey) publicKey).getModulus().bitLength() + 7) / 8;
			byte[] bytes = Base64.decode(data, Base64.DEFAULT);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int i = 0; i < bytes.length; i += block) {
				out.write(cipher.doFinal(bytes, i, Math.min(block, bytes.length - i)));
			}
			return new String(out.toByteArray(), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
