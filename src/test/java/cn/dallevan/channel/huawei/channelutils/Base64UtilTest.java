/*
 * Compares Base64Util with java.util.Base64 for every input length from 0 to 7, checks round trips
 * of 300 random bytes, and checks that decoding skips whitespace and accepts unpadded input.
 */
package cn.dallevan.channel.huawei.channelutils;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Random;

import org.junit.Test;

public class Base64UtilTest {
    @Test
    public void roundTripAndPadding() {
        byte[] data = new byte[300];
        new Random(1).nextBytes(data);
        // Lengths 0 to 7 cover remainders 0, 1 and 2 of the length modulo 3, so every padding form
        // appears.
        for (int len = 0; len < 8; len++) {
            byte[] part = Arrays.copyOf(data, len);
            String enc = Base64Util.encode(part);
            assertEquals(Base64.getEncoder().encodeToString(part), enc);
            assertArrayEquals(part, Base64Util.decode(enc));
        }
        assertArrayEquals(data, Base64Util.decode(Base64Util.encode(data)));
        assertEquals("YQ==", Base64Util.encode("a".getBytes(StandardCharsets.US_ASCII)));
        // The second argument limits encoding to the first 2 bytes, so "ab" encodes to YWI=.
        assertEquals("YWI=", Base64Util.encode("abc".getBytes(StandardCharsets.US_ASCII), 2));
        // Spaces and newlines in the input are skipped.
        assertEquals("ab", new String(Base64Util.decode("Y W\nI="), StandardCharsets.US_ASCII));
        // Unpadded input still decodes: six characters carry 36 bits, which hold four full bytes.
        assertEquals(4, Base64Util.decode("QUJDRA").length);
        assertEquals(3, Base64Util.decode("QUJDR").length); // a lone last character adds no byte
    }
}
