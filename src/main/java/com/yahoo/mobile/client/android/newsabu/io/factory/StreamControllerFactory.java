/*
 * Builds one StreamControllerImpl when the class is initialized and returns that same instance
 * from every getStreamController call. There is no setter, so it cannot be swapped.
 */
package com.yahoo.mobile.client.android.newsabu.io.factory;

import com.yahoo.mobile.client.android.newsabu.io.controller.StreamController;
import com.yahoo.mobile.client.android.newsabu.io.controller.StreamControllerImpl;

public class StreamControllerFactory {

    private static final StreamController streamController;

    static {
        streamController = new StreamControllerImpl();
    }

    public static StreamController getStreamController() {
        return streamController;
    }
}
