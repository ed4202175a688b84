package com.microsoft;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

import org.junit.Test;

public class CipherBlocksTest {
	@Test
	public void encryptsBlockByBlockIntoHex() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair keys = generator.generateKeyPair();
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, keys.getPublic());
		String text = "0123456789".repeat(20);

		String hex = CipherBlocks.encrypt(text, cipher, 1024);
		assertEquals(2 * 256, hex.length());
		assertEquals(hex.toUpperCase(), hex);
		Cipher decrypt = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		decrypt.init(Cipher.DECRYPT_MODE, keys.getPrivate());
		StringBuilder back = new StringBuilder();
		for (int i = 0; i < hex.length(); i += 256) {
			byte[] block = new BigInteger("1" + hex.substring(i, i + 256), 16).toByteArray();
			back.append(new String(decrypt.doFinal(block, 1, 128)));
		}
		assertEquals(text, back.toString());

		// 117 characters of three bytes each overflow one block
		assertNull(CipherBlocks.encrypt("密".repeat(117), cipher, 1024));
	}
}
