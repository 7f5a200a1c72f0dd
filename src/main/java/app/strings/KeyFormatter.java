/*
 * Returns a one-entry string map built by UriBuilders.singleParamMap.
 */
package app.strings;

import java.util.HashMap;

/**
 * One-entry parameter maps.
 */
public final class KeyFormatter {

    public static HashMap<String, String> singletonMap(String key, String value) {
        return UriBuilders.singleParamMap(key, value);
    }
}
