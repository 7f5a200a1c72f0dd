/*
 * Checks that Base64Codec writes a 64-bit value as a JSON string and reads it back unchanged, and
 * that reading rejects a string of the wrong length.
 */
package app.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.jsoniter.JsonIterator;
import com.jsoniter.output.JsonStream;
import com.jsoniter.spi.JsonException;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Base64CodecTest {

    /**
     * Writes the bits through a fresh JsonStream into memory and returns the ASCII text, quotes
     * included. The flush is needed because the stream buffers its output.
     */
    private static String write(long bits) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JsonStream stream = new JsonStream(out, 64);
        Base64Codec.writeLongBits(bits, stream);
        stream.flush();
        return out.toString("US-ASCII");
    }

    @Test
    public void longBitsSurviveTheElevenCharacterString() throws Exception {
        // The values cover all-zero bits, all-one bits, the sign bit alone, a double's raw bits
        // and a mixed pattern.
        for (long bits : new long[] {0L, -1L, Long.MIN_VALUE, Double.doubleToRawLongBits(Math.PI), 0x0123456789ABCDEFL}) {
            String json = write(bits);
            // Eleven base-64 characters carry 66 bits, enough for 64; adding the two quotes gives
            // 13.
            assertEquals(13, json.length());
            assertEquals(bits, Base64Codec.readLongBits(JsonIterator.parse(json.getBytes(StandardCharsets.US_ASCII))));
        }
    }

    @Test
    public void aStringOfAnotherLengthIsRejected() {
        assertThrows(JsonException.class,
                () -> Base64Codec.readLongBits(JsonIterator.parse("\"AAAA\"".getBytes(StandardCharsets.US_ASCII))));
    }
}
