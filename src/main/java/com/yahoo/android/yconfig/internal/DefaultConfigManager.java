/*
 * Loads the bundled default configuration once, at construction, through a transport for
 * "default_config.json" and keeps the payload string for getDefaultPayload.
 */
package com.yahoo.android.yconfig.internal;

import android.content.Context;

import com.yahoo.android.yconfig.internal.transport.Transport;
import com.yahoo.android.yconfig.internal.transport.TransportFactory;
import com.yahoo.mobile.client.share.logging.Log;

public class DefaultConfigManager {
    public String payload;
    public TransportFactory transportFactory;

    /**
     * The transport runs synchronously in the constructor; payload stays null if it reports an
     * error or getPayload throws, and the latter also raises the shared error counter.
     */
    public DefaultConfigManager(Context context) {
        transportFactory = new TransportFactory(context);
        Transport transport = transportFactory.createTransport("default_config.json", null);
        transport.run();
        if (transport.getError() == null) {
            try {
                payload = transport.getPayload();
            } catch (Exception e) {
                ConfigManagerImpl.increaseErrorCounter();
                Log.w("YCONFIG", "Invalid json format in default config file.", e);
            }
        }
    }
    
    /**
     * null when loading failed.
     */
    public String getDefaultPayload() {
        return payload;
    }
}
