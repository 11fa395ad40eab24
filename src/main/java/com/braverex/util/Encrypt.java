package com.braverex.util;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Block cipher of the sync sessions: AES-128 in ECB mode without padding, under a fixed key that
 * the app and the server share. The callers pad the plain text to a multiple of 16 bytes
 * themselves, so the cipher text has the same length as the plain text. Uses only javax.crypto,
 * so the server side can call the same class on a plain JVM.
 */
public class Encrypt {
	private static final String TRANSFORMATION = "AES/ECB/NoPadding";
	private static final String ALGORITHM = "AES";
	private static final int BLOCK_SIZE = 16;
	/**
	 * Shared 16-character ASCII key (128 bits). The server must use the same key.
	 */
	private static final String KEY = "BrvxMzaRemote#16";

	/**
	 * Encrypt a buffer whose length is a multiple of 16 bytes.
	 * 
	 * @param plain
	 *            plain bytes
	 * @return cipher bytes of the same length, or null on failure
	 */
	public static byte[] encrypt(byte[] plain) {
		return run(Cipher.ENCRYPT_MODE, plain);
	}

	/**
	 * Decrypt a buffer whose length is a multiple of 16 bytes.
	 * 
	 * @param cipherData
	 *            cipher bytes
	 * @return plain bytes of the same length, or null on failure (for example a length that is
	 *         not a multiple of 16)
	 */
	public static byte[] decrypt(byte[] cipherData) {
		return run(Cipher.DECRYPT_MODE, cipherData);
	}

	private static byte[] run(int mode, byte[] input) {
		// Checked before the cipher: under NoPadding a length that is not a multiple of 16 would
		// make doFinal throw. An empty array passes and gives an empty result.
		if (input == null || input.length % BLOCK_SIZE != 0) {
			return null;
		}
		try {
			// A new Cipher each time: Cipher objects are not safe to share between the session
			// threads.
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			// A 16-byte key gives AES-128; a length other than 16, 24 or 32 bytes makes init
			// throw, and every call then returns null.
			SecretKeySpec keySpec = new SecretKeySpec(KEY.getBytes(Charset.forName("US-ASCII")), ALGORITHM);
			cipher.init(mode, keySpec);
			return cipher.doFinal(input);
		} catch (Exception e) {
			return null;
		}
	}
}
