/*
 * Checks that AesEncryptUtils round-trips a JSON request body: the encrypted text hides the plain
 * field names and holds no newline, and decrypting with the same key string gives back the exact
 * original.
 */
package com.s.video.library.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A request body encrypted with the key OkHttpManager uses comes back whole.
 */
@RunWith(RobolectricTestRunner.class)
public class AesEncryptUtilsTest {

    @Test
    public void requestBodyRoundTrip() throws Exception {
        // The accented characters check that text beyond ASCII survives the round trip, not only
        // plain ASCII.
        String body = "{\"param\":\"1024\",\"content\":\"héllo wörld\",\"page\":{\"currentPage\":1}}";

        String encrypted = AesEncryptUtils.aesEncrypt(body, "YOUR_AES_KEY");

        assertFalse(encrypted.contains("param"));
        assertFalse(encrypted.contains("\n"));
        assertEquals(body, AesEncryptUtils.aesDecrypt(encrypted, "YOUR_AES_KEY"));
    }
}
