/*
 * Holds per-ad state for OM telemetry events and builds the sticky parameters attached to them.
 * The BATS publisher fills in the duration and view and reads them back in sendEvent. Sticky
 * parameters combine the reference data, the verification hosts from the linked OM publisher, and
 * the OM SDK's partner name and service script version.
 */
package com.dratemex.mobile.client.android.om;

import android.graphics.Rect;
import android.view.View;

import com.iab.omid.library.verizonmedia.adsession.VerificationScriptResource;
import com.iab.omid.library.verizonmedia.adsession.video.Position;
import com.dratemex.mobile.client.android.analytics.OMStickyParameters;
import com.dratemex.mobile.client.android.analytics.events.player.OMAdTelemetryEvent;
import com.dratemex.mobile.client.android.mediaitemprovider.data.OMCustomReferenceData;
import com.dratemex.mobile.client.android.player.VDMSPlayer;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OMTelemetryEventCreator {

    /**
     * Scratch rectangle shared by all instances and overwritten on every send.
     */
    public static final Rect visibleRect = new Rect();
    public final OMCustomReferenceData referenceData;
    public VDMSPlayer player;
    public OMEventPublisherToOM publisherToOM;
    public float adDuration;
    public View adView;
    public Position position;
    public Map<String, Object> extraParameters;
    public OMStickyParameters stickyParameters;
    public OMAdTelemetryEvent adEvent;

    public OMTelemetryEventCreator(OMCustomReferenceData customReferenceData, VDMSPlayer player, OMEventPublisherToOM publisherToOM) {
        this.referenceData = customReferenceData;
        this.player = player;
        this.publisherToOM = publisherToOM;
    }

    /**
     * Leaves player and OM publisher null, so the sticky parameters from this creator carry a null
     * injector.
     */
    public OMTelemetryEventCreator(OMCustomReferenceData customReferenceData) {
        this.referenceData = customReferenceData;

    }


    public void setAdDuration(float adDuration) {
        this.adDuration = adDuration;
    }

    public void setAdView(View adView) {
        this.adView = adView;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    /**
     * The sticky parameters of the current ad session, or null without reference data.
     */
    public OMStickyParameters getSession() {
        return buildStickyParameters();
    }

    public OMStickyParameters buildStickyParameters() {
        if (referenceData == null) {
            return null;
        }
        String injector = null;
        // Without an OM publisher the injector stays null; with one, its resource list must
        // already exist, which means createSession has run.
        if (publisherToOM != null) {
            List<VerificationScriptResource> injectorResources = publisherToOM.verificationScriptResources;
            StringBuilder injectors = new StringBuilder();
            // Joins the resource URL hosts with commas and no trailing comma: hosts h1 and h2 give
            // "h1,h2", and an empty list gives an empty string.
            for (Iterator<VerificationScriptResource> i = injectorResources.iterator(); i.hasNext(); ) {
                injectors.append(i.next().getResourceUrl().getHost());
                if (i.hasNext()) {
                    injectors.append(",");
                }
            }
            injector = injectors.toString();
        }
        return new OMStickyParameters(
            referenceData,
            injector,
            OMSDK.getINSTANCE().getPartner().getName(),
            OMSDK.getServiceScriptVersion());
    }
}
