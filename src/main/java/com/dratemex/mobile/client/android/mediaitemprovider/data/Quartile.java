package com.dratemex.mobile.client.android.mediaitemprovider.data;

import androidx.annotation.Nullable;

/**
 * Quartile of an ad reached by the playback position; UNDEFINED before the first quarter.
 */
public enum Quartile {
    UNDEFINED(0),
    ONE(1),
    TWO(2),
    THREE(3);

    public final int value;

    Quartile(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public String asString() {
        return name();
    }

    /**
     * The stored form written by asString; null or anything else is UNDEFINED.
     */
    public static Quartile fromString(@Nullable String value) {
        for (Quartile quartile : values()) {
            if (quartile.name().equals(value)) {
                return quartile;
            }
        }
        return UNDEFINED;
    }

    /**
     * The highest quartile reached at positionMs of an ad lasting durationMs.
     */
    public static Quartile fromPositionInDuration(long positionMs, long durationMs) {
        if (durationMs <= 0 || positionMs <= 0) {
            return UNDEFINED;
        }
        long quarters = positionMs * 4 / durationMs;
        if (quarters >= THREE.value) {
            return THREE;
        }
        return values()[(int) quarters];
    }

    /**
     * Milliseconds of an ad lasting durationMs that lie before the given quartile.
     */
    public static long calculateQuartileDuration(Quartile quartile, long durationMs) {
        return durationMs * quartile.value / 4;
    }
}
