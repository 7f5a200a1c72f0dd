package app.strings;

import java.util.HashMap;

/**
 * Map factory; the same as {@link StringHelper#newStringMap}.
 */
public final class StringBuilderFactory {

    @SuppressWarnings("unchecked")
    public static HashMap<String, String> newStringMap(String firstKey, String firstValue, String secondKey, String secondValue) {
        return StringHelper.newStringMap(firstKey, firstValue, secondKey, secondValue);
    }
}
