/*
 * Builds a LiveInStreamBreakItem from a raw message payload, parses it, then collects every
 * VastInfo it visits. The test parses before visiting, and the infos read come from the payload's
 * verification entry.
 */
package com.dratemex.mobile.client.android.mediaitemprovider.data;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A live ad break's message data becomes the VastInfos that open measurement loads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveInStreamBreakItemTest {

    @Test
    public void verificationWithoutParametersStillGivesItsScript() {
        // The verification sits under Extensions and two nested AdVerifications arrays, with a
        // vendor and a JavaScriptResource but no parameters entry; one VastInfo is still expected.
        String payload = "{\"creativeId\":\"c1\",\"Extensions\":[{\"AdVerifications\":[{\"AdVerifications\":["
                + "{\"vendor\":\"vendor-1\",\"Verification\":[{\"JavaScriptResource\":\"http://localhost/omid.js\"}]}]}]}]}";
        LiveInStreamBreakItem item = new LiveInStreamBreakItem(null, null, 30_000L, "ad", null, 7L, payload,
                null, null, null);

        item.parseMessageData();

        List<LiveInStreamBreakItem.VastInfo> infos = new ArrayList<>();
        item.visitVastInfos(infos::add);
        assertEquals(1, infos.size());
        assertEquals("http://localhost/omid.js", infos.get(0).getJsResource());
        assertEquals("vendor-1", infos.get(0).getVendor());
    }
}
