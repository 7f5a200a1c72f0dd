// Stand-in for the Open Measurement (OMID) partner SDK build com.iab.omid.library.verizonmedia,
// which no registry serves.
// Where an ad plays relative to the content.
package com.iab.omid.library.verizonmedia.adsession.video;

public enum Position {
    PREROLL,
    MIDROLL,
    POSTROLL,
    STANDALONE
}
