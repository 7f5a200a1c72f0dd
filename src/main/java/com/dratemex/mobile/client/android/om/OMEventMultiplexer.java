/*
 * Fans out each call made on a dynamic proxy to a list of event publishers, in list order. The
 * first publisher's failure is handed to each later publisher through setOMException before that
 * publisher's call and cleared afterwards, then rethrown to the caller. Failures of the other
 * publishers are only logged.
 */
package com.dratemex.mobile.client.android.om;

import android.util.Log;

import com.dratemex.mobile.client.android.analytics.events.player.EventSourceType;
import com.dratemex.mobile.client.android.analytics.events.player.VideoWarnEvent;
import com.dratemex.mobile.client.android.mediaitemprovider.data.OMCustomReferenceData;
import com.dratemex.mobile.client.android.om.common.OMFactory;
import com.dratemex.mobile.client.android.player.VDMSPlayer;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class OMEventMultiplexer implements InvocationHandler {

    public final List<OMEventPublisher> publishers;
    public final BATSErrorLogger errorLogger;

    public OMEventMultiplexer(List<OMEventPublisher> publishers,
                              VDMSPlayer player,
                              OMCustomReferenceData customReferenceData,
                              OMFactory factory) {
        this.publishers = publishers;
        this.errorLogger = factory.createBatsLogger(player, customReferenceData);
    }

    /**
     * Sends a warning event with the throwable's text to the player when the logger has one, and
     * writes the throwable to the Android warning log twice in every case.
     */
    public final void logException(Throwable e) {
        if (errorLogger.player != null) {
            VideoWarnEvent warnEvent = new VideoWarnEvent(
                    OMBatsErrorUtil.OM_WARN_CODE.toString(),
                    OMBatsErrorUtil.EXCEPTION.toString() + " throwable: " + e,
                    EventSourceType.OM_AD_SRC,
                    errorLogger.eventCreator.buildStickyParameters());
            errorLogger.player.logEvent(warnEvent);
        }
        android.util.Log.w("OMEventPublisherToLog", "duplicate from OMEventMultiplexer", e);
        Log.w("OMEventMultiplexer", e);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args)
            throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        Throwable exception = null;
        OMEventPublisher omEventPublisher = null;
        // The first publisher is remembered so that its failures can be told apart from the
        // others; an empty list leaves it null and the call simply returns null.
        if (publishers.size() > 0) {
            omEventPublisher = publishers.get(0);
        }
        for (OMEventPublisher publisher : publishers) {
            try {
                // This is null until the first publisher fails; after that, each later publisher
                // sees that failure, so a debug publisher can append it to its text.
                publisher.setOMException(exception);
                try {
                    method.invoke(publisher, args);
                } finally {
                    // Cleared in a finally block, so a failing call does not leave the exception
                    // attached to the publisher.
                    publisher.clearOmException();
                }
            } catch (InvocationTargetException ex) {
                // only the first publisher's failure is rethrown; failures of the others are just logged
                if (publisher != omEventPublisher) {
                    logException(ex.getCause());
                } else {
                    // Keeps the publisher's own exception rather than the reflection wrapper.
                    exception = ex.getTargetException();
                }
            } catch (Exception e) {
                if (publisher != omEventPublisher) {
                    logException(e);
                } else {
                    exception = e;
                }
            }
        }
        // Returns null whatever the proxied method declares, so any results from the publishers
        // are discarded.
        if (exception == null) {
            return null;
        }
        // Unchecked failures go out unchanged; checked ones are wrapped in a RuntimeException.
        if (exception instanceof RuntimeException) {
            throw (RuntimeException) exception;
        } else {
            throw new RuntimeException(exception);
        }
    }
}
