package com.renletro.crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts with the manager key: AES (ECB, PKCS#5 padding), a 16, 24 or 32-byte key.
 */
public class Encryptor {

	public byte[] encrypt(byte[] data, byte[] key) throws GeneralSecurityException {
		// ECB encrypts each 16-byte block alone, so equal blocks give equal output. Padding always
		// adds bytes: 20 bytes encrypt to 32, and 16 bytes also to 32.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		return cipher.doFinal(data);
	}
}
