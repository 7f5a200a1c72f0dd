package com.yahoo.mobile.client.crashmanager.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * String, stream and file helpers of the crash reporter.
 */
public final class Util {

    private Util() {}

    public static void safeClose(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException e) {
            Log.exception(e, "in Util.safeClose");
        }
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** Names in dir ending with the extension, or an empty array when dir can't be listed. */
    public static String[] listDir(File dir, final String extension) {
        String[] names = dir.list((d, name) -> name.endsWith(extension));
        return names != null ? names : new String[0];
    }

    /** Names in dir matching the whole pattern, or an empty array when dir can't be listed. */
    public static String[] listDir(File dir, final Pattern pattern) {
        String[] names = dir.list((d, name) -> pattern.matcher(name).matches());
        return names != null ? names : new String[0];
    }

    /** Splits "name.ext" at the last dot into {"name", ".ext"}; {name, ""} without a dot. */
    public static String[] splitExt(String name) {
        int dot = name.lastIndexOf('.');
        if (dot < 0) return new String[]{name, ""};
        return new String[]{name.substring(0, dot), name.substring(dot)};
    }

    /** At most maxLength characters of s; null stays null. */
    public static String trimString(String s, int maxLength) {
        if (s == null || s.length() <= maxLength) return s;
        return s.substring(0, maxLength);
    }

    public static byte[] toUtf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static String toUrlEncodedString(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String toIso8601String(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    public static String toIso8601String(long millis) {
        return toIso8601String(new Date(millis));
    }

    public static String toPrettyJsonString(JSONObject json) {
        try {
            return json.toString(2);
        } catch (JSONException e) {
            return json.toString();
        }
    }

    public static String getRandomUuidString() {
        return UUID.randomUUID().toString();
    }

    /** Reads at most maxBytes from the stream as UTF-8; null for a null stream. */
    public static String readStream(InputStream in, int maxBytes) throws IOException {
        if (in == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while (out.size() < maxBytes && (len = in.read(buffer, 0, Math.min(buffer.length, maxBytes - out.size()))) > 0) {
            out.write(buffer, 0, len);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Copies in to out, then closes both. */
    public static void copyStreamsClosing(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } finally {
            safeClose(in);
            safeClose(out);
        }
    }

    /** Whether the bytes begin with the gzip magic 1f 8b. */
    public static boolean isGzipData(byte[] bytes) {
        return bytes.length >= 2 && (bytes[0] & 0xff) == 0x1f && (bytes[1] & 0xff) == 0x8b;
    }

    public static byte[] gzipInflate(byte[] bytes) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(bytes.length * 4);
        copyStreamsClosing(new GZIPInputStream(new ByteArrayInputStream(bytes)), out);
        return out.toByteArray();
    }
}
