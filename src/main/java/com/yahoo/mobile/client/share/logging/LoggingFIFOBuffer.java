package com.yahoo.mobile.client.share.logging;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.yahoo.mobile.client.share.util.ByteRingBuffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Java in-memory first in first out (FIFO) byte buffer for logs. The logs are stored as a circular array,
 * where the old data are continuously discarded with new data filling up the buffer. The buffer is thread safe.
 */
public class LoggingFIFOBuffer {
    /**
     * Capacity used by the no-argument constructor, and also when a requested size is below
     * MIN_LOG_SIZE.
     */
    public static final int DEFAULT_LOG_SIZE   = 1024 * 256;      // 256 KiB
    public static final int MAX_LOG_SIZE       = 1024 * 1024;     // 1 MiB
    public static final int MIN_LOG_SIZE       = 1024;            // 1 KiB
    /**
     * Shared by every DefaultDateFormatter. Locale.US keeps month names the same whatever the
     * device locale is.
     */
    public static final SimpleDateFormat LOG_DATE_FORMAT = new SimpleDateFormat("d MMM yyyy HH:mm:ss Z", Locale.US);

    /**
     * The interface to format the date in the log header
     */
    public interface DateFormatter {
        /**
         * @param epochTimeMs the number of milliseconds since midnight, January 1, 1970 UTC as
         *                    expected by {@link System#currentTimeMillis()}
         * @return the date/time to be put as part of the log header
         */
        @NonNull String format(@IntRange(from = 0) long epochTimeMs);
    }

    /**
     * The interface to format the content of the log header and body
     */
    public interface LogStringFormatter {

        /**
         * The formatter interface to customize the way the logs are stored
         * @param priority the log priority
         * @param tag the log tag
         * @param message the log message
         * @return the formatted log to store
         */
        @NonNull String formatLogString(char priority, @NonNull String tag, @NonNull String message);
    }

    /**
     * Default DateFormatter formats the date as "d MMM yyyy HH:mm:ss Z"
     */
    public class DefaultDateFormatter implements DateFormatter {

        @Override
        public @NonNull String format(@IntRange(from = 0) long epochTimeMs) {
            synchronized (LOG_DATE_FORMAT) {
                return LOG_DATE_FORMAT.format(new Date(epochTimeMs));
            }
        }
    }

    /**
     * Default LogStringFormatter formats the log as "[ <thread-id>/<thread-name> -- <process-id> ] <priority>/<tag>: <message>"
     */
    public class DefaultLogStringFormatter implements LogStringFormatter {

        @Override
        public @NonNull String formatLogString(char priority, @NonNull String tag, @NonNull String message) {
            // MIN_LOG_SIZE is only the starting capacity here; longer records grow the builder.
            return new StringBuilder(MIN_LOG_SIZE)
                    .append("[ ").append(Thread.currentThread().getId()).append("/").append(Thread.currentThread().getName())
                    .append(" -- ").append(android.os.Process.myPid()).append(" ] ")
                    .append(priority).append("/").append(tag).append(": ").append(message).toString();
        }
    }

    public ByteRingBuffer ringBuffer;
    public DateFormatter dateFormatter = new DefaultDateFormatter();
    public LogStringFormatter stringFormatter = new DefaultLogStringFormatter();

    public LoggingFIFOBuffer() {
        ringBuffer = new ByteRingBuffer(DEFAULT_LOG_SIZE);
    }

    public LoggingFIFOBuffer(@IntRange(from = 0) int bufferSize) {
        // Sizes below 1 KiB fall back to the 256 KiB default, not to the minimum. Sizes of 1 MiB
        // or more are capped. For example, 512 becomes 262144 and 2000000 becomes 1048576.
        if (bufferSize < MIN_LOG_SIZE) {
            bufferSize = DEFAULT_LOG_SIZE;
        } else if (bufferSize >= MAX_LOG_SIZE) {
            bufferSize = MAX_LOG_SIZE;
        }
        ringBuffer = new ByteRingBuffer(bufferSize);
    }

