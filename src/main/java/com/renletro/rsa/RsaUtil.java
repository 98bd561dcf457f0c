package com.renletro.rsa;

import com.renletro.base64.Base64Codec;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption with a public key given as Base64 text (X.509), PKCS#1 padded, in blocks that
 * fit a key of that many bits.
 */
public class RsaUtil {

	/**
	 * Blocks are encrypted one by one and their results joined in order.
	 */
	public static byte[] encrypt(byte[] data, String key, int bits) throws Exception {
		PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64Codec.decode(key)));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PKCS#1 padding takes 11 bytes of each block: a 2048-bit key takes 245 bytes of data per
		// block and gives 256.
		int block = bits / 8 - 11;
		// Empty data gives an empty result; a short last block is encrypted as it is.
		for (int off = 0; off < data.length; off += block) {
			out.write(cipher.doFinal(data, off, Math.min(block, data.length - off)));
		}
		return out.toByteArray();
	}
}
