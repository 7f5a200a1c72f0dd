package com.yahoo.uda.yi13n;

import android.app.Application;

import com.yahoo.actorkit.ExecutorQueue;
import com.yahoo.uda.yi13n.impl.YI13NImpl;

import java.util.Properties;

/**
 * Holds the app's one analytics logger. The host starts it once with init (its config needs a
 * numeric "appspid"); getDefault then returns it.
 */
public class YI13NFactory {
    private static YI13N instance;

    /**
     * Starts the logger with its own actor queue (its data providers and B cookie are made by it)
     * and refreshes their data, which lets the events logged so far go out.
     */
    public static synchronized YI13N init(Application application, Properties config) {
        if (instance == null) {
            instance = new YI13NImpl(new ExecutorQueue("YI13N executor queue", 16), null, null, null, null,
                    null, null, null, config, application);
            instance.forceRefreshAsync(null);
        }
        return instance;
    }

    /** The logger, or an IllegalStateException before init. */
    public static synchronized YI13N getDefault() {
        if (instance == null) {
            throw new IllegalStateException("YI13N has not been initialized");
        }
        return instance;
    }
}
