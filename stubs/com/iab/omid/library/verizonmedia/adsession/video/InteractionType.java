// Stand-in for the Open Measurement (OMID) partner SDK build com.iab.omid.library.verizonmedia,
// which no registry serves.
// A user's interaction with an ad.
package com.iab.omid.library.verizonmedia.adsession.video;

public enum InteractionType {
    CLICK,
    INVITATION_ACCEPTED
}
