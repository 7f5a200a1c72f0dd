package app.strings;

import android.net.Uri;

import java.util.HashMap;

/**
 * Concatenation, path and one-entry map helpers for building request strings and URIs.
 */
public final class UriBuilders {

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String concatStrings(String first, String second) {
        return first + second;
    }

    public static String concat3(String first, String second, String third) {
        return first + second + third;
    }

    /** A builder holding value followed by separator, for more to be appended. */
    public static StringBuilder concatWithSeparator(String value, String separator) {
        return new StringBuilder().append(value).append(separator);
    }

    /** Appends separator and value to builder and returns the whole text. */
    public static String appendWithSeparator(StringBuilder builder, String value, String separator) {
        return builder.append(separator).append(value).toString();
    }

    /** A builder holding text followed by param, for the param's value to be appended. */
    public static StringBuilder appendParam(String text, String param) {
        return new StringBuilder().append(text).append(param);
    }

    /** base (ending in '/') followed by the id segment. */
    public static String buildPath(String base, String segment) {
        return base + segment;
    }

    public static String joinPath(String base, String segment) {
        return base + segment;
    }

    public static HashMap<String, String> of(String key, String value) {
        return singleParamMap(key, value);
    }

    public static HashMap<String, String> singleParamMap(String key, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    public static Uri.Builder withScheme(String scheme) {
        return new Uri.Builder().scheme(scheme);
    }
}
