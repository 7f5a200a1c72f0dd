package com.yahoo.mobile.client.crashmanager.collectors;

import com.yahoo.mobile.client.crashmanager.utils.Util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A throwable as JSON (class, message, frames, cause chain) and a digest of its stack that groups
 * reports of one crash.
 */
public final class ExceptionCollector {

    private ExceptionCollector() {}

    public static JSONObject collectExceptionInfo(Throwable t) {
        try {
            return toJson(t, 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject toJson(Throwable t, int depth) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("class", t.getClass().getName());
        json.put("message", t.getMessage());
        JSONArray frames = new JSONArray();
        for (StackTraceElement frame : t.getStackTrace()) {
            frames.put(frame.toString());
        }
        json.put("frames", frames);
        // The chain is cut at 10 causes, which also ends a cycle
        if (t.getCause() != null && t.getCause() != t && depth < 10) {
            json.put("cause", toJson(t.getCause(), depth + 1));
        }
        return json;
    }

    /**
     * SHA-1 over the class names and the frames' class and method names of the whole cause chain;
     * line numbers and messages are left out, so one crash gives one digest across builds.
     */
    public static String collectStackTraceDigest(Throwable t) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            int depth = 0;
            for (Throwable cur = t; cur != null && depth <= 10; cur = cur.getCause() == cur ? null : cur.getCause(), depth++) {
                digest.update(Util.toUtf8(cur.getClass().getName()));
                for (StackTraceElement frame : cur.getStackTrace()) {
                    digest.update(Util.toUtf8(frame.getClassName() + "." + frame.getMethodName()));
                }
            }
            return Util.toHexString(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
