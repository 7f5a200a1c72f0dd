package app.strings;

import java.util.HashMap;

/**
 * Map factory: a map of two key/value pairs.
 */
public final class StringBuilderFactory {

    public static HashMap<String, String> newStringMap(String firstKey, String firstValue, String secondKey, String secondValue) {
        HashMap<String, String> map = new HashMap<>();
        map.put(firstKey, firstValue);
        map.put(secondKey, secondValue);
        return map;
    }
}
