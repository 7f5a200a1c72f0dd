// Stand-in for the Open Measurement (OMID) partner SDK build com.iab.omid.library.verizonmedia,
// which no registry serves.
// Reports the impression of a session.
package com.iab.omid.library.verizonmedia.adsession;

public final class AdEvents {
    private final AdSession adSession;

    private AdEvents(AdSession adSession) {
        this.adSession = adSession;
    }

    public static AdEvents createAdEvents(AdSession adSession) {
        if (adSession == null) {
            throw new IllegalArgumentException("ad session is required");
        }
        return new AdEvents(adSession);
    }

    public void impressionOccurred() {
        adSession.recordEvent("impression");
    }
}
