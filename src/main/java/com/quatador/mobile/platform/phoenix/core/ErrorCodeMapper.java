/*
 * Translates a numeric response code into an error bucket and a message, and stores them under the
 * keys error_code and p_e_msg, either in the caller's map or in a new HashMap when the caller
 * passes null.
 */
package com.quatador.mobile.platform.phoenix.core;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class ErrorCodeMapper {
    public static Map<String, Object> putErrorDetails(@Nullable Map<String, Object> params, int responseCode) {
        // Map response code to the error buckets
        int errorBucket;
        String errorMessage;
        // Codes -20 through -25 map in order to buckets 1 to 6; any other code, for example 0 or
        // -26, falls through to bucket 7, General error.
        if (-20 == responseCode) {
            errorBucket = 1;
            errorMessage = "Invalid request";
        } else if (-21 == responseCode) {
            errorBucket = 2;
            errorMessage = "Reauthorize user";
        } else if (-22 == responseCode) {
            errorBucket = 3;
            errorMessage = "Unauthorized client";
        } else if (-23 == responseCode) {
            errorBucket = 4;
            errorMessage = "Invalid Scope";
        } else if (-24 == responseCode) {
            errorBucket = 5;
            errorMessage = "Network error";
        } else if (-25 == responseCode) {
            errorBucket = 6;
            errorMessage = "Server error";
        } else {
            errorBucket = 7;
            errorMessage = "General error";
        }

        // A given params map is changed in place and returned, so any existing error_code or
        // p_e_msg entries are overwritten.
        if (params != null) {
            params.put("error_code", errorBucket);
            params.put("p_e_msg", errorMessage);
            return params;
        }

        Map<String, Object> errorParams = new HashMap<>();
        errorParams.put("error_code", errorBucket);
        errorParams.put("p_e_msg", errorMessage);
        return errorParams;
    }
}
