/*
 * String-keyed HashMap of event parameters, where addToStore is a plain put that replaces any
 * earlier value.
 */
package com.quatador.mobile.analytics;

import java.util.HashMap;

class EventParams extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    public EventParams() {
    }

    public void addToStore(String key, Object value) {
        put(key, value);
    }
}
