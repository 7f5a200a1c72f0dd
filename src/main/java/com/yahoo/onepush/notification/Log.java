package com.yahoo.onepush.notification;

import strings.StringBuilderHelper;

/**
 * Every call logs under the Android tag "cometclient" as "[tag]: message", with the message
 * trimmed and null written as empty.
 */
public class Log {

    /**
     * This is the default until setLevel runs; initialize(Context) changes it to ERROR.
     */
    public static Level currentLevel = Level.INFO;

    /**
     * Sends a DEBUG log message
     *
     * @param tag     Tag is used to identify the source of a log message. It usually identifies the class or
     *                activity where the log call occurs
     * @param message The message are you logging
     */
    public static void d(String tag, String message) {
        // A message is written when its level value is at least currentLevel's. With INFO (4),
        // DEBUG (3) and VERBOSE (2) are dropped while WARN (5) and ERROR (6) pass.
        if (Level.DEBUG.getValue() >= currentLevel.getValue()) {
            android.util.Log.d("cometclient",
                    StringBuilderHelper.newTaggedBuilder("[", tag, "]: ").append(message == null ? "" : message.trim()).toString());
        }
    }

    /**
     * Sends a ERROR log message
     *
     * @param tag     Tag is used to identify the source of a log message. It usually identifies the class or
     *                activity where the log call occurs
     * @param message The message are you logging
     */
    public static void e(String tag, String message) {
        if (Level.ERROR.getValue() >= currentLevel.getValue()) {
            android.util.Log.e("cometclient",
                    StringBuilderHelper.newTaggedBuilder("[", tag, "]: ").append(message == null ? "" : message.trim()).toString());
        }
    }

    /**
     * Sends a INFO log message
     *
     * @param tag     Tag is used to identify the source of a log message. It usually identifies the class or
     *                activity where the log call occurs
     * @param message The message are you logging
     */
    public static void i(String tag, String message) {
        if (Level.INFO.getValue() >= currentLevel.getValue()) {
            android.util.Log.i("cometclient",
                    StringBuilderHelper.newTaggedBuilder("[", tag, "]: ").append(message == null ? "" : message.trim()).toString());
        }
    }

    /**
     * Set debugging level of the library
     *
     * @param level One of the enum defined in {@link Level}
     */
    public static void setLevel(Level level) {
        // level must not be null. Every later log call reads currentLevel.getValue() and would
        // throw.
        currentLevel = level;
    }

    /**
     * Sends a VERBOSE log message
     *
     * @param tag     Tag is used to identify the source of a log message. It usually identifies the class or
     *                activity where the log call occurs
     * @param message The message are you logging
     */
    public static void v(String tag, String message) {
        if (Level.VERBOSE.getValue() >= currentLevel.getValue()) {
            android.util.Log.v("cometclient",
                    StringBuilderHelper.newTaggedBuilder("[", tag, "]: ").append(message == null ? "" : message.trim()).toString());
        }
    }

    /**
     * Sends a WARN log message
     *
     * @param tag     Tag is used to identify the source of a log message. It usually identifies the class or
     *                activity where the log call occurs
     * @param message The message are you logging
     */
    public static void w(String tag, String message) {
        if (Level.WARN.getValue() >= currentLevel.getValue()) {
            android.util.Log.w("cometclient",
                    StringBuilderHelper.newTaggedBuilder("[", tag, "]: ").append(message == null ? "" : message.trim()).toString());
        }
    }

    /**
     * Different level of messages to log
     */
    public enum Level {
        /**
         * Higher values mean more severe. Filtering compares these values, not declaration order,
         * and they equal the android.util.Log priority constants.
         */
        ERROR(6),
        WARN(5),
        INFO(4),
        DEBUG(3),
        VERBOSE(2);

        private int mLevel;

        Level(int level) {
            mLevel = level;
        }

        /**
         * Get the integer value of the level
         *
         * @return Level value as an integer
         */
        public int getValue() {
            return mLevel;
        }
    }
}
