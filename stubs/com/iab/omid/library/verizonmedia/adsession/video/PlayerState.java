// Stand-in for the Open Measurement (OMID) partner SDK build com.iab.omid.library.verizonmedia,
// which no registry serves.
// The size state of the player showing the ad.
package com.iab.omid.library.verizonmedia.adsession.video;

public enum PlayerState {
    MINIMIZED,
    COLLAPSED,
    NORMAL,
    EXPANDED,
    FULLSCREEN
}
