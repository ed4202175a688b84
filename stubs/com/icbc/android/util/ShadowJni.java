package com.icbc.android.util;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the native library libencryption behind com.icbc.android.util.Jni (a Robolectric
 * shadow, registered in robolectric.properties). It encodes a password or code for the bank under
 * a key drawn from the login's random id and verify code: AES of the value under the first 16
 * bytes of SHA-256(randomId + verifyCode), in upper-case hex (the bank's own scheme can't be had).
 */
@Implements(Jni.class)
public class ShadowJni {

	@Implementation
	protected String encode(String value, String verifyCode, String randomId) throws Exception {
		byte[] key = MessageDigest.getInstance("SHA-256").digest((randomId + verifyCode).getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"));
		StringBuilder out = new StringBuilder();
		for (byte b : cipher.doFinal(value.getBytes("UTF-8"))) {
			out.append(String.format("%02X", b));
		}
		return out.toString();
	}
}
