package com.quatador.mobile.platform.phoenix.core;

import androidx.annotation.IdRes;

import java.util.concurrent.TimeUnit;

/**
 * The app-lock timeouts offered on the security screen, each with its radio button.
 */
public enum TimeoutIntervals {
    FIFTEEN_SECONDS(TimeUnit.SECONDS.toMillis(15), R.id.phoenix_security_timeout_0),
    ONE_MINUTE(TimeUnit.MINUTES.toMillis(1), R.id.phoenix_security_timeout_1),
    FIVE_MINUTES(TimeUnit.MINUTES.toMillis(5), R.id.phoenix_security_timeout_2),
    FIFTEEN_MINUTES(TimeUnit.MINUTES.toMillis(15), R.id.phoenix_security_timeout_3),
    ONE_HOUR(TimeUnit.HOURS.toMillis(1), R.id.phoenix_security_timeout_4),
    ONE_DAY(TimeUnit.DAYS.toMillis(1), R.id.phoenix_security_timeout_5);

    private final long millis;
    private final int viewId;

    TimeoutIntervals(long millis, @IdRes int viewId) {
        this.millis = millis;
        this.viewId = viewId;
    }

    /** The timeout in milliseconds. */
    public long value() {
        return millis;
    }

    @IdRes
    public int viewId() {
        return viewId;
    }

    /** The interval of a radio button; one minute for any other view. */
    public static TimeoutIntervals lookup(@IdRes int viewId) {
        for (TimeoutIntervals interval : values()) {
            if (interval.viewId == viewId) {
                return interval;
            }
        }
        return ONE_MINUTE;
    }

    /** The interval of a stored timeout; one minute for a value that is not offered. */
    public static TimeoutIntervals get(long millis) {
        for (TimeoutIntervals interval : values()) {
            if (interval.millis == millis) {
                return interval;
            }
        }
        return ONE_MINUTE;
    }
}
