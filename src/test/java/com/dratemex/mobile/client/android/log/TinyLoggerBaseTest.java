/*
 * Tests the rate limiting that TinyRateLimitingLoggerListener applies to logE calls on
 * TinyLoggerBase, and what clear removes. The listener's report callback appends each passed
 * message to reported, and its clock reads nowMs, so a test moves time by changing that field.
 * thrownAt gives each exception a single-frame stack trace, so two made with the same line count
 * as one trace.
 */
package com.dratemex.mobile.client.android.log;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // HomerunApplication is not in the build yet
public class TinyLoggerBaseTest {
    private final List<String> reported = new ArrayList<>();
    private long nowMs = 0;

    private TinyLoggerBase logger(TinyRateLimitingLoggerConfig config) {
        TinyLoggerBase logger = new TinyLoggerBase();
        logger.addListener(new TinyRateLimitingLoggerListener(config,
                (tag, msg, e) -> reported.add(msg), () -> nowMs));
        return logger;
    }

    private static Exception thrownAt(int line) {
        Exception e = new IllegalStateException();
        e.setStackTrace(new StackTraceElement[] {new StackTraceElement("Player", "run", "Player.java", line)});
        return e;
    }

    @Test
    public void errorsPassWithinTheLimitsOfEachInterval() {
        // The expected list traces these limits as at most two reports per stack trace and three
        // in all per interval, dropped calls not counted: a1, a2, b1 pass, a3 and c1 are dropped,
        // and after 60 000 ms a4 passes again.
        TinyLoggerBase logger = logger(new TinyRateLimitingLoggerConfig(60, 3, 2));
        logger.logE("tag", "a1", thrownAt(1));
        logger.logE("tag", "a2", thrownAt(1));
        logger.logE("tag", "a3", thrownAt(1)); // third of one trace
        logger.logE("tag", "b1", thrownAt(2));
        logger.logE("tag", "c1", thrownAt(3)); // fourth in the interval
        nowMs += 60_000;
        logger.logE("tag", "a4", thrownAt(1));
        assertEquals(List.of("a1", "a2", "b1", "a4"), reported);
    }

    @Test
    public void clearDropsListenersAndCrashTags() {
        TinyLoggerBase logger = logger(new TinyRateLimitingLoggerConfig());
        List<String> crumbs = new ArrayList<>();
        logger.setCrashTagManager(new CrashTagManager() {
            @Override public void addTags(java.util.Map<String, String> tags) {}
            @Override public void leaveBreadcrumb(String breadcrumb) { crumbs.add(breadcrumb); }
            @Override public void leaveBreadcrumb2(String breadcrumb) {}
            @Override public void clearTags() {}
        });
        logger.leaveBreadcrumb("bound");
        // After clear, neither the crash tag manager nor the listener is reached, so the
        // breadcrumb and error below leave both lists unchanged.
        logger.clear();
        logger.leaveBreadcrumb("unbound");
        logger.logE("tag", "after clear", thrownAt(1));
        assertEquals(List.of("bound"), crumbs);
        assertEquals(List.of(), reported);
    }
}
