/*
 * Encrypts text into Base64 AES cipher text and turns such Base64 back into text, with both
 * directions building their key through getKeySpec. Each call makes its own Cipher, so calls share
 * no cipher state.
 */
package com.s.video.library.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES of request bodies and of the data field of replies: AES/ECB/PKCS5Padding over the UTF-8
 * text, carried as Base64 without line breaks. A key whose UTF-8 form is 16, 24 or 32 bytes is
 * used as it is; any other key is cut or padded with zero bytes to 16.
 */
public class AesEncryptUtils {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static String aesEncrypt(String content, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, getKeySpec(key));
        // PKCS5 padding always adds 1 to 16 bytes, so a 5-byte text gives 16 cipher bytes, which
        // is 24 Base64 characters.
        byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /**
     * Empty text stays empty: a reply without data has nothing to decrypt.
     */
    public static String aesDecrypt(String content, String key) throws Exception {
        if (StringUtils.isEmpty(content)) {
            return content;
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, getKeySpec(key));
        // Invalid Base64, or a padding that does not check out after decryption, makes decode or
        // doFinal throw, and the exception reaches the caller.
        byte[] decrypted = cipher.doFinal(Base64.decode(content, Base64.NO_WRAP));
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    private static SecretKeySpec getKeySpec(String key) {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        if (keyBytes.length != 16 && keyBytes.length != 24 && keyBytes.length != 32) {
            // copyOf cuts longer keys and fills shorter ones with zero bytes, so a 20-byte key
            // becomes its first 16 bytes; a null key throws on getBytes above.
            keyBytes = Arrays.copyOf(keyBytes, 16);
        }
        return new SecretKeySpec(keyBytes, "AES");
    }
}
