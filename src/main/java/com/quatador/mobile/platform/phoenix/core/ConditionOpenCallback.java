/*
 * Releases any thread waiting on the given ConditionVariable as soon as the WebView callback
 * delivers its value, whatever that value is.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.os.ConditionVariable;
import android.webkit.ValueCallback;

/**
 * Opens a ConditionVariable once a WebView callback delivers its Boolean value
 */
public final class ConditionOpenCallback implements ValueCallback {
    public final ConditionVariable conditionVariable;

    public ConditionOpenCallback(ConditionVariable conditionVariable) {
        this.conditionVariable = conditionVariable;
    }

    @Override
    public final void onReceiveValue(Object obj) {
        Boolean isValid = (Boolean) obj;
        conditionVariable.open();
    }
}
