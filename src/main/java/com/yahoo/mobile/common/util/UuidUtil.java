/*
 * Returns true only when the whole string is the dashed hex UUID form, in either letter case.
 */
package com.yahoo.mobile.common.util;

import java.util.regex.Pattern;

/**
 * Tells a UUID (8-4-4-4-12 hex digits) from an alias.
 */
public class UuidUtil {
    private static final Pattern UUID_PATTERN = Pattern.compile(
            "^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$");

    /**
     * null gives false, and so does an alias such as "abc.html" or a UUID written without dashes.
     */
    public static boolean isUuid(String value) {
        return value != null && UUID_PATTERN.matcher(value).matches();
    }
}
