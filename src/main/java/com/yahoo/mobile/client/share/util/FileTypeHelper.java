/*
 * Maps a file, file name or content Uri to a FileType category. The MIME type is tried first
 * through ordered substring rules, and only when that gives null is the name's extension
 * lowercased and looked up in extensionMap. extensionMap is built once, at class load, from the
 * extension lists of every FileType constant. For a Uri, the MIME type comes from the content
 * resolver and the name from the DISPLAY_NAME column of the first row. When neither source
 * matches, the result is null.
 */
package com.yahoo.mobile.client.share.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Helper for detecting file types
 */
public class FileTypeHelper {

    /**
     * Each constant's extension list feeds extensionMap. A value listed twice within one constant,
     * such as "pps" in PPT, maps to the same type, so the repeat has no effect. If an extension
     * appeared under two constants, the later constant in declaration order would win, because its
     * put runs last.
     */
    public enum FileType {
        DOC("doc", "docx", "docm", "dot", "dotx"),
        TEXT("txt", "rtf", "pages", "indd", "indt", "idml", "odt",
                "pmd", "qxd", "qxp", "sdw", "wpd", "wps"),
        PDF("pdf"),
        XLS("xls", "xlsx", "xlsb", "xlsm", "xltm", "xlam", "xlt"),
        PPT("ppt", "pptm", "pptx", "potx", "pot", "pps", "ppsx", "pps", "pptm",
                "potm", "ppsm", "ppam", "ppa"),
        IMG("ai", "arw", "bmp", "cdr", "cr2", "crw", "dcm", "dcr", "dng", "dpx",
                "eps", "fh11", "gif", "jpeg", "jpg",
                "mef", "mrw", "nef", "orf", "pct", "pef", "png", "ps", "psb", "psd",
                "pxn", "raf", "raw", "sr2", "tga", "thm", "tif", "tiff", "vsd",
                "x937"),
        AUD("aif", "aiff", "amr", "asf", "asx", "cda", "cdg", "dm", "ds2", "dss",
                "dvf", "flac", "gp4", "kfn", "m3u", "m4a", "m4b", "m4p",
                "mid", "mp2", "mp3", "mpa", "msv", "mus", "ogg", "ptf", "ptx", "ra", "ram",
                "rns", "sib", "trm", "ult", "w4a", "wav", "wma", "wpl"),
        MOV("3g2", "3gp", "aaf", "aep", "arf", "avb", "avi", "bup", "camrec", "cp",
                "divx", "dv", "f4v", "fcp", "flv", "ifo", "m1v", "m2t", "m2ts", "m2v",
                "m4v", "mov", "mp4", "mpeg", "mpg", "mswmm", "mts", "mxf", "omf",
                "qt", "r3d", "rm", "rmvb", "srt", "veg", "war", "wlmp", "wmv"),
        ZIP("7z", "ace", "cbr", "gz", "lzh", "rar", "sit", "sitx", "tar", "tgz", "z01", "z02",
                "zip", "zipx"),
        /**
         * These strings are reached through the "vnd.android.cursor.dir" and
         * "application/vnd.pachyderm.folder" substring checks in getTypeFromMimeType, not through
         * extension lookup.
         */
        FOLDER("vnd.android.cursor.dir", "application/vnd.pachyderm.folder");

        public final String[] extensions;

        private FileType(String... extensions) {
            this.extensions = extensions;
        }

        public String[] getExtensions() {
            return extensions;
        }
    }

    /**
     * Keys are the lowercase extensions as written in the enum, with no leading dot.
     * getTypeFromNameAndMime lowercases with Locale.US before looking a key up, so "JPG" finds
     * IMG.
     */
    public static final Map<String, FileType> extensionMap;

    static {
        extensionMap = new HashMap<String, FileType>();
        final FileType[] allTypes = FileType.values();
        for (FileType fileType : allTypes) {
            for (String ext : fileType.getExtensions()) {
                extensionMap.put(ext, fileType);
            }
        }
    }

