/*
 * Wraps JSONObject getters so that a missing field, a JSON null or a null object gives a default
 * (false, 0 or null) instead of an exception. quote builds an escaped JSON string literal.
 */
package com.yahoo.mobile.common.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class containing common utility methods for JSON handling.
 * <p>
 * These are necessary methods that are not provided with default JSONObject
 * or JSONArray.
 */
public class JsonUtils {

  /**
   * Each getter below checks this first, so a field that is present but holds JSON null counts as
   * absent.
   */
  public static boolean hasNonNull(JSONObject json, final String fieldName) {
    return json != null && json.has(fieldName) && !json.isNull(fieldName);
  }

  /**
   * As in every getter here, a value that is present but of the wrong kind still throws
   * JSONException; only absence maps to the default.
   */
  public static boolean getBoolean(JSONObject json, final String fieldName)
      throws JSONException {
    if (hasNonNull(json, fieldName)) {
      return json.getBoolean(fieldName);
    } else {
      return false;
    }
  }

  public static double getDouble(JSONObject json, final String fieldName)
      throws JSONException {
    if (hasNonNull(json, fieldName)) {
      return json.getDouble(fieldName);
    } else {
      return 0;
    }
  }

  public static int getInt(JSONObject json, final String fieldName)
      throws JSONException {
    if (hasNonNull(json, fieldName)) {
      return json.getInt(fieldName);
    } else {
      return 0;
    }
  }

  public static JSONArray getJSONArray(JSONObject json, final String fieldName)
      throws JSONException {
    if (hasNonNull(json, fieldName)) {
      return json.getJSONArray(fieldName);
    } else {
      return null;
    }
  }

  public static JSONObject getJSONObject(JSONObject json, final String fieldName)
      throws JSONException {
    if (hasNonNull(json, fieldName)) {
      return json.getJSONObject(fieldName);
    } else {
      return null;
    }
  }

  public static long getLong(JSONObject json, final String fieldName)
      throws JSONException {
    if (hasNonNull(json, fieldName)) {
      return json.getLong(fieldName);
    } else {
      return 0;
    }
  }

  public static String getString(JSONObject json, final String fieldName)
      throws JSONException {
    if (hasNonNull(json, fieldName)) {
      return json.getString(fieldName);
    } else {
      return null;
    }
  }

  /**
   * Wraps the text in double quotes and escapes backslash, quote, slash and control characters;
   * null or empty input returns just the two quote characters.
   */
  public static String quote(String string) {
    if (string == null || string.length() == 0) {
      return "\"\"";
    }

    char c = 0;
    String hhhh;
    int i;
    int len = string.length();
    // Sized for the text plus the two quotes, with a little room for escapes.
    StringBuilder sb = new StringBuilder(len + 4);
    String t;

    sb.append('"');
    for (i = 0; i < len; i += 1) {
      c = string.charAt(i);
      switch (c) {
      case '\\':
      case '"':
        sb.append('\\');
        sb.append(c);
        break;
      case '/':
        sb.append('\\');
        sb.append(c);
        break;
      case '\b':
        sb.append("\\b");
        break;
      case '\t':
        sb.append("\\t");
        break;
      case '\n':
        sb.append("\\n");
        break;
      case '\f':
        sb.append("\\f");
        break;
      case '\r':
        sb.append("\\r");
        break;
      default:
        // Other control characters become four-digit unicode escapes: char 0x1 pads to "0001",
        // 0x1f pads to "0001f" and keeps the last four, "001f", each written after a backslash and
        // u.
        if (c < ' ') {
          t = "000" + Integer.toHexString(c);
          hhhh = "\\u" + t.substring(t.length() - 4);
          sb.append(hhhh);
        } else {
          sb.append(c);
        }
      }
    }
    sb.append('"');
    return sb.toString();
  }

}
