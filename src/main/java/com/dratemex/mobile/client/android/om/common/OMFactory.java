/*
 * Creates each open measurement collaborator with a plain constructor call, and takes the partner
 * from the OMSDK singleton, so a test can subclass this factory and return other objects. Session
 * wrappers and multiplexers receive this factory as an argument.
 */
package com.dratemex.mobile.client.android.om.common;

import com.dratemex.mobile.client.android.analytics.events.player.AbstractLiveInStreamBreakItemEvent;
import com.dratemex.mobile.client.android.mediaitemprovider.data.OMCustomReferenceData;
import com.dratemex.mobile.client.android.om.BATSErrorLogger;
import com.dratemex.mobile.client.android.om.MainThreadAsserter;
import com.dratemex.mobile.client.android.om.OMAdSessionWrapper;
import com.dratemex.mobile.client.android.om.OMEventMultiplexer;
import com.dratemex.mobile.client.android.om.OMEventPublisher;
import com.dratemex.mobile.client.android.om.OMSDK;
import com.dratemex.mobile.client.android.om.PlayerStateClassifier;
import com.dratemex.mobile.client.android.player.VDMSPlayer;
import com.iab.omid.library.verizonmedia.adsession.Partner;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.List;

/**
 * Makes the open measurement objects, so that tests can hand in other ones.
 */
public class OMFactory {

    /**
     * Throws IllegalStateException when OMSDK has not been created yet.
     */
    public Partner getPartner() {
        return OMSDK.getINSTANCE().getPartner();
    }

    public BATSErrorLogger createBatsLogger(VDMSPlayer player, OMCustomReferenceData customReferenceData) {
        return new BATSErrorLogger(player, customReferenceData);
    }

    public MainThreadAsserter createMainThreadAsserter() {
        return new MainThreadAsserter();
    }

    public PlayerStateClassifier createPlayerStateClassifier() {
        return new PlayerStateClassifier();
    }

    /**
     * The wrapper gets this factory as its last argument.
     */
    public OMAdSessionWrapper createAdSessionWrapper(Partner partner, AbstractLiveInStreamBreakItemEvent event, VDMSPlayer player) {
        return new OMAdSessionWrapper(partner, event, player, this);
    }

    public InvocationHandler createOmEventMulitplexer(List<OMEventPublisher> publishers, VDMSPlayer player,
                                                      OMCustomReferenceData customReferenceData) {
        return new OMEventMultiplexer(publishers, player, customReferenceData, this);
    }

    /**
     * Builds the same multiplexer as createOmEventMulitplexer, but with null custom reference
     * data.
     */
    public InvocationHandler createClientSideOmEventMulitplexer(List<OMEventPublisher> publishers, VDMSPlayer player,
                                                                String omRefId) {
        return new OMEventMultiplexer(publishers, player, null, this);
    }

    /**
     * One publisher whose calls all go to the handler (the multiplexer).
     */
    public OMEventPublisher createOmEventPublisherProxy(InvocationHandler handler) {
        // The proxy implements only OMEventPublisher. Every call on it goes to the handler's
        // invoke, including the default adUserInteraction and the equals, hashCode and toString of
        // Object.
        return (OMEventPublisher) Proxy.newProxyInstance(OMEventPublisher.class.getClassLoader(),
                new Class<?>[]{OMEventPublisher.class}, handler);
    }
}
