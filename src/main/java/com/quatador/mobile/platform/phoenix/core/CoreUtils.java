package com.quatador.mobile.platform.phoenix.core;

import java.util.HashMap;

/**
 * The library's small string and map builders.
 */
public final class CoreUtils {

    private CoreUtils() {
    }

    public static final class StringBuilderFactory {

        private StringBuilderFactory() {
        }

        public static StringBuilder newBuilder(String start) {
            return new StringBuilder(start);
        }

        /** A map of two key/value pairs. */
        public static HashMap<String, String> newStringMap(String firstKey, String firstValue,
                                                           String secondKey, String secondValue) {
            HashMap<String, String> map = new HashMap<>();
            map.put(firstKey, firstValue);
            map.put(secondKey, secondValue);
            return map;
        }
    }

    public static final class KeyFormatter {

        private KeyFormatter() {
        }

        /** A key made of a prefix and a name, built in the given builder. */
        public static String format(StringBuilder builder, String prefix, String name) {
            return builder.append(prefix).append(name).toString();
        }

        /** A map of one key/value pair, open to more entries. */
        public static HashMap<String, String> createMap(String key, String value) {
            HashMap<String, String> map = new HashMap<>();
            map.put(key, value);
            return map;
        }
    }
}
