/*
 * Static helpers for building strings, filling HashMaps and logging. The builder helpers append to
 * the StringBuilder passed in and return its whole contents, not just what they appended. The
 * concat helpers use +, so a null part appears as null. The map helpers put entries in argument
 * order, so a repeated key keeps the later value. newBuilder is used elsewhere for thread names
 * and log messages.
 */
package app.strings;

import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.flurry.android.impl.ads.core.log.Flog;
import com.quatador.mobile.ads.sponsoredmoments.adfeedback.AdFeedback;

import java.io.File;
import java.util.HashMap;

public final class StringHelper {

    /**
     * Each value precedes its key in the arguments, and the ints are boxed to Integer in the map.
     */
    public static void putIntEntries(int firstValue, HashMap map, String firstKey, int secondValue, String secondKey, int thirdValue, String thirdKey, int fourthValue, String fourthKey) {
        map.put(firstKey, firstValue);
        map.put(secondKey, secondValue);
        map.put(thirdKey, thirdValue);
        map.put(fourthKey, fourthValue);
    }

    public static HashMap newStringMap(String firstKey, String firstValue, String secondKey, String secondValue) {
        HashMap map = new HashMap();
        map.put(firstKey, firstValue);
        map.put(secondKey, secondValue);
        return map;
    }

    /**
     * Stores the feedback's creative id and ad unit under the two given keys.
     */
    public static void putFeedbackFields(AdFeedback adFeedback, HashMap map, String creativeIdKey, String adUnitKey) {
        map.put(creativeIdKey, adFeedback.getCreativeId());
        map.put(adUnitKey, adFeedback.getAdUnit());
    }

    /**
     * The argument is appended as the first text, not used as a capacity; a null appends the four
     * characters null.
     */
    public static StringBuilder newBuilder(String len) {
        return new StringBuilder().append(len);
    }

    /**
     * Example: value 10, offset 2, scale 3 and origin 1 give (10 - 2) * 3 + 1 = 25.
     */
    public static float scaleAndOffset(float value, float offset, float scale, float origin) {
        return (value - offset) * scale + origin;
    }

    public static String appendClassName(Class beanClass, StringBuilder sb) {
        sb.append(String.valueOf(beanClass.getName()));
        return sb.toString();
    }

    public static String appendFilePath(File dir, StringBuilder builder, String sep) {
        builder.append(String.valueOf(dir.getPath())).append(sep);
        return builder.toString();
    }

    public static void appendStrings(StringBuilder opData, String mode, String osData, String data) {
        opData.append(mode).append(osData).append(data);
    }

    /**
     * Appends in the order int, text, int, text: 1, x, 2, y gives 1x2y.
     */
    public static void appendIntStringPair(StringBuilder type, int iAppend, String prefix, int mAppend, String method) {
        type.append(iAppend).append(prefix).append(mAppend).append(method);
    }

    /**
     * The message and suffix are joined before being passed, with the level and tag, to Flog.p.
     */
    public static void logMessage(String msg, String msgSuffix, int msgLogLevel, String logTag) {
        Flog.p(msgLogLevel, logTag, msg + msgSuffix);
    }

    /**
     * A null session counts as the four characters of null, so (null, 1) gives 5.
     */
    public static int stringLengthPlus(String session, int increment) {
        return String.valueOf(session).length() + increment;
    }

    public static String appendLongString(StringBuilder builder, long t, String part) {
        builder.append(t).append(part);
        return builder.toString();
    }

    /**
     * Integer arithmetic wraps on overflow. "a" with increment 3 and multiplier 2 gives (97 + 3) *
     * 2 = 200.
     */
    public static int hashMix(String data, int increment, int multiplier) {
        return (data.hashCode() + increment) * multiplier;
    }

    public static String concatInt(String methodName, int variableName) {
        return methodName + variableName;
    }

    /**
     * The sum wraps silently past Integer.MAX_VALUE.
     */
    public static int sumInts(int firstNumber, int secondNumber, int thirdNumber, int fourthNumber) {
        return firstNumber + secondNumber + thirdNumber + fourthNumber;
    }

    public static String concatMixed(String subject, int verb, String location, int time, String bodyBase64String) {
        return subject + verb + location + time + bodyBase64String;
    }

    public static String concatLong(String recordType, long connectId) {
        return recordType + connectId;
    }

    public static String concatLongSuffix(String ip, long t, String message) {
        return ip + t + message;
    }

    public static String concat4(String location, String name, String action, String firstObject) {
        return location + name + action + firstObject;
    }

    public static String concat5(String name, String request, String unit, String state, String type) {
        return name + request + unit + state + type;
    }

    public static String concatUri(String from, Uri profilePicture) {
        return from + profilePicture;
    }

    /**
     * Appends a space, then the view, adapter, layout manager and context in their string forms.
     */
    public static String appendExceptionLabel(RecyclerView adapter, StringBuilder builder) {
        builder.append(" " + adapter + ", adapter:" + adapter.getAdapter() + ", layout:" + adapter.getLayoutManager() + ", context:" + adapter.getContext());
        return builder.toString();
    }

    /**
     * The int goes in as decimal digits, not as a character: 65 and ',' give 65, appended to the
     * existing text.
     */
    public static String appendIntChar(StringBuilder otherString, int aChar, char separator) {
        otherString.append(aChar).append(separator);
        return otherString.toString();
    }

    public static String appendBoolString(StringBuilder message, boolean done, String link) {
        message.append(done).append(link);
        return message.toString();
    }
    /** A builder that starts with text. */
    public static StringBuilder with(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder builderOf(String text) {
        return new StringBuilder(text);
    }

    /** A map of the two pairs; with equal keys the second value wins. */
    public static HashMap<String, String> mapOf(String firstKey, String firstValue, String secondKey, String secondValue) {
        HashMap<String, String> map = new HashMap<>();
        map.put(firstKey, firstValue);
        map.put(secondKey, secondValue);
        return map;
    }
}