    public static FileType getType(File file) {
        if (file == null) {
            return null;
        }
        return getType(file.getName());
    }

    public static FileType getType(String objectName) {
        final String mimeType = AndroidUtil.getMimeType(objectName);
        return getTypeFromNameAndMime(objectName, mimeType);
    }

    public static FileType getType(Context context, Uri uri) {
        String mimeType = context.getContentResolver().getType(uri);
        // Stays null when Util.hasData rejects the cursor, and the type is then decided by the
        // MIME type alone.
        String displayName = null;
        // Retrieve data from the content resolver
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[] {
                    OpenableColumns.DISPLAY_NAME
            }, null, null, null);
            if (Util.hasData(cursor)) {
                cursor.moveToFirst();
                int displayNameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                displayName = cursor.getString(displayNameIndex);
            }
        } finally {
            // Runs even if query or getString throws, so the cursor is closed on every path once
            // it has been opened.
            if (cursor != null) {
                cursor.close();
            }
        }

        return getTypeFromNameAndMime(displayName, mimeType);
    }

    /**
     * The checks run in order and the first substring match wins. For example,
     * "application/vnd.apple.pages" matches "pages" and returns DOC, while the extension "pages"
     * maps to TEXT. "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" passes the
     * earlier checks and matches "spreadsheet", giving XLS.
     */
    public static FileType getTypeFromMimeType(String mimeType) {
        if (!Util.isEmpty(mimeType)) {
            if (mimeType.contains("image/")) {
                return FileType.IMG;
            } else if (mimeType.contains("audio/")) {
                return FileType.AUD;
            } else if (mimeType.contains("video/")) {
                return FileType.MOV;
            } else if (mimeType.contains("word") || mimeType.contains("pages") ||
                    mimeType.contains(".document")) { // docx
                return FileType.DOC;
            } else if (mimeType.contains("text/")) {
                return FileType.TEXT;
            } else if (mimeType.contains("pdf")) {
                return FileType.PDF;
            } else if (mimeType.contains("excel") || mimeType.contains("spreadsheet")) {
                return FileType.XLS;
            } else if (mimeType.contains("powerpoint") || mimeType.contains("presentation")) {
                return FileType.PPT;
            } else if (mimeType.contains("zip") || mimeType.contains("archive")
                    || mimeType.contains("compressed")) {
                return FileType.ZIP;
            } else if (mimeType.contains("vnd.android.cursor.dir")
                    || mimeType.contains("application/vnd.pachyderm.folder")) {
                return FileType.FOLDER;
            }
        }

        return null;
    }

    /**
     * A recognized MIME type always overrides the extension. Example: name "a.PDF" with a null
     * MIME type gives extension "PDF", lowercased to "pdf", which returns PDF.
     */
    public static FileType getTypeFromNameAndMime(String displayName, String mimeType) {
        FileType fileType = getTypeFromMimeType(mimeType);
        if (fileType == null) {
            final String ext = extractFileExtension(displayName);
            if (ext == null) {
                return null;
            }
            fileType = extensionMap.get(ext.toLowerCase(Locale.US));
        }
        return fileType;
    }

    public static String extractFileExtension(String fileName) {
        if (Util.isEmpty(fileName)) {
            return null;
        }

        // Trimming first means "a.txt " yields "txt" rather than "txt ".
        fileName = fileName.trim();

        // Need to verify if there is an ext by looking for '.'
        final int idx = fileName.lastIndexOf('.');
        // Rejects names with no dot (idx -1), names whose only dot is the first character
        // (".profile" gives 0), and names ending in a dot ("file."). "archive.tar.gz" yields "gz",
        // because the last dot is used.
        if (idx <= 0 || idx == fileName.length() - 1) {
            return null;
        }
        // don't include '.'
        return fileName.substring(idx + 1);
    }
}
