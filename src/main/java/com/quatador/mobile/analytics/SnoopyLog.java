package com.quatador.mobile.analytics;

import com.yahoo.mobile.client.share.logging.Log;

/** Echo of what Snoopy sends, written when its log level is Basic or higher. */
final class SnoopyLog {

    private SnoopyLog() {
    }

    static void log(String message) {
        Log.d("$NPY", message);
    }
}
