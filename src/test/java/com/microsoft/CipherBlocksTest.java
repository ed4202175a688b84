/*
 * Checks that CipherBlocks.encrypt turns a string into RSA-encrypted blocks written as one
 * uppercase hex string, by decrypting each 256-digit slice with the private key and joining the
 * texts.
 */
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
		Cipher decrypt = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		decrypt.init(Cipher.DECRYPT_MODE, keys.getPrivate());
		// 117 is the most that PKCS#1 padding lets a 1024-bit key take in one block: 128 bytes
		// less 11.
		String[] texts = { "0123456789".repeat(20), "密".repeat(117) };
		for (int t = 0; t < texts.length; t++) {
			String text = texts[t];
			String hex = CipherBlocks.encrypt(text, cipher, 1024);
			// 200 digits take two blocks; 117 characters of three bytes each take three, cut between characters
			assertEquals((2 + t) * 256, hex.length());
			assertEquals(hex.toUpperCase(), hex);
			StringBuilder back = new StringBuilder();
			for (int i = 0; i < hex.length(); i += 256) {
				// The leading 1 keeps any leading zero digits, so toByteArray gives 129 bytes, and
				// the 128 after the first are the block.
				byte[] block = new BigInteger("1" + hex.substring(i, i + 256), 16).toByteArray();
				back.append(new String(decrypt.doFinal(block, 1, 128)));
			}
			assertEquals(text, back.toString());
		}
	}
}
