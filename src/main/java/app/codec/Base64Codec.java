/*
 * Encodes a long's 64 bits as an 11-character quoted JSON string in the standard Base64 alphabet,
 * and reads such a string back through jsoniter. writeLongBits emits three groups: the low 24
 * bits, then bits 24 to 47, then the top 16 bits shifted left by two. readLongBits reverses the
 * same split. Both rely on decodeTable and alphabetBytes, which the static block fills from
 * alphabet.
 */
package app.codec;

import com.jsoniter.JsonIterator;
import com.jsoniter.output.JsonStream;
import com.jsoniter.spi.Slice;

import java.io.IOException;
import java.util.Arrays;

public abstract class Base64Codec {

    public final static char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
    public final static int[] decodeTable = new int[256];
    public static final byte[] alphabetBytes;
    public final static byte[] emptyBytes = new byte[0];

    static {
        Arrays.fill(decodeTable, -1);
        for (int i = 0, len = alphabet.length; i < len; i++) {
            decodeTable[alphabet[i]] = i;
        }
        // Padding characters decode as zero, and every other character outside the alphabet maps
        // to -1.
        decodeTable['='] = 0;
        alphabetBytes = new byte[alphabet.length];
        for (int i = 0; i < alphabet.length; i++) {
            alphabetBytes[i] = (byte) alphabet[i];
        }
    }

    public static long readLongBits(JsonIterator iter) throws IOException {
        Slice slice = iter.readStringAsSlice();
        if (slice.len() != 11) {
            throw iter.reportError("decodeLongBits", "must be 11 bytes for long bits encoded double");
        }
        byte[] buf = slice.data();
        int head = slice.head();
        // 11 个字符：4 个表示低 24 位，4 个表示中间 24 位，3 个表示最高 16 位（左移 2 位存放）
        return (decodeTable[buf[head++]] << 18 |
                decodeTable[buf[head++]] << 12 |
                decodeTable[buf[head++]] << 6 |
                decodeTable[buf[head++]]) |
                (long) (decodeTable[buf[head++]] << 18 |
                        decodeTable[buf[head++]] << 12 |
                        decodeTable[buf[head++]] << 6 |
                        decodeTable[buf[head++]]) << 24 |
                (long) (decodeTable[buf[head++]] << 12 |
                        decodeTable[buf[head++]] << 6 |
                        decodeTable[buf[head]]) << 46;
    }

    public static void writeLongBits(long d, JsonStream stream) throws IOException {
        int lh = (int) d;
        stream.write((byte) '"',
                alphabetBytes[(lh >>> 18) & 0x3F],
                alphabetBytes[(lh >>> 12) & 0x3F],
                alphabetBytes[(lh >>> 6) & 0x3F],
                alphabetBytes[lh & 0x3F]);
        int rh = (int) (d >>> 24);
        stream.write(
                alphabetBytes[(rh >>> 18) & 0x3F],
                alphabetBytes[(rh >>> 12) & 0x3F],
                alphabetBytes[(rh >>> 6) & 0x3F],
                alphabetBytes[rh & 0x3F]);
        d >>>= 48;
        // Shifting the top 16 bits left by two fills 18 bits, so rl >> 12 is at most 63 and needs
        // no mask. The reader's shift by 46 puts them back at bits 48 to 63, plus two zero bits
        // that leave the middle group intact. For example, Long.MIN_VALUE is written as
        // AAAAAAAAgAA.
        int rl = (int) (d << 2);
        stream.write(
                alphabetBytes[rl >> 12],
                alphabetBytes[(rl >>> 6) & 0x3F],
                alphabetBytes[rl & 0x3F],
                (byte) '"');
    }
}
