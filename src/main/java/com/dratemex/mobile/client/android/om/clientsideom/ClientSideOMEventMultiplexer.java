/*
 * Fans out each call on a dynamic proxy to a list of OM event publishers, invoking them one after
 * another with the same method and arguments. Whatever the first publisher throws is handed to the
 * remaining publishers during their calls. After every publisher has run, it surfaces as an
 * unchecked exception.
 */
package com.dratemex.mobile.client.android.om.clientsideom;

import android.util.Log;

import com.dratemex.mobile.client.android.om.OMEventPublisher;
import com.dratemex.mobile.client.android.om.common.OMFactory;
import com.dratemex.mobile.client.android.player.VDMSPlayer;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Forwards every proxied call to all publishers in order.
 */
public class ClientSideOMEventMultiplexer implements InvocationHandler {
    /**
     * The list is stored as given, and its order decides which publisher counts as first.
     */
    public final List<OMEventPublisher> publishers;

    public ClientSideOMEventMultiplexer(List<OMEventPublisher> publishers, VDMSPlayer player, String uuid, OMFactory omFactory) {
        this.publishers = publishers;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        Throwable thrownException = null;

        // only a failure of the first publisher is rethrown; failures of later publishers are logged
        OMEventPublisher firstPublisher = publishers.size() > 0 ? publishers.get(0) : null;

        for (OMEventPublisher publisher : publishers) {
            try {
                // This is null until the first publisher has failed; later publishers see whatever
                // the first one threw, so they can tell it failed.
                publisher.setOMException(thrownException);
                try {
                    method.invoke(publisher, args);
                } finally {
                    // Cleared in a finally block so the stored exception is removed even when the
                    // invoked method throws.
                    publisher.clearOmException();
                }
            } catch (InvocationTargetException ite) {
                if (publisher == firstPublisher) {
                    thrownException = ite.getTargetException();
                } else {
                    Throwable original = ite.getCause();
                    Log.w("OMEventPublisherToLog", "duplicate from OMEventMultiplexer", original);
                    Log.w("OMEventMultiplexer", original);
                }
            } catch (Exception e) {
                if (publisher == firstPublisher) {
                    thrownException = e;
                } else {
                    Log.w("OMEventPublisherToLog", "duplicate from OMEventMultiplexer", e);
                    Log.w("OMEventMultiplexer", e);
                }
            }
        }

        if(thrownException != null) {
            // Checked exceptions are wrapped so the proxy caller receives an unchecked exception.
            if(thrownException instanceof RuntimeException) {
                throw (RuntimeException)thrownException;
            } else {
                throw new RuntimeException(thrownException);
            }
        }

        // Publisher return values are discarded. With an empty list nothing runs and null is
        // returned as well.
        return null;
    }
}
