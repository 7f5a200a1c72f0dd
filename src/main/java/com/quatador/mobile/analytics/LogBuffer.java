/*
 * Keeps every logged message in a process-wide synchronized list and also writes it to the debug
 * log under the YSNLogger tag.
 */
package com.quatador.mobile.analytics;

import com.yahoo.mobile.client.share.logging.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LogBuffer {
    public static List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    public static void logMessage(String msg) {
        messages.add(msg);
        Log.d("YSNLogger", msg);
    }
}
