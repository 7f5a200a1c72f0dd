package com.quatador.mobile.analytics;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

/**
 * Independent class for performing precondition checks.
 */
public class Preconditions {

    // ---- Static methods

    /**
     * Ensures that an object reference passed as a parameter to the
     * calling method is not null.
     *
     * @param reference    an object reference
     * @param errorMessage the exception message to use if the check fails
     * @return the non-null reference that was validated
     * @throws NullPointerException if {@code reference} is null
     */
    @RestrictTo(RestrictTo.Scope.GROUP_ID)
    public static <T> T checkNotNull(T reference, @Nullable Object errorMessage) {
        // The message passes through String.valueOf, so a null message becomes the text "null".
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }

    /**
     * Returns {@code first} if it is not {@code null}, otherwise {@code second}.
     *
     * @param first  the first object to check
     * @param second the fallback object
     * @return {@code first} if it is non-null; otherwise {@code second}
     */
    @RestrictTo(RestrictTo.Scope.GROUP_ID)
    public static <T> T firstNonNull(T first, T second) {
        // When both are null, null is returned.
        return first != null ? first : second;
    }
}
