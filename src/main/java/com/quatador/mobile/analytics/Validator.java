/*
 * Static argument checks: checkNotNull throws IllegalArgumentException rather than
 * NullPointerException, and valueOrDefault returns the default for null, which may itself be null.
 */
package com.quatador.mobile.analytics;

import androidx.annotation.Nullable;

/** Argument checks of the analytics API. */
final class Validator {

    private Validator() {
    }

    static void checkNotNull(@Nullable Object value, String message) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
    }

    static <T> T valueOrDefault(@Nullable T value, T defaultValue) {
        return value != null ? value : defaultValue;
    }
}
