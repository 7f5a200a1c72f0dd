/*
 * Builds a text dump of every thread's name, group, state and stack frames for a crash report.
 * collect copies Thread.getAllStackTraces into a TreeMap ordered by thread id, so the output order
 * is stable. It numbers threads by their position in that order and marks the crashed or
 * requesting thread in its state line.
 */
package com.yahoo.mobile.client.crashmanager.collectors;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public final class ThreadCollector {

    public static String collect(Thread crashedThread) {
        String crashedSuffix;
        // A null argument means the dump was requested rather than caused by a crash, so the
        // calling thread is the one marked, with " (requesting)".
        if (crashedThread == null) {
            crashedThread = Thread.currentThread();
            crashedSuffix = " (requesting)";
        } else {
            crashedSuffix = " (crashed)";
        }

        StringBuilder builder = new StringBuilder();

        Comparator<Thread> cmp = new Comparator<Thread>() {
            @Override
            public int compare(Thread a, Thread b) {
                long aId = a.getId();
                long bId = b.getId();
                // Compares the ids directly instead of subtracting them, so no long difference has
                // to be narrowed to int.
                return aId == bId ? 0 : (aId < bId ? -1 : 1);
            }
        };

        TreeMap<Thread, StackTraceElement[]> data = new TreeMap<>(cmp);
        data.putAll(Thread.getAllStackTraces());

        Iterator<Map.Entry<Thread, StackTraceElement[]>> iter;
        int i = 0;
        for (iter = data.entrySet().iterator(); iter.hasNext(); ++i) {
            if (i > 0) {
                builder.append("\n");
            }

            Map.Entry<Thread, StackTraceElement[]> entry = iter.next();
            Thread thread = entry.getKey();
            StackTraceElement[] stackTrace = entry.getValue();
            // i is the position in id order, not the thread id: the thread with the lowest id
            // prints as "Thread 0".
            final String prefix = "Thread " + i + " ";

            builder.append(prefix);
            builder.append("name: ");
            builder.append(thread.getName());
            // getThreadGroup returns null for a thread that has terminated, and the group suffix
            // is skipped in that case.
            if (thread.getThreadGroup() != null) {
                builder.append(" (");
                builder.append(thread.getThreadGroup().getName());
                builder.append(")");
            }
            builder.append("\n");

            builder.append(prefix);
            builder.append("state: ");
            builder.append(thread.getState().name());
            if (thread.equals(crashedThread)) {
                builder.append(crashedSuffix);
            }
            builder.append("\n");

            // A thread with no frames gets only its name and state lines.
            if (stackTrace.length > 0) {
                builder.append(prefix);
                builder.append("stacktrace:\n");

                for (int j = 0; j < stackTrace.length; ++j) {
                    // Prints the frame index left-aligned in three columns, so frame 5 prints as
                    // "5   " before the frame. A null file name is appended as "null".
                    builder.append(String.format(Locale.US, "%-3d ", j));
                    builder.append(stackTrace[j].getClassName());
                    builder.append(".");
                    builder.append(stackTrace[j].getMethodName());
                    builder.append("(");
                    builder.append(stackTrace[j].getFileName());
                    builder.append(":");
                    builder.append(stackTrace[j].getLineNumber());
                    builder.append(")\n");
                }
            }
        }

        return builder.toString();
    }
}
