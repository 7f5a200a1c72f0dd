// Stand-in for an internal class of the OMID (Open Measurement) partner SDK build
// (com.iab.omid.library.verizonmedia), which no reachable registry serves: the screen-state
// listener that omid.ScreenStateReceiver reports to. It keeps whether the screen is off.
package com.iab.omid.library.verizonmedia.b;

public class b_2 {
    /** The SDK's screen state, which activation (Omid.activate) has the receiver report to. */
    public static final b_2 instance = new b_2();

    public boolean screenOff;

    /** Records the screen state reported by the receiver. */
    public static void b(b_2 listener, boolean screenOff) {
        listener.screenOff = screenOff;
    }
}
