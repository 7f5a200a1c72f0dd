/*
 * Checks that the channel answer classes, once parsed by Gson, give null from their index getters
 * for a missing, empty or too-short result list instead of throwing. Both the SDK's
 * ChannelResponse and the media item provider's class of the same name are read with one Gson
 * instance.
 */
package com.yahoo.mobile.client.android.yvideosdk.network.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import org.junit.Test;

/** A related-videos channel answer read through Gson, as the server sends it. */
public class ChannelResponseTest {

    @Test
    public void missingOrShortResultsGiveNullInsteadOfThrowing() {
        Gson gson = new Gson();
        // The result array is present but empty.
        ChannelResponse empty = gson.fromJson("{\"channel\":{\"result\":[]}}", ChannelResponse.class);
        assertNull(empty.getTitle(0));
        // The result key is absent altogether.
        ChannelResponse none = gson.fromJson("{\"channel\":{}}", ChannelResponse.class);
        assertNull(none.getDescription(0));
        ChannelResponse one = gson.fromJson(
                "{\"channel\":{\"result\":[{\"videos\":[{\"title\":\"A\",\"description\":\"d\"}]}]}}", ChannelResponse.class);
        assertEquals("A", one.getTitle(0));
        assertEquals("d", one.getDescription(0));
        // Index 1 is one past the single video parsed above.
        assertNull(one.getTitle(1));
        // the media item provider's copy of the answer reads the same way
        com.dratemex.mobile.client.android.sapiMediaItemProvider.data.ChannelResponse short_ = gson.fromJson(
                "{\"channel\":{\"result\":[{\"videos\":[{\"title\":\"A\"}]}]}}",
                com.dratemex.mobile.client.android.sapiMediaItemProvider.data.ChannelResponse.class);
        assertEquals("A", short_.getTitle(0));
        // The only video has no description key, and index 1 is out of range as well.
        assertNull(short_.getDescription(1));
        assertNull(gson.fromJson("{\"channel\":{\"result\":[]}}",
                com.dratemex.mobile.client.android.sapiMediaItemProvider.data.ChannelResponse.class).getTitle(0));
    }
}
