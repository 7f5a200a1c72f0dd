package com.yahoo.mobile.client.share.crashmanager;

import com.yahoo.mobile.client.crashmanager.utils.Log;
import com.yahoo.mobile.client.crashmanager.utils.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Class to collect event breadcrumbs in a {@link ByteBuffer} region. An instance read back from
 * a dump file is used to format the stored crumbs.
 *
 * Each entry in the crumbs region is written as follows:
 *      [offset]    [type]      [description]
 *      0           int64_t     timestamp (ms since epoch)
 *      8           int32_t     text length (characters)
 *      12          wchar_t[ ]  text
 *
 * The crumbs are kept in two buffers. Each buffer is a ring of entries; once it has wrapped,
 * the oldest entry is found at the current index.
 *
 * Text length, and the text itself, are truncated to the maximum values below.
 */
class YCrashBreadcrumbs {

    // Types for full YCrash breadcrumb memory region (both buffers) - values should NOT be changed
    public static final char[] magicChars = {'Y', 'C', 'M', 'B'};
    public static final String magic = new String(magicChars);
    /**
     * Offsets count bytes. The four magic characters are UTF-16, so they fill bytes 0-7 and the
     * index of buffer 1 starts at 8.
     */
    public static final int buffer1IndexOffset = magicChars.length * 2; // short index of buffer 1, after the magic
    public static final int buffer2IndexOffset = buffer1IndexOffset + 2; // short index of buffer 2
    public static final int buffer1WrapOffset = buffer2IndexOffset + 2; // wrap flag byte of buffer 1
    public static final int buffer2WrapOffset = buffer1WrapOffset + 1; // wrap flag byte of buffer 2
    /**
     * Buffer 1 entries start at byte 14. Each buffer holds 255 entries of 512 bytes (130560
     * bytes), so buffer 2 starts at 130574 and the region totals 261134 bytes. Changing any of
     * these moves every stored entry, and dump files of the old size fail the length check.
     */
    public static final int buffer1DataOffset = buffer2WrapOffset + 1; // entries of buffer 1

    // Number of entries (sets of time/text pairs) in each buffer
    static final int bufferEntries = 255;
    // Maximum size for text data in a crumb, in wchar_t 16-bit UTF-16 characters
    static final int textMax = 250;
    // Size of a crumb entry in bytes, with possible padding and alignment
    static final int crumbSize = 512;
    // Start of the entries of buffer 2
    public static final int buffer2DataOffset = buffer1DataOffset + ( bufferEntries * crumbSize );

    // Total size of both buffers
    public static final int bufferSize = buffer2DataOffset + ( bufferEntries * crumbSize );

    // Header values and data offsets of one breadcrumb buffer
    public static final class Breadcrumbs {

        // Mutable status fields
        public short index;
        /**
         * index is the slot the next crumb goes to. Once wrapped is set, it is also the oldest
         * entry.
         */
        public boolean wrapped;
        // Constant data offsets
        public final int indexOffset;
        public final int wrapOffset;
        public final int dataOffset;

        public Breadcrumbs(int indexOffset, int wrapOffset, int dataOffset) {
            this.indexOffset = indexOffset;
            this.wrapOffset = wrapOffset;
            this.dataOffset = dataOffset;
        }

        // Read the header values from the given buffer - called during construction
        public static boolean loadHeader(Breadcrumbs crumbs, ByteBuffer buffer) {
            crumbs.index = buffer.getShort(crumbs.indexOffset);
            crumbs.wrapped = buffer.get(crumbs.wrapOffset) == 1;

            // Only 0..254 is accepted, so dumpCrumbs never addresses an entry outside the buffer.
            // A wrap byte other than exactly 1 reads as not wrapped.
            return crumbs.index >= 0 && crumbs.index < bufferEntries;
        }

        // Write given entry to buffer
        public static void writeCrumb(Breadcrumbs crumbs, ByteBuffer buffer, String data) {
            final long time = System.currentTimeMillis();
            // note the length and the data are truncated to the defined maximum length
            data = Util.trimString(data, textMax);
            // An 8-byte timestamp, a 4-byte length and at most 250 two-byte chars make 512 bytes,
            // exactly crumbSize, so a full-length text never spills into the next entry.
            final int textLength = Math.min(data.length(), textMax);

            // Write entry timestamp and text to buffer
            buffer.position(crumbs.dataOffset + ( crumbs.index * YCrashBreadcrumbs.crumbSize ));
            // These relative puts advance the position to entry + 12, where the char view below
            // begins.
            buffer.putLong(time).putInt(textLength);
            // be aware of native alignment when code accesses struct data...
            buffer.asCharBuffer().put(data, 0, textLength);

            // Update header index value if necessary, with wrap status
            ++crumbs.index;
            if (crumbs.index >= bufferEntries) {
                crumbs.index = 0;
                crumbs.wrapped = true;
            }

            // The header writes are absolute, so they don't depend on the position set above.
            // After slot 254 the index returns to 0 and the buffer stays marked wrapped.
            buffer.putShort(crumbs.indexOffset, crumbs.index);
            buffer.put(crumbs.wrapOffset, (byte)(crumbs.wrapped ? 1 : 0));
        }

