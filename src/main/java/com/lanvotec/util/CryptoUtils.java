/*
 * encrypt and decrypt must be given the same key string. That string is hashed with SHA-256, and
 * the first 16 bytes of the 32-byte digest form an AES-128 key. Every encrypt draws a fresh random
 * IV, so equal plaintexts give different outputs. decrypt splits the decoded bytes back into IV
 * and ciphertext.
 */
package com.lanvotec.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES (CBC) with a key derived from a string: Base64 of a random IV followed by the cipher text. */
public class CryptoUtils {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	public static String encrypt(String plain, String key) throws Exception {
		// 16 bytes is both the AES block size and the IV length CBC needs.
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
		byte[] sealed = cipher.doFinal(plain.getBytes("UTF-8"));
		byte[] out = new byte[iv.length + sealed.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(sealed, 0, out, iv.length, sealed.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public static String decrypt(String encrypted, String key) throws Exception {
		byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		// The first 16 decoded bytes are the IV and the rest is ciphertext. Input shorter than 16
		// bytes, or a wrong key, makes this throw.
		cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(in, 0, 16));
		return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
	}

	private static SecretKeySpec secretKey(String key) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		// Only the first 16 digest bytes are used, which gives a 128-bit key.
		return new SecretKeySpec(digest, 0, 16, "AES");
	}
}
