/*
 * Checks the analytics agent as left by the app's start under Robolectric, and its rules on keys
 * and module versions. The first test reads the state that start produced: the API key, the ad
 * module flag, the ad server URL and the install id. It then records events through FlurryAgent's
 * static methods and reads them back as strings from getPendingEvents. The other tests call the
 * version check and the builder directly.
 */
package com.flurry.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.flurry.android.bridge.analytics.AnalyticsBridge;
import com.flurry.android.internal.FlurryInternal;
import com.flurry.android.ymadlite.ad.impl.YahooAdModuleInternal;
import com.flurry.android.oath.OathAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlurryAgentTest {

    @Test
    public void theAppsStartBuildsTheAgentWithTheAdModuleThenItRecordsEvents() {
        Context context = RuntimeEnvironment.getApplication();
        // HomerunApplication's analytics start builds the agent under the app's key with the ad module
        String key = context.getString(com.yahoo.mobile.client.android.newsabu.R.string.oath_analytics_app_key);
        assertEquals(key, AnalyticsBridge.getApiKey());
        assertTrue(YahooAdModuleInternal.initialized);
        assertNotNull(FlurryInternal.getInstance().getAdServerUrl());
        assertNotNull(FlurryAgent.getInstallId());

        // Events may already be pending from the start, so the checks count from this size.
        int before = FlurryAgent.getPendingEvents().size();
        FlurryAgent.logEvent("read", Collections.singletonMap("id", "7"), true);
        FlurryAgent.endTimedEvent("read", Collections.singletonMap("ms", "20"));
        // Ending an event that was never started adds nothing, so exactly two entries are added:
        // the start and the end of "read".
        FlurryAgent.endTimedEvent("never_started", null);
        List<String> events = FlurryAgent.getPendingEvents();
        assertEquals(before + 2, events.size());
        assertEquals("read {id=7}", events.get(before));
        // The end entry is prefixed "read:end " and carries the end parameters, here ms=20.
        assertTrue(events.get(before + 1).startsWith("read:end "));
        assertTrue(events.get(before + 1).contains("ms=20"));

        // a second build is ignored; a listener registered late still gets the GUID
        new FlurryAgent.Builder().build(context, "OTHER");
        assertEquals(key, FlurryAgent.getApiKey());
        String[] late = new String[1];
        // The listener is registered after the GUID exists and must be called at once, since the
        // check follows with no waiting.
        OathAgent.registerGUIDFetchListener(guid -> late[0] = guid);
        assertEquals(FlurryAgent.getInstallId(), late[0]);
    }

    @Test
    public void moduleVersionsMustShareTheAgentsMajorVersion() {
        // Versions with major 13 pass whatever their minor and patch; major 12 and a null version
        // both fail.
        assertTrue(AnalyticsBridge.Module.isFlurryVersionCompatible("YMAdLite", "13.3.3"));
        assertTrue(AnalyticsBridge.Module.isFlurryVersionCompatible("YMAdLite", "13.0.1"));
        assertEquals(false, AnalyticsBridge.Module.isFlurryVersionCompatible("YMAdLite", "12.9.0"));
        assertEquals(false, AnalyticsBridge.Module.isFlurryVersionCompatible("YMAdLite", null));
    }

    @Test(expected = IllegalArgumentException.class)
    public void buildRefusesAnEmptyKey() {
        // An empty key is refused with IllegalArgumentException.
        new FlurryAgent.Builder().build(RuntimeEnvironment.getApplication(), "");
    }
}