        // Write all entries from the buffer to the string in time-ascending order
        public static void dumpCrumbs(Breadcrumbs crumbs, ByteBuffer buffer, SimpleDateFormat fmt, StringBuilder output) {
            // if buffer is marked as wrapped, output from the index (oldest entry) first
            if (crumbs.wrapped) {
                // Example: wrapped with index 3 prints slots 3..254, then the loop below prints
                // 0..2. Unwrapped with index 0 prints nothing.
                for (int i=crumbs.index; i<bufferEntries; i++) {
                    crumbs.dumpEntry(buffer, i, fmt, output);
                }
            }
            // output from zero to (index-1)
            for (int i=0; i<crumbs.index; i++) {
                crumbs.dumpEntry(buffer, i, fmt, output);
            }
        }

        // Write a single entry from the given offset in the buffer to the string
        public final void dumpEntry(ByteBuffer buffer, int entry, SimpleDateFormat fmt, StringBuilder output) {
            buffer.position(dataOffset + ( entry * YCrashBreadcrumbs.crumbSize ));
            final long crumbTime = buffer.getLong();
            // Reads the layout writeCrumb produced; the char view starts after the 12 header bytes
            // and the stored length bounds the text.
            final int crumbTextLength = buffer.getInt();
            // be aware of native alignment when code accesses struct data...
            final String crumbText = buffer.asCharBuffer().limit(crumbTextLength).toString();
            // The long timestamp is formatted as milliseconds since the epoch.
            output.append(fmt.format(crumbTime));
            output.append(": ");
            output.append(crumbText);
            output.append("\n");
        }
    }

    public ByteBuffer buffer;
    public Breadcrumbs crumbs1 = new Breadcrumbs(
            YCrashBreadcrumbs.buffer1IndexOffset,
            YCrashBreadcrumbs.buffer1WrapOffset,
            YCrashBreadcrumbs.buffer1DataOffset
    );
    public Breadcrumbs crumbs2 = new Breadcrumbs(
            YCrashBreadcrumbs.buffer2IndexOffset,
            YCrashBreadcrumbs.buffer2WrapOffset,
            YCrashBreadcrumbs.buffer2DataOffset
    );

    public YCrashBreadcrumbs() {
        // The assignment inside the log call always runs, since Java evaluates the arguments
        // whether or not debug output is enabled.
        Log.debug("YCrashBreadcrumbs buffer capacity=%s", (buffer = ByteBuffer.allocateDirect(YCrashBreadcrumbs.bufferSize)).capacity());
        buffer.asCharBuffer().put(magicChars);
        // no need to explicitly initialise the remainder as direct byte buffers are zero-filled
    }

    @Override
    public synchronized String toString() {
        // A dump file that failed validation leaves buffer null, so the report is null.
        if (null == buffer) return null;

        StringBuilder buffers = new StringBuilder();
        // A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe.
        // Locale.US keeps the output independent of the device locale.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);

        buffers.append("(Buffer 1):\n");
        Breadcrumbs.dumpCrumbs(crumbs1, buffer, fmt, buffers);

        buffers.append("\n(Buffer 2):\n");
        Breadcrumbs.dumpCrumbs(crumbs2, buffer, fmt, buffers);

        return buffers.toString();
    }

    public YCrashBreadcrumbs(File dumpFile) throws FileNotFoundException {
        Log.debug("YCrashBreadcrumbs from %s", dumpFile);

        int bytesRead = 0;
        buffer = ByteBuffer.allocate(bufferSize);
        // The length is checked before the file is opened, so a dump with a different layout size
        // is rejected here instead of being misparsed.
        if (dumpFile.length() != buffer.capacity()) {
            Log.error("YCrashBreadcrumbs invalid file length %s != %s", dumpFile.length(), buffer.capacity());
            buffer = null;
            return;
        }

        FileInputStream fis = new FileInputStream(dumpFile);
        final FileChannel fc = fis.getChannel();
        try {
            // A single read has to fill the whole buffer. A short read, or an IOException that
            // leaves bytesRead at 0, is rejected below.
            bytesRead = fc.read(buffer);
        } catch (IOException e) {
            Log.exception(e, "while reading breadcrumbs");
        }
        Util.safeClose(fc);
        Util.safeClose(fis);

        if (bytesRead != buffer.capacity()) {
            Log.error("YCrashBreadcrumbs unexpected read size %s != %s", bytesRead, buffer.capacity());
            buffer = null;
            return;
        }

        // The read left the position at the end. asCharBuffer covers only the remaining bytes, so
        // without this reset the magic check would see an empty view.
        buffer.position(0); // begin to parse from 0

        final String dump = buffer.asCharBuffer().limit(magicChars.length).toString();
        if (!dump.equals(magic)) {
            Log.error("YCrashBreadcrumbs invalid magic: '%s'", dump);
            buffer = null;
            return;
        }

        // Load indices from header
        if (!Breadcrumbs.loadHeader(crumbs1, buffer)) {
            Log.error("YCrashBreadcrumbs invalid index1: '%s'", crumbs1.index);
            buffer = null;
            return;
        }

        // No return is needed here since the constructor ends. Any failure path leaves buffer
        // null.
        if (!Breadcrumbs.loadHeader(crumbs2, buffer)) {
            Log.error("YCrashBreadcrumbs invalid index2: '%s'", crumbs2.index);
            buffer = null;
        }
    }
}
