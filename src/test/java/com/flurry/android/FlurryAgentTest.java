package com.flurry.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.flurry.android.bridge.analytics.AnalyticsBridge;
import com.flurry.android.impl.ads.FlurryAdModuleInternal;
import com.flurry.android.internal.FlurryInternal;
import com.flurry.android.ymadlite.ad.impl.YahooAdModuleInternal;
import com.flurry.android.oath.OathAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlurryAgentTest {

    @Test
    public void buildStartsAddOnsModulesAndASessionThenRecordsEvents() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> calls = new ArrayList<>();
        List<String> guids = new ArrayList<>();
        OathAgent.registerGUIDFetchListener(guids::add);
        AnalyticsBridge.Module.registerAddOn(new FlurryAdModule());
        FlurryModule module = new FlurryModule() {
            @Override
            public void onModuleInit(Context ctx) {
                // the ads add-on was started before the modules
                calls.add("module:" + (FlurryAdModuleInternal.getInstance() != null));
            }

            @Override
            public void onModuleDestroy() {
            }
        };

        YahooAdModuleInternal.initialized = false;
        FlurryInternal.getInstance().setAdServerUrl(null);
        // nothing is recorded before the agent is built
        FlurryAgent.logEvent("early", null);
        new FlurryAgent.Builder().withModule(module).withModule(new YahooAdModuleInternal())
                .withListener(() -> calls.add("session:" + FlurryAgent.getSessionId()))
                .build(context, "KEY");

        assertEquals("KEY", AnalyticsBridge.getApiKey());
        assertSame(context, FlurryAdModuleInternal.getInstance().getApplicationContext());
        assertEquals("module:true", calls.get(0));
        // the ad module, once started, lets ad requests run against the ad server it names
        assertTrue(YahooAdModuleInternal.initialized);
        assertNotNull(FlurryInternal.getInstance().getAdServerUrl());
        assertEquals("session:" + FlurryAgent.getSessionId(), calls.get(1));
        assertEquals(Collections.singletonList(FlurryAgent.getInstallId()), guids);
        assertNotNull(FlurryAgent.getInstallId());

        FlurryAgent.logEvent("read", Collections.singletonMap("id", "7"), true);
        FlurryAgent.endTimedEvent("read", Collections.singletonMap("ms", "20"));
        FlurryAgent.endTimedEvent("never_started", null);
        assertEquals(2, FlurryAgent.getPendingEvents().size());
        assertEquals("read {id=7}", FlurryAgent.getPendingEvents().get(0));
        assertTrue(FlurryAgent.getPendingEvents().get(1).startsWith("read:end "));
        assertTrue(FlurryAgent.getPendingEvents().get(1).contains("ms=20"));

        // a second build is ignored; a listener registered late still gets the GUID
        new FlurryAgent.Builder().build(context, "OTHER");
        assertEquals("KEY", FlurryAgent.getApiKey());
        String[] late = new String[1];
        OathAgent.registerGUIDFetchListener(guid -> late[0] = guid);
        assertEquals(FlurryAgent.getInstallId(), late[0]);
    }

    @Test
    public void moduleVersionsMustShareTheAgentsMajorVersion() {
        assertTrue(AnalyticsBridge.Module.isFlurryVersionCompatible("YMAdLite", "13.3.3"));
        assertTrue(AnalyticsBridge.Module.isFlurryVersionCompatible("YMAdLite", "13.0.1"));
        assertEquals(false, AnalyticsBridge.Module.isFlurryVersionCompatible("YMAdLite", "12.9.0"));
        assertEquals(false, AnalyticsBridge.Module.isFlurryVersionCompatible("YMAdLite", null));
    }

    @Test(expected = IllegalArgumentException.class)
    public void buildRefusesAnEmptyKey() {
        new FlurryAgent.Builder().build(RuntimeEnvironment.getApplication(), "");
    }
}
