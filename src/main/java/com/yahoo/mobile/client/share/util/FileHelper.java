package com.yahoo.mobile.client.share.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

/**
 * Helpers for dealing with files and byte IO.
 */
public final class FileHelper {

    /** UTF-8 support class. */
    public static final class UTF8Reader {
        public byte[] data;
        public int position;

        public UTF8Reader(byte[] data) {
            this.data = data;
        }

        /**
         * Decodes the rest of a two-, three- or four-byte sequence whose lead byte is {@code inputChar}.
         */
        public final int readUtf8Char(int inputChar) {
            // Any invalid or truncated sequence yields one '?' (63); the reader still moves past
            // whatever bytes were examined.
            int c = 63; // '?' for invalid or truncated sequences
            // Work on a local copy of the position; this.position is advanced as each byte is
            // consumed.
            int position = this.position;
            byte[] data = this.data;

            if (position < data.length) {
                // The second byte is consumed before it is checked, so a bad continuation byte is
                // dropped along with the lead byte.
                this.position = position+1;
                int nextByte = data[position] & 0xff;
                if ((nextByte & 0xc0) == 0x80) {
                    if ((inputChar & 0xe0) == 0xc0) { // two-byte sequence:
                        // Example: C3 A9 gives (0x03 << 6) + 0x29 = 0xE9.
                        c = ((inputChar & 0x1f) << 6) + (nextByte & 0x3f);
                    } else if (this.position < data.length) {
                        // Three-byte sequences require data to remain for 2nd
                        // and 3rd bytes
                        this.position++;
                        // position is still the index of the second byte, so position+1 is the
                        // third byte.
                        int thirdByte = (int) data[position+1] & 0x00ff;

                        if ((thirdByte & 0xc0) == 0x80) { // 3rd byte checks out:
                            // '+' binds tighter than '<<', so this is ((lead << 6) + second) << 6,
                            // plus third. Example: E2 82 AC gives ((0x2 << 6) + 0x02) << 6 + 0x2C
                            // = 0x20AC.
                            c = (((inputChar & 0xf) << 6) +
                                 (nextByte & 0x3f) << 6) + (thirdByte & 0x3f);
                            if ((inputChar & 0xf8) == 0xf0) { // four-byte sequence:
                                c = 63;
                                if (this.position < data.length) {
                                    int fourthByte = (int) data[position+2] & 0x00ff;
                                    if ((fourthByte & 0xc0) == 0x80) {
                                        this.position++;
                                        int cp = ((inputChar & 0x07) << 18) | ((nextByte & 0x3f) << 12)
                                                | ((thirdByte & 0x3f) << 6) | (fourthByte & 0x3f);
                                        if (cp <= 0x10FFFF) {
                                            c = cp;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return c;
        }
    }

    /**
     * Helper method to return bytes of a stream, growing array if necessary.
     * The returned array keeps its first {@code inSize} bytes free for the caller.
     */
    public static final byte[] readStreamGrowing(InputStream iStream,
                                                 int inSize) throws IOException {
        // The result keeps its first inSize bytes free. Each level reads into 2 * inSize + 6144
        // bytes, so inSize 0 reads 6144 bytes first.
        int baseSize = inSize << 1; // just plain doubling
        int orig;
        byte[] base = new byte[orig = (baseSize + 6 * 1024)]; // byte page size
        int offset = 0;

        while (true) {
            int rcv = iStream.read(base, offset, orig-offset);
            if (rcv == -1) {
                break;
            }
            offset += rcv;
            // A full buffer is never read into again; the rest of the stream goes to a deeper
            // call.
            if (offset == orig) {
                // The deeper call reserves room for everything read so far plus the caller's
                // reserve. This level's bytes then go right after that reserve, and deeper bytes
                // follow them.
                byte[] grownArray = readStreamGrowing(iStream, offset+inSize);
                System.arraycopy(base, 0, grownArray, inSize, offset);
                return grownArray;
            }
        }

        // Trimmed to exactly the reserve plus the bytes read.
        byte[] newArray = new byte[offset+inSize];
        System.arraycopy(base, 0, newArray, inSize, offset);
        return newArray;
    }

    /**
     * Helper method to copy content of one file into another.
     * @param src source file
     * @param dst destination file
     * @throws IOException
     */
    public static void copy(File src, File dst) throws IOException {
        FileInputStream inStream = null;
        FileOutputStream outStream = null;

        try {
            inStream = new FileInputStream(src);
            // If dst cannot be opened, the finally block still closes src. An existing dst is
            // overwritten.
            outStream = new FileOutputStream(dst);
            FileChannel inChannel = inStream.getChannel();
            FileChannel outChannel = outStream.getChannel();
            // Copies from position 0 for the size src had when this line ran.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            if (inStream != null) {
                try {
                    // Close failures are ignored so they cannot hide an exception from the copy.
                    inStream.close();
                } catch (IOException e) {}
            }
            if (outStream != null) {
                try {
                    outStream.close();
                } catch(IOException e) {}
            }
        }
    }

    public static final byte[] readStreamAsByteArray(InputStream iStream,
            int insz, boolean closeStream) throws IOException {

        try {
            // A size of zero or less means unknown; available() is only an estimate.
            if (insz <= 0) {
                // If not defined, try to be efficient
                insz = iStream.available();
                // If nothing, pick something; no size is problematic
                // (nor is largish size, for that matter)
                if (insz < 128) {
                    // Estimates under 128 bytes are replaced by a 4096-byte buffer.
                    insz = 4096;
                }
            }
            byte[] base = new byte[insz];
            int offset = 0;

            while (true) {
                int rcv = iStream.read(base, offset, insz-offset);
                if (rcv == -1) {
                    break;
                }
                offset += rcv;
                if (offset == insz) {
                    // The buffer is exactly full. Read one more byte to tell a stream of exactly
                    // insz bytes from a longer one.
                    int last = iStream.read();
                    // avoid array copy if no more data
                    if (last == -1) {
                        // The stream was exactly insz bytes long, so the buffer is returned
                        // without copying.
                        return base;
                    }
                    // ok, need to allocate a bigger array
                    byte[] returnArray = readStreamGrowing(iStream, offset + 1);
                    // readStreamGrowing left the first offset + 1 bytes free: the buffer goes at
                    // 0, the probe byte at offset.
                    System.arraycopy(base, 0, returnArray, 0, offset);
                    returnArray[offset] = (byte) last;
                    return returnArray;
                }
            }

            // Trimmed copy, so the array length equals the number of bytes read.
            byte[] newArray = new byte[offset];
            System.arraycopy(base, 0, newArray, 0, offset);
            return newArray;
        } finally {
            // The stream is closed even when reading fails, but only if closeStream is set.
            if (closeStream) {
                try {
                    iStream.close();
                } catch (IOException ioe) {}
            }
        }
    }

    public static final void writeStreamToFile(InputStream iStream, File oFile, boolean closeAll)
            throws IOException {

        // Nulls are rejected before the FileOutputStream is created, so bad arguments never create
        // or truncate the file.
        if (iStream == null || oFile == null) {
            throw new IllegalArgumentException("InputStream and file must not be null!");
        }

        FileOutputStream fOut = new FileOutputStream(oFile);

        try {
            writeStreamTo(iStream, fOut, closeAll);
        } finally {
            if (!closeAll) {
                try {
                    fOut.close();
                } catch (IOException e) {}
            }
        }
    }

    public static final void writeStreamTo(InputStream iStream, OutputStream oStream,
            boolean closeAll) throws IOException {
        try {
            // available() sets the buffer size only when it is between 129 and 4095; otherwise
            // 4096 is used.
            int writeSize = 4096;
            // estimate size
            int available = iStream.available();

            // if the estimated size is in a sane range, use it as buffer size
            if (available > 128 && available < 4096) {
                writeSize = available;
            }

            // create buffer for read / writes
            byte[] buffer = new byte[writeSize];

            // read and write until the byte stream ends
            int read;
            // The buffer is never empty, so read returns 0 or less only at end of stream.
            while ((read = iStream.read(buffer)) > 0) {
                oStream.write(buffer, 0, read);
            }
            oStream.flush();
        } finally {
            // Both streams are closed only when closeAll is set; close errors are ignored.
            if (closeAll) {
                // close streams
                try {
                    if (iStream != null) {
                        iStream.close();
                    }
                } catch (IOException e) {}
                // close streams
                try {
                    if (oStream != null) {
                        oStream.close();
                    }
                } catch (IOException e) {}
            }
        }
    }

    /**
     * Convert a stream to a String, assuming UTF-8.
     */
    public static final String readStreamAsUtf8String(InputStream iStream,
            boolean closeStream) throws IOException {
        // The whole stream is read into memory first.
        UTF8Reader reader = new UTF8Reader(readStreamAsByteArray(iStream, -1, closeStream));

        int len = reader.data.length;
        if (len == 0) {
            return "";
        }
        // Each char uses at least one byte, so len chars always suffice.
        char buf[] = new char[len];

        int effectiveSize = 0;

        // The first char is handled on its own so that a leading byte order mark (EF BB BF,
        // decoding to 0xFEFF) can be dropped.
        int inputChar = (int) reader.data[reader.position++] & 0x00ff;
        if (inputChar >= 0x80) {
            inputChar = reader.readUtf8Char(inputChar);
            if (inputChar != 0xFEFF) { // skip UTF-8 byte marker (0xFEFF)
                effectiveSize += Character.toChars(inputChar, buf, effectiveSize);
            }
        } else {
            buf[effectiveSize++] = (char) inputChar;
        }

        while (reader.position < len) {
            inputChar = (int) reader.data[reader.position++] & 0x00ff;
            if (inputChar >= 0x80) {
                // readUtf8Char advances reader.position past the continuation bytes.
                effectiveSize += Character.toChars(reader.readUtf8Char(inputChar), buf, effectiveSize);
            } else {
                buf[effectiveSize++] = (char) inputChar;
            }
        }

        // clean up to ease GC
        reader.data = null;

        // Only the decoded part of buf is used.
        return new String(buf, 0, effectiveSize);
    }
}
