package com.microsoft;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileInputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.Properties;

import javax.crypto.Cipher;

/**
 * Stand-in for the native library libEncrypt behind com.microsoft.Encrypt (a Robolectric shadow,
 * registered in robolectric.properties). Each typed character becomes a 4-digit hex code that
 * depends on its position; safe_Decrypt turns the codes back. The rules come from data.ini, read
 * by initEncrypt; the RSA key pair is made here once per run (the bank's key can't be had).
 */
@Implements(Encrypt.class)
public class ShadowEncrypt {
	private static final int CODE_LEN = 4;
	private static Properties ini = null;
	private static KeyPair keyPair = null;

	@Implementation
	protected static boolean initEncrypt(String iniPath) {
		try (FileInputStream in = new FileInputStream(iniPath)) {
			Properties read = new Properties();
			read.load(in);
			ini = read;
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Implementation
	protected static String getMapping(int pos, String value) {
		return String.format("%04X", (value.charAt(0) ^ (pos * 131)) & 0xFFFF);
	}

	@Implementation
	protected static int getCodeLenByPos(int pos) {
		return pos < 1 ? 0 : CODE_LEN;
	}

	@Implementation
	protected static String safe_Decrypt(String input, String pass, int dis) {
		StringBuilder out = new StringBuilder();
		for (int pos = 1; pos <= dis && pos * CODE_LEN <= input.length(); pos++) {
			int code = Integer.parseInt(input.substring((pos - 1) * CODE_LEN, pos * CODE_LEN), 16);
			out.append((char) ((code ^ (pos * 131)) & 0xFFFF));
		}
		return out.toString();
	}

	@Implementation
	protected static String getRule() {
		return ini == null ? null : ini.getProperty("rule");
	}

	@Implementation
	protected static String getChangeRule() {
		return ini == null ? null : ini.getProperty("changeRule");
	}

	@Implementation
	protected static synchronized Object getRsaCipher() throws Exception {
		if (keyPair == null) {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			keyPair = generator.generateKeyPair();
		}
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, keyPair.getPublic());
		return cipher;
	}

	@Implementation
	protected static int getRsaKeyLen() throws Exception {
		getRsaCipher();
		return ((RSAPublicKey) keyPair.getPublic()).getModulus().bitLength();
	}
}
