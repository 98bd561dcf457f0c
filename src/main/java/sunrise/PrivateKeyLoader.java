/*
 * Builds an RSA private key from base64 PKCS#8 text. The decoded bytes go into a
 * PKCS8EncodedKeySpec read by an RSA KeyFactory. Three failure kinds become plain Exceptions with
 * fixed messages, and other exceptions pass through unchanged.
 */
package sunrise;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 私钥加载器
 */
public final class PrivateKeyLoader {
    private static String ALGORITHM = "RSA";

    /**
     * 私钥加载
     */
    public static PrivateKey loadPrivateKey(String privateKeyText) throws Exception {
        try {
            byte[] keyBytes = com.renletro.base64.Base64Codec.decode(privateKeyText);
            PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(
                    keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
            RSAPrivateKey privateKey = (RSAPrivateKey) keyFactory
                    .generatePrivate(privateKeySpec);
            return privateKey;
        } catch (NoSuchAlgorithmException e) {
            throw new Exception("无此算法");
        } catch (InvalidKeySpecException e) {
            throw new Exception("私钥非法");
        } catch (NullPointerException e) {
            throw new Exception("私钥数据为空");
        }
    }
}
