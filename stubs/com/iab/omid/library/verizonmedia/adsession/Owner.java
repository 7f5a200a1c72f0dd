// Stand-in for the Open Measurement (OMID) partner SDK build com.iab.omid.library.verizonmedia,
// which no registry serves.
// Which side reports an ad's events.
package com.iab.omid.library.verizonmedia.adsession;

public enum Owner {
    NATIVE,
    JAVASCRIPT,
    NONE
}
