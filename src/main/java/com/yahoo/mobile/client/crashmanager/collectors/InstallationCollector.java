/*
 * Returns a per-installation identifier kept in a file in the app's files directory. It reuses the
 * stored value when that value is not empty; otherwise it makes a random UUID and writes it to the
 * file. Both methods synchronize on the class, so within one process a read-or-create can't
 * interleave with a delete.
 */
package com.yahoo.mobile.client.crashmanager.collectors;

import android.content.Context;

import com.yahoo.mobile.client.crashmanager.utils.Log;
import com.yahoo.mobile.client.crashmanager.utils.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A random id for this installation, kept in a file of the app's files dir and made on first use.
 */
public final class InstallationCollector {

    private static final String FILE_NAME = "YCrashManagerInstallationId";

    private InstallationCollector() {}

    public static synchronized String installationId(Context context) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        try {
            if (file.exists()) {
                FileInputStream in = new FileInputStream(file);
                // At most 64 bytes are read, which is more than the 36 characters of a UUID
                // string.
                String id = Util.readStream(in, 64);
                Util.safeClose(in);
                if (!Util.isEmpty(id)) {
                    return id.trim();
                }
            }
            String id = Util.getRandomUuidString();
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(Util.toUtf8(id));
            } finally {
                Util.safeClose(out);
            }
            return id;
        } catch (IOException e) {
            Log.exception(e, "in InstallationCollector.installationId");
            // Returns null when the file can't be read or written; the next call tries again from
            // the start.
            return null;
        }
    }

    public static synchronized boolean deleteInstallationId(Context context) {
        return new File(context.getFilesDir(), FILE_NAME).delete();
    }
}
