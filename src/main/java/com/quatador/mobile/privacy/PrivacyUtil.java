/*
 * Static helpers: a 64-bit FNV-1a string hash returned as hex, API-level and television checks,
 * and a structural equality test for JSON objects. jsonEquals and valueEquals call each other, so
 * nested objects and arrays are compared at every depth.
 */
package com.quatador.mobile.privacy;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import androidx.annotation.NonNull;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyUtil {

    private static final long FNV_1_PRIME = 0x100000001b3L;
    private static final long FNV_1_INIT = 0xcbf29ce484222325L;

    // Implementation of FNV-1a, a fast, non-cryptographic hash.
    public static String hashString(String string) {
        long hash = FNV_1_INIT;
        // Each UTF-16 char is mixed in as one unit, so for ASCII text this matches the byte-wise
        // hash. A null string throws NullPointerException here.
        for (char c : string.toCharArray()) {
            hash ^= (long) c; // xor the char into the low bits
            hash *= FNV_1_PRIME; // multiply by the 64 bit FNV magic prime
        }
        // %016x prints the 64 bits as unsigned hex padded to 16 lowercase digits, so every result
        // is exactly 16 characters long.
        return String.format("%016x", hash & 0xffffffffffffffffL);
    }

    public static boolean isAtLeastMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isTelevision(Context context) {
        final android.app.UiModeManager uiModeManager = ((android.app.UiModeManager)
                context.getSystemService(Context.UI_MODE_SERVICE));
        // A missing UiModeManager is treated as not a television.
        return uiModeManager != null
                && uiModeManager.getCurrentModeType()
                == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static boolean jsonEquals(@NonNull JSONObject firstJson,
                                      @NonNull JSONObject secondJson)
            throws JSONException{
        // The comparison runs on copies reparsed from each object's string form, which leaves the
        // inputs untouched.
        final JSONObject newFirstJson = new JSONObject(firstJson.toString());
        final JSONObject newSecondJson = new JSONObject(secondJson.toString());

        // Differing key counts end the comparison before any value is visited.
        if (newFirstJson.length() != newSecondJson.length()) {
            return false;
        }

        final Iterator<String> iterator = newFirstJson.keys();
        String key;
        while (iterator.hasNext()) {
            key = iterator.next();
            if (newFirstJson.get(key) == null
                    || !valueEquals(newFirstJson.get(key), newSecondJson.opt(key))) {
                return false;
            }
        }

        return true;
    }

    private static boolean valueEquals(Object first, Object second) throws JSONException {
        if (first instanceof JSONObject && second instanceof JSONObject) {
            return jsonEquals((JSONObject) first, (JSONObject) second);
        }
        // Arrays match only element by element in the same order, so [1,2] and [2,1] are unequal.
        if (first instanceof JSONArray && second instanceof JSONArray) {
            final JSONArray firstArray = (JSONArray) first;
            final JSONArray secondArray = (JSONArray) second;
            if (firstArray.length() != secondArray.length()) {
                return false;
            }
            for (int i = 0; i < firstArray.length(); i++) {
                if (!valueEquals(firstArray.opt(i), secondArray.opt(i))) {
                    return false;
                }
            }
            return true;
        }
        // Any other pairing, including an object against an array, falls to equals on the first
        // value. A null first value is never equal.
        return first != null && first.equals(second);
    }
}
