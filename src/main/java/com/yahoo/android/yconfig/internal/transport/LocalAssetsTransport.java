/*
 * Serves a configuration payload from a file in the app's assets; TransportFactory picks it for a
 * null or non-HTTP payload location. openStream sleeps for delayMillis if that is positive, checks
 * that the asset opens, then opens it again for Transport.run to read. close does nothing, because
 * run closes the returned stream itself.
 */
package com.yahoo.android.yconfig.internal.transport;

import android.content.Context;
import android.text.TextUtils;

import com.yahoo.android.yconfig.internal.ConfigManagerImpl;
import com.yahoo.mobile.client.share.logging.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Local integration platform for looking up payloads from assets.
 */
public class LocalAssetsTransport extends Transport {
    public static final String DEFAULT_ASSETS_FILE = "sample-experiments.json";
    public final Context context;
    public final String fileName;
    /**
     * Starts at 0; a positive value set later delays each openStream by that many milliseconds.
     */
    public int delayMillis;

    public LocalAssetsTransport(Context context) {
        this(context, DEFAULT_ASSETS_FILE);
    }

    public LocalAssetsTransport(Context context, String fileName) {
        this.context = context;
        this.fileName = fileName;
        delayMillis = 0;
    }

    @Override
    public void close() {
        // Ignore
    }

    @Override
    public InputStream openStream() throws IOException {
        if (delayMillis > 0) {
            try {
                // An interrupt ends the wait early and is swallowed, so the asset is still read.
                Thread.sleep(delayMillis);
            } catch (InterruptedException e) {
                // Ignore
            }
        }
        boolean assetExists = false;
        // A null context or an empty name skips the check and returns null, which run reports as a
        // "Null InputStream" IO error.
        if (context != null && !TextUtils.isEmpty(fileName)) {
            try {
                // A failed trial open increments the error counter and logs a warning, and the
                // method then returns null instead of throwing.
                InputStream is = context.getAssets().open(fileName);
                is.close();
                assetExists = true;
            } catch (FileNotFoundException e) {
                ConfigManagerImpl.increaseErrorCounter();
                Log.w("YCONFIG", "File Not Found when opening " + fileName);
            } catch (IOException ioe) {
                ConfigManagerImpl.increaseErrorCounter();
                Log.w("YCONFIG", "IO Exception when opening " + fileName);
            }
        }

        // The second open yields a new stream, which the caller must close.
        return assetExists ? context.getAssets().open(fileName) : null;
    }
}
