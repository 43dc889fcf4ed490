package com.melrorel.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * DES decryption of passwords kept in the server database (e.g. the mail password). Cipher text
 * is Base64 of DES/ECB/PKCS5Padding; the key is the setting base.desKey (first 8 bytes used).
 */
@Component
public class DESUtil {

    private static String desKey = "";

    @Value("${base.desKey:}")
    public void setDesKey(String key) {
        desKey = key == null ? "" : key;
    }

    public static String decryptForServerDb(String cipherText) throws Exception {
        if (cipherText == null || cipherText.isEmpty()) {
            return cipherText;
        }
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey secretKey = keyFactory.generateSecret(new DESKeySpec(desKey.getBytes(StandardCharsets.UTF_8)));
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secretKey);
        byte[] plain = cipher.doFinal(Base64.getDecoder().decode(cipherText.trim()));
        return new String(plain, StandardCharsets.UTF_8);
    }
}
