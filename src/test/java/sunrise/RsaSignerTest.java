/*
 * Checks that RsaSigner.sign, given a Base64 PKCS#8 private key, returns "0101" followed by a
 * Base64 MD5withRSA signature. The signed bytes are the GBK encoding of the text, and the matching
 * public key must verify them.
 */
package sunrise;

import static org.junit.Assert.assertTrue;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import org.junit.Test;

public class RsaSignerTest {

	@Test
	public void aSignedTextVerifiesWithThePublicKey() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(512);
		KeyPair pair = generator.generateKeyPair();
		String key = Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded());

		String signed = new RsaSigner().sign(key, "令牌token");
		assertTrue(signed, signed.startsWith("0101"));
		Signature verifier = Signature.getInstance("MD5withRSA");
		verifier.initVerify(pair.getPublic());
		// The verifier hashes the GBK bytes. The Chinese part of the text only verifies if sign
		// encodes the same way.
		verifier.update("令牌token".getBytes("GBK"));
		// substring(4) drops the four-character "0101" prefix checked above.
		assertTrue(verifier.verify(Base64.getDecoder().decode(signed.substring(4))));
	}
}
