package com.yahoo.mobile.client.share.storage;

import android.content.Context;
import android.os.Environment;
import android.os.RemoteException;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.util.Util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

/**
 * Static utility class for platform independent file storage access.
 */
public class FileStorage {

    /**
     * Characters used in file names that are illegal. The regex is also given for removing these,
     * which is done by {@link #sanitizeFileName(String)}.
     */
    public static final String illegalCharsRegex = "[" + Pattern.quote("/\\?%*:|\"<>") + "]";

    /**
     * Get total size of files/directories matching given filter. If not a directory, the size of
     * given file is returned. Only the direct children are checked against the filter; the
     * contents of matching subdirectories are added without filtering.
     *
     * @param fileOrDirectory File or directory to add to result size if matching filter, or its
     *                        contained files using given filter.
     * @param filter File/directory name filter, or null to match all.
     * @return Size of contained files matching filter, or 0 if no matches.
     */
    @IntRange(from = 0)
    public static long getMatchingFilesSize(@NonNull File fileOrDirectory,
            @Nullable final Pattern filter) {
        // A missing path counts as zero, so callers can pass a path that may already have been
        // deleted.
        if (!fileOrDirectory.exists()) {
            return 0;
        }

        // A plain file is counted in full even when a filter is given; the filter only applies to
        // the children of a directory.
        if (!fileOrDirectory.isDirectory()) {
            return fileOrDirectory.length();
        }

        // The filter only tests the names of direct children. A matching subdirectory is then
        // summed with a null filter, so everything below it counts.
        File[] contents = fileOrDirectory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(final File dir, final String name) {
                return filter == null ? true : filter.matcher(name).matches();
            }
        });

        // No matching children gives a size of 0.
        if (Util.isEmpty(contents)) {
            return 0;
        }

        long result = 0;
        for (File f : contents) {
            // For example, take children a.log (10 bytes) and a directory d holding files of 5 and
            // 7 bytes. The filter ".*\.log" matches only a.log, giving 10; the filter ".*" gives
            // 22.
            result += (f.exists() && f.isDirectory() ? getMatchingFilesSize(f, null) :f.length());
        }

        return result;
    }

    /**
     * Get a suitable storage folder on this system.
     * <pre>
     * - External storage if present
     * - Internal storage otherwise
     * </pre>
     *
     * @param context An Android Context
     * @return A suitable storage directory
     */
    @Nullable
    public static File getSuitableStorageDirectory(@Nullable final Context context) {
        // A null context yields null, never a directory.
        if (context != null) {
            // A RemoteException wrapped in a RuntimeException is tolerated by both catches below
            String state = null;
            try {
                // Check if external storage is mounted before trying to store on it
                state = Environment.getExternalStorageState();
            } catch (NullPointerException e) {
                // Treated as no external storage
            } catch (RuntimeException e) {
                // Only a RuntimeException caused by a RemoteException is swallowed, leaving state
                // null. Any other runtime failure reaches the caller.
                if (!(e.getCause() instanceof RemoteException)) {
                    throw e;
                }
            }

            // Any state other than mounted, including mounted read-only, falls back to internal
            // storage.
            if (state != null && Environment.MEDIA_MOUNTED.equals(state)) {
                try {
                    // A null result from getExternalFilesDir is returned as is, with no fallback
                    // to internal storage.
                    return context.getExternalFilesDir(null);
                } catch (NullPointerException e) {
                    // Fall back to internal storage
                } catch (RuntimeException e) {
                    if (!(e.getCause() instanceof RemoteException)) {
                        throw e;
                    }
                }
            }

            // No external storage available, use internal
            return context.getFilesDir();
        }

        return null;
    }

    /**
     * Absolute path of getSuitableStorageDirectory, or null when that returns null.
     */
    public static String getYahooAppDataFolder(Context context) {
        return FileStorage.getSuitableStorageDirectory(context) != null ? FileStorage.getSuitableStorageDirectory(context).getAbsolutePath() :
                null;
    }

    /**
     * Compute the size of a file or directory tree, logging the size of every subdirectory and
     * of files of at least 100 MB.
     *
     * @param path File or directory to measure.
     * @param indentation Prefix for logged lines, grown for each nesting level.
     * @param scaleDivisor Divisor applied to logged sizes.
     * @return Total size in bytes, or 0 if path is null.
     */
    public static long logFolderSize(File path, String indentation, int scaleDivisor) {
        long size = 0;

        if (path == null) {
            return size;
        } else if (!path.isDirectory()) {
            return path.length();
        } else {
            File[] files = path.listFiles();
            if (files == null) {
                return size;
            }
            for (File file : files) {
                if (file.isFile()) {
                    // Files are only logged at 100 MB or more, which is 104,857,600 bytes. With
                    // scaleDivisor 1048576, a 150 MB file is logged as 150. When a line is logged,
                    // scaleDivisor must be non-zero, or the integer division throws.
                    if (Log.sLogLevel <= 5 && file.length() >= (100L * 1024 * 1024)) {
                        Log.w("FileStorage",
                                new StringBuilder("f ").append(indentation).append(file.getName()).append(": ").append
                                        (file.length() / scaleDivisor).toString());
                    }

                    size += file.length();

                } else {
                    // Each nesting level adds two spaces to the prefix. A subdirectory is logged
                    // after its own contents, with its total size.
                    long temp = logFolderSize(file, indentation + "  ", scaleDivisor);
                    size += temp;
                    if (Log.sLogLevel <= 5) {
                        Log.w("FileStorage", new StringBuilder("d ").append(indentation).append(file.getName()).append
                                (": ").append(temp / scaleDivisor).toString());
                    }
                }
            }
        }

        return size;
    }

    /**
     * Recursively remove a local directory.
     * @param dir The directory to remove
     * @return true if the directory was removed successfully, false if any error occurred.
     */
    public static boolean removeDirectory(@NonNull final File dir) {
        // A path that is not a directory (a plain file or a missing path) returns false and is not
        // deleted.
        boolean result = false;

        if (dir.isDirectory()) {
            final File[] children = dir.listFiles();
            if (children == null) {
                return false;
            }
            result = true;
            for (int i = 0; i < children.length; i++) {
                if (children[i].isDirectory()) {
                    result = removeDirectory(children[i]);
                } else {
                    // A failed delete does not stop the loop; the remaining children are still
                    // attempted.
                    if (!children[i].delete()) {
                        result = false;
                    }
                }
            }
            // A directory can only be deleted once it is empty, so this runs after all children.
            if (dir.delete() == false) {
                result = false;
            }
        }

        return result;
    }

    /**
     * Get a filename with illegal characters removed. Generally, an object title would be used as
     * the basis to generate a filename after removing illegal characters.
     * <p><small>
     * Specifically, this method removes <code>/%*:|"&lt;&gt;</code>, etc.</small>
     *
     * @param filename File name to sanitize.
     * @return Given file name with issue characters removed, or the given filename itself if it
     *      was null or empty.
     */
    @NonNull
    public static String sanitizeFileName(@NonNull String filename) {
        // Null and empty input is returned unchanged, so a null argument gives null back.
        if (Util.isEmpty(filename)) {
            return filename;
        }
        // Example: "a/b:c?.txt" becomes "abc.txt".
        return filename.replaceAll(illegalCharsRegex, "");
    }
}
