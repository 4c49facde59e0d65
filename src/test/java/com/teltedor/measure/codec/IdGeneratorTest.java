/*
 * Checks IdGenerator's request signature and its DES helpers. The signature is the MD5 of the
 * parameters joined in name order with the key added as one more pair, and DES text must survive a
 * round trip.
 */
package com.teltedor.measure.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IdGeneratorTest {

    @Test
    public void signsTheSortedParametersWithTheKey() throws Exception {
        // HashMap iteration order is arbitrary, so a match shows that signParams sorts the names
        // itself.
        Map<String, Object> params = new HashMap<>();
        params.put("timestamp", "1700000000");
        params.put("house", "A1");
        params.put("token", "t0");
        // %032x pads the hex to 32 digits, so a digest that starts with zero bytes still matches.
        String expected = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest("house=A1&key=k3y&timestamp=1700000000&token=t0".getBytes("UTF-8"))));
        assertEquals(expected, IdGenerator.signParams(params, "k3y"));
        // signParams also adds the key to the map it is given.
        assertEquals("k3y", params.get("key"));
    }

    @Test
    public void desRoundTrip() {
        // Mixing multi-byte and ASCII characters checks that the text encoding survives encryption
        // and decryption.
        String secret = "量房 house 12";
        String encrypted = IdGenerator.desEncrypt("12345678", secret);
        assertNotEquals(secret, encrypted);
        assertEquals(secret, IdGenerator.desDecrypt("12345678", encrypted));
        // a wrong key does not decrypt: the input comes back
        assertEquals(encrypted, IdGenerator.desDecrypt("87654321", encrypted));
    }
}
