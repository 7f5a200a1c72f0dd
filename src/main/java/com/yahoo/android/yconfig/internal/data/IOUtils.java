package com.yahoo.android.yconfig.internal.data;

import android.content.Context;
import android.util.Log;

import com.yahoo.android.yconfig.internal.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * The config client's files, in the app's files folder under "yconfig":
 * <ul>
 * <li>per ETag of a server answer, "ETAG.config" (the answer) and "ETAG.exps" (it parsed);</li>
 * <li>"etag_mapping.json": for each user the ETag of their last answer, keyed by the SHA-1 of the
 * user's YUID ("default" without one), and "latest" for the last answer of all;</li>
 * <li>"bucket_selection.json": the buckets that the debugger opted in to, by experiment.</li>
 * </ul>
 */
public class IOUtils {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    public static final String ETAG_MAPPING_FILE = "etag_mapping.json";
    public static final String BUCKET_SELECTION_FILE = "bucket_selection.json";

    private static File directory;

    public static synchronized void init(Context context) {
        directory = new File(context.getFilesDir(), "yconfig");
        if (!directory.isDirectory() && !directory.mkdirs()) {
            Log.w("YCONFIG", "Cannot make " + directory);
        }
    }

    private static File file(String name) {
        return new File(directory, name);
    }

    public static synchronized String readFile(String name) {
        File file = file(name);
        if (!file.isFile()) {
            return null;
        }
        byte[] bytes = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(bytes, 0, read, UTF8);
        } catch (IOException e) {
            Log.w("YCONFIG", "Cannot read " + file, e);
            return null;
        }
    }

    public static synchronized boolean writeFile(String name, String content) {
        try (FileOutputStream out = new FileOutputStream(file(name))) {
            out.write(content.getBytes(UTF8));
            return true;
        } catch (IOException e) {
            Log.w("YCONFIG", "Cannot write " + name, e);
            return false;
        }
    }

    public static synchronized void deleteFile(String name) {
        File file = file(name);
        if (file.exists() && !file.delete()) {
            Log.w("YCONFIG", "Cannot delete " + file);
        }
    }

    /** Keeps an answer and its parsed form, and makes it the user's (and the latest) answer. */
    public static synchronized void cacheConfig(String etag, String yuid, String config, String parsed) {
        if (Utils.isEmpty(etag)) {
            return;
        }
        writeFile(etag + ".config", config);
        writeFile(etag + ".exps", parsed);
        JSONObject mapping = readYUIDMapping();
        if (mapping == null) {
            mapping = new JSONObject();
        }
        try {
            mapping.put(Utils.isEmpty(yuid) ? "default" : Utils.toSHA1(yuid), etag);
            mapping.put("latest", etag);
        } catch (JSONException ignored) {
        }
        writeFile(ETAG_MAPPING_FILE, mapping.toString());
    }

    /** The answer kept under the ETag, or null. */
    public static String readCachedConfig(String etag) {
        return Utils.isEmpty(etag) ? null : readFile(etag + ".config");
    }

    /** The parsed answer kept under the ETag, or null. */
    public static String readCachedExpByEtag(String etag) {
        return Utils.isEmpty(etag) ? null : readFile(etag + ".exps");
    }

    /** The parsed answer of the user with this YUID (of "default" for an empty one), or null. */
    public static synchronized String readCachedExpByYUID(String yuid) {
        JSONObject mapping = readYUIDMapping();
        if (mapping == null) {
            return null;
        }
        return readCachedExpByEtag(mapping.optString(Utils.isEmpty(yuid) ? "default" : Utils.toSHA1(yuid)));
    }

    public static synchronized JSONObject readYUIDMapping() {
        String content = readFile(ETAG_MAPPING_FILE);
        if (content == null) {
            return null;
        }
        try {
            return new JSONObject(content);
        } catch (JSONException e) {
            return null;
        }
    }

    public static synchronized void clearEtagMapping() {
        deleteFile(ETAG_MAPPING_FILE);
    }

    public static synchronized void deleteFileByEtag(String etag) {
        deleteFile(etag + ".config");
        deleteFile(etag + ".exps");
    }

    public static void deleteV2FileByEtag(String etag) {
        if (!Utils.isEmpty(etag)) {
            deleteFileByEtag(etag);
        }
    }

    public static synchronized void persistBucketSelection(String experiment, String bucket) {
        JSONObject selection = readBucketSelection();
        try {
            selection.put(experiment, bucket);
        } catch (JSONException ignored) {
        }
        writeFile(BUCKET_SELECTION_FILE, selection.toString());
    }

    /** Removes the experiment's selection if it is this bucket. */
    public static synchronized void deleteBucketSelection(String experiment, String bucket) {
        JSONObject selection = readBucketSelection();
        if (bucket != null && bucket.equals(selection.optString(experiment, null))) {
            selection.remove(experiment);
            writeFile(BUCKET_SELECTION_FILE, selection.toString());
        }
    }

    public static synchronized void deleteBucketSelectionFile() {
        deleteFile(BUCKET_SELECTION_FILE);
    }

    /** The opted-in buckets by experiment (empty when none). */
    public static synchronized JSONObject readBucketSelection() {
        String content = readFile(BUCKET_SELECTION_FILE);
        try {
            return content == null ? new JSONObject() : new JSONObject(content);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