    /**
     * Adds the log record to the end of the buffer. If there is not enough unused space, previous logs
     * bytes will be discarded to free space.
     *
     * @param epochTimeMs The number of milliseconds since midnight, January 1, 1970 UTC as expected by
     *                    {@link System#currentTimeMillis()}
     * @param priority The priority/type of this log. Same as {@link Log} priorities
     * @param tag The tag for the log record
     * @param message The remaining part of the record. An invalid UTF-8 bytes at the end of the string
     *                will be cut off. The malformed UTF-8 bytes in the middle of the string will be
     *                replaced by code represented by '\uFFFD'.
     */
    public void addLogRecord(@IntRange(from = 0) long epochTimeMs, char priority,
                             @NonNull String tag, @NonNull String message) {
        // Each stored record is an 8-byte big-endian timestamp, then the UTF-8 text, then one 0
        // byte. readLogs and the eviction loop rely on that 0 terminator.
        String logStr = stringFormatter.formatLogString(priority, tag, message);

        final int timestampLen = 8;
        final int tsLast = timestampLen - 1;
        byte[] tsBytes = new byte[timestampLen];
        // Packs the time big-endian, with the most significant byte at index 0. readLogs rebuilds
        // it in the same order.
        for (int i = tsLast; i > 0; i--) {
            tsBytes[i] = (byte) epochTimeMs;
            epochTimeMs >>>= 8;
        }
        tsBytes[0] = (byte) epochTimeMs;

        // For example, a 1024-byte buffer leaves 1024 - 8 - 1 = 1015 bytes for text, so one record
        // can always fit in an empty buffer.
        int maxLogBufferSize = ringBuffer.capacity() - timestampLen - 1; // minus the time header and the '\0' padding.
        // Every char encodes to at least one byte, so trimming by chars first never drops text
        // that would have fit.
        if (logStr.length() > maxLogBufferSize) {
            logStr = logStr.substring(0, maxLogBufferSize);
        }

        byte[] logBytes = logStr.getBytes(StandardCharsets.UTF_8);

        // Characters outside ASCII take more than one UTF-8 byte, so the encoded
        // log can still exceed maxLogBufferSize.
        if (logBytes.length > maxLogBufferSize) {
            // Check the last byte
            int lastByteIdx = maxLogBufferSize;
            // Index maxLogBufferSize is the first byte past the limit. If it is a continuation
            // byte, the character straddling the cut is dropped whole, so no partial sequence is
            // stored.
            while (lastByteIdx > 0
                    && (logBytes[lastByteIdx] & 0xC0) == 0x80) { // Continuation bytes of a multi-byte UTF-8 sequence start with 0b10.
                // While cropping from the back, step over continuation bytes so that
                // the entire multi-byte UTF-8 sequence is discarded up to its leading byte.
                lastByteIdx--;
            }
            byte[] cropped = new byte[lastByteIdx];
            System.arraycopy(logBytes, 0, cropped, 0, lastByteIdx);
            logBytes = cropped;
        }

        // For example, 100 bytes of text take 8 + 100 + 1 = 109 bytes in the ring.
        int logLen = timestampLen + logBytes.length + 1;

        // Once we get past these operations, we know valid data will fit in the buffer.
        synchronized (this) {
            // Evicts whole oldest records. It skips the timestamp by length because timestamp
            // bytes can be 0, then skips through the terminator, so the ring always starts at a
            // record boundary. The loop ends because logLen is never larger than capacity.
            while (ringBuffer.space() < logLen) {
                ringBuffer.discard(timestampLen).discardUntil((byte) 0);
            }
            // Written under the same lock as the eviction, so no other writer can take the space
            // just freed.
            ringBuffer.put(tsBytes).put(logBytes).put((byte) 0);
        }
    }

    /**
     * Retrieve the UTF-8 encoded bytes of the buffered logs. The invalid byte in the middle
     * of the string will be represented as '\uFFFD'.
     *
     * @return The buffered logs in UTF-8 encoded bytes with no null-termination byte. The array
     *         size is variable depending on number of characters and the bytes representing the
     *         character set.
     */
    public @NonNull byte[] readLogBytes() {
        String result = readLogs();
        return result.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Retrieve the buffered logs. The invalid byte in the middle of the string will be
     * represented as '\uFFFD'.
     *
     * @return The buffered logs.
     */
    public @NonNull String readLogs() {
        // Only a capacity hint; the dates and newlines added per record can push the output past
        // it.
        StringBuilder sb = new StringBuilder((int) (ringBuffer.capacity() * 1.2));
        byte[] header = new byte[8];
        // Record text is decoded in chunks of at most MIN_LOG_SIZE bytes, so working memory stays
        // fixed however long a record is.
        CharBuffer charBuf = CharBuffer.allocate(MIN_LOG_SIZE);
        ByteBuffer byteBuf = ByteBuffer.allocate(MIN_LOG_SIZE);
        CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder();
        decoder.onMalformedInput(CodingErrorAction.REPLACE);
        decoder.onUnmappableCharacter(CodingErrorAction.REPLACE);

        synchronized (this) {
            // Reading consumes from queueCopy, leaving ringBuffer's contents for later reads and
            // writes.
            ByteRingBuffer queueCopy = new ByteRingBuffer(ringBuffer);
            while(queueCopy.count() > 0) {
                // Expects every record to be complete, with a header followed by text and a 0,
                // exactly as addLogRecord writes them.
                queueCopy.get(header);
                long epochTimeMs = 0;

                // Loop to generate the epoch time in milliseconds
                for (int i = 0; i < 8; i++) {
                    // Masking with 0xFF stops negative bytes from sign-extending over the higher
                    // bytes already shifted in.
                    epochTimeMs <<= 8;
                    epochTimeMs |= header[i] & 0xFF;
                }

                // Insert time
                sb.append(dateFormatter.format(epochTimeMs)).append(" ");

                char b = 'a';
                boolean endOfLog = false;
                while (!endOfLog) {
                    while(byteBuf.remaining() > 0) {
                        // A byte of 0x80 or above becomes a char above 0xFF, but it is nonzero and
                        // casting back to byte restores the original bits.
                        b = (char) queueCopy.get();
                        if (b == 0) {
                            endOfLog = true;
                            break;
                        } else {
                            byteBuf.put((byte) b);
                        }
                    }
                    // While endOfLog is false, an incomplete sequence at the chunk end stays in
                    // byteBuf (kept by compact) for the next pass. On the last chunk it becomes
                    // U+FFFD. UTF-8 never decodes to more chars than bytes, so charBuf cannot
                    // overflow.
                    decoder.decode((ByteBuffer) ((Buffer) byteBuf).flip(), charBuf, endOfLog);
                    sb.append((Object) ((Buffer) charBuf).flip());
                    charBuf.clear();
                    byteBuf.compact();
                }
                // Reset after each record so decoder state never carries into the next one.
                decoder.flush(charBuf);
                sb.append((Object) ((Buffer) charBuf).flip());
                // Send it off
                sb.append("\n");
                charBuf.clear();
                byteBuf.clear();
                decoder.reset();
            }
        }

        return sb.toString();
    }

    /**
     * The size of the in memory log buffer in bytes.
     * @return The size of the in memory log buffer in bytes.
     */
    public @IntRange(from = 0) int size() {
        return ringBuffer.capacity();
    }
}
