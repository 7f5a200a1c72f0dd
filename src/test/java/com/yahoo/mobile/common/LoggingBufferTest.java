/*
 * Fills a LoggingFIFOBuffer of the smallest allowed size with 200 numbered records, then checks
 * that the first one has been pushed out, the last one is still there, and every line read back
 * ends in -end, so room is made by dropping whole records rather than cutting one partway.
 */
package com.yahoo.mobile.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.yahoo.mobile.client.share.logging.LoggingFIFOBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The in-memory log drops whole oldest records when full. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // HomerunApplication is not in the build yet
public class LoggingBufferTest {

    @Test
    public void fullBufferEvictsOldestRecordsWhole() {
        LoggingFIFOBuffer buffer = new LoggingFIFOBuffer(LoggingFIFOBuffer.MIN_LOG_SIZE);
        for (int i = 0; i < 200; i++) {
            // Each text ends in -end, so a record cut at its tail shows as a line without it.
            buffer.addLogRecord(1000L * i, 'I', "T", "record-" + i + "-end");
        }
        String logs = buffer.readLogs();
        assertFalse(logs.contains("record-0-end"));
        assertTrue(logs.contains("record-199-end"));
        for (String line : logs.split("\n")) {
            assertTrue(line, line.endsWith("-end"));
        }
    }
}
