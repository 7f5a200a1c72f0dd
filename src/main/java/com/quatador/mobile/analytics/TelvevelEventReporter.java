/*
 * Connects TelveVelManager's start callback to YSNSnoopy, using the snoopy instance given at
 * construction for every dispatch.
 */
package com.quatador.mobile.analytics;

import app.strings.UriBuilders;

import java.util.HashMap;

/**
 * Turns each received telvevel into a STANDARD event named "telvevel".
 */
public class TelvevelEventReporter implements TelveVelManager.StartCallback {
    public final YSNSnoopy snoopy;

    public TelvevelEventReporter(YSNSnoopy snoopy) {
        this.snoopy = snoopy;
    }

    @Override
    public void onTelvevelReceived(String telvevel, YSNSnoopyError error) {
        // The error argument is not read, so an event is dispatched even when an error is passed.
        HashMap<String, String> dummyParams = UriBuilders.singleParamMap("telvevel", telvevel);

        snoopy.dispatchEvent(
                "telvevel",
                0L,
                YSNSnoopy.YSNEventType.STANDARD,
                false,
                dummyParams,
                null,
                3,
                null,
                YSNContainer.ContainerType.UNKNOWN
        );
    }
}
