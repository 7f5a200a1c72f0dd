// Stand-in for an internal class of the OMID (Open Measurement) partner SDK build
// (com.iab.omid.library.verizonmedia): the web-view ad session that hands URLs to
// omid.LoadUrlRunnable. The SDK is not served by any reachable registry.
package com.iab.omid.library.verizonmedia.b;

public class e_2 {
}
