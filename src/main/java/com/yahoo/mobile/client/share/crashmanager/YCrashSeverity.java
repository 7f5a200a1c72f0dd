/*
 * Defines five ordered severity levels, each with a numeric level and a lowercase name. fromLevel
 * maps back only the exact values 10, 20, 30, 40 and 50, and any other value, such as 25, throws
 * IllegalArgumentException.
 */
package com.yahoo.mobile.client.share.crashmanager;

import app.strings.StringHelper;

public enum YCrashSeverity {
    DEBUG(10, "debug"),
    INFO(20, "info"),
    WARNING(30, "warning"),
    ERROR(40, "error"),
    FATAL(50, "fatal");

    private final int level;
    private final String levelName;

    YCrashSeverity(int level, String levelName) {
        this.level = level;
        this.levelName = levelName;
    }

    public static YCrashSeverity fromLevel(int i) {
        switch (i) {
            case 10:
                return DEBUG;
            case 20:
                return INFO;
            case 30:
                return WARNING;
            case 40:
                return ERROR;
            case 50:
                return FATAL;

            default:
                throw new IllegalArgumentException(StringHelper.concatInt("Invalid level: ", i));
        }
    }

    public boolean isFatal() {
        // FATAL has the highest level, 50, so only FATAL returns true.
        return level >= FATAL.level;
    }

    public int level() {
        return level;
    }

    public String levelName() {
        return levelName;
    }
}
