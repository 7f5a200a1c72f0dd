// Stand-in for the Open Measurement (OMID) partner SDK build com.iab.omid.library.verizonmedia1,
// which no registry serves.
// Where an ad plays relative to the content.
package com.iab.omid.library.verizonmedia1.adsession.video;

public enum Position {
    PREROLL,
    MIDROLL,
    POSTROLL,
    STANDALONE
}
