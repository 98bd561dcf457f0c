/*
 * Signs text with MD5withRSA, using a key loaded by PrivateKeyLoader, over the text's GBK bytes.
 */
package sunrise;

import java.security.PrivateKey;
import java.security.Signature;

/**
 * RSA
 */
public class RsaSigner {
    /**
     * 签名
     */
    public String sign(String priv, String text) {
        String signature = "";
        try {
            PrivateKey privateKey = PrivateKeyLoader.loadPrivateKey(priv);
            Signature sign = Signature.getInstance("MD5withRSA");
            sign.initSign(privateKey);
            sign.update(text.getBytes("GBK"));
            byte[] signed = sign.sign();
            // The output is "0101" followed by the base64 signature.
            signature = "0101" + com.renletro.base64.Base64Codec.encode(signed);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure returns this fixed string instead of throwing, so callers must check for
            // it.
            signature = "签名失败";
        }
        return signature;
    }
}
