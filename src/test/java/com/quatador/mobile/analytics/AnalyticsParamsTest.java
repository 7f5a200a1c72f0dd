/*
 * Unit tests for the analytics parameter maps, for how the Config enums map onto YSNSnoopy's
 * types, and for YSNSnoopy's handling of globals and events around init. OathAnalyticsCore and
 * YSNSnoopy are process singletons, so the @After step clears their init flags, the core's
 * instance and the registered forwarders, and later tests or app starts then initialise them
 * afresh. The Snoopy test also resets the flag itself and registers a recording forwarder. It then
 * checks that an event sent before init is dropped and that an event sent after init carries the
 * global parameter, its custom params, the space id, the trigger and the container state.
 */
package com.quatador.mobile.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsParamsTest {

    /** Analytics is a process singleton: leave it uninitialised, so that the next application's start sets it up again
     *  (the Snoopy test below initialises it with its own space id). */
    @After
    public void uninitialise() throws Exception {
        // Clearing both the static flag and the cached instance leaves the core as it was before
        // its first init.
        OathAnalyticsCore.initialized = false;
        OathAnalyticsCore.instance = null;
        // The initialized field is private, so it is reached by reflection and cleared on the
        // shared instance that getInstance returns.
        java.lang.reflect.Field initialized = YSNSnoopy.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(YSNSnoopy.getInstance(), false);
        YSNSnoopy.getInstance().forwarders.clear(); // the next init hands in its own
    }

    @Test
    public void eventParamMapDefaultsAndReplacement() {
        // withDefaults fills USER_INTERACTION true, REASON_CODE USER_ANALYTICS and SPACE_ID 0, and
        // leaves SDK_NAME out.
        EventParamMap params = EventParamMap.withDefaults();
        assertEquals(Boolean.TRUE, params.get(Config.EventParam.USER_INTERACTION));
        assertSame(Config.ReasonCode.USER_ANALYTICS, params.get(Config.EventParam.REASON_CODE));
        assertEquals(Long.valueOf(0L), params.get(Config.EventParam.SPACE_ID));
        assertFalse(params.contains(Config.EventParam.SDK_NAME));

        // Each setter returns the map, so the calls chain.
        params.userInteraction(false).eventSpaceId(42L).sdkName("sdk");
        // the wrapper writes through to its helper map, where the later value replaces the default
        assertEquals(Boolean.FALSE, params.eventHelperMap.get(Config.EventParam.USER_INTERACTION));
        assertEquals(Long.valueOf(42L), params.get(Config.EventParam.SPACE_ID));
        // USER_INTERACTION, REASON_CODE and SPACE_ID plus the newly set SDK name make four:
        // replacing a default adds no entry.
        assertEquals(4, params.size());
    }

    @Test
    public void coldStartAndTelemetryDefaults() {
        // Cold-start defaults are "unknown" for the network type and false for ignore-sampling,
        // with no custom params value.
        ColdStartParamMap coldStart = ColdStartParamMap.withDefaults();
        assertEquals("unknown", coldStart.get(Config.TelemetryParam.NETWORK_TYPE));
        assertEquals(Boolean.FALSE, coldStart.get(Config.TelemetryParam.IGNORE_SAMPLING));
        assertNull(coldStart.get(Config.TelemetryParam.CUSTOM_PARAMS));

        // customParams returns the telemetry map, so it chains onto withDefaults, and its value is
        // read back as a map below.
        TelemetryParamMap telemetry = TelemetryParamMap.withDefaults()
                .customParams(Collections.singletonMap("k", "v"));
        assertEquals(Long.valueOf(0L), telemetry.get(Config.TelemetryParam.BYTES_RECEIVED));
        assertEquals("unknown", telemetry.get(Config.TelemetryParam.SESSION_ID));
        // APP_STATE gets no default, unlike BYTES_RECEIVED at 0 and SESSION_ID at "unknown".
        assertFalse(telemetry.contains(Config.TelemetryParam.APP_STATE));
        assertEquals("v", telemetry.get(Config.TelemetryParam.CUSTOM_PARAMS).get("k"));
    }

    @Test
    public void configEnumsMapOntoTheEngine() {
        // The engine's verbose level converts to Config's VERBOSE, whose numeric value is 2.
        assertEquals(Config.LogLevel.VERBOSE, Config.LogLevel.YSNLogLevelToLogLevel(YSNSnoopy.YSNLogLevel.YSNLogLevelVerbose));
        assertEquals(2, Config.LogLevel.VERBOSE.getVal());
        // Each Config event type holds the engine's type in its eventType field; the cold-start
        // and container enums print their wire strings through toString.
        assertSame(YSNSnoopy.YSNEventType.SCREENVIEW, Config.EventType.SCREEN_VIEW.eventType);
        assertEquals("cold_start_fresh_content", Config.ColdStart.FRESH_CONTENT.toString());
        assertEquals("widget", Config.EventContainerType.WIDGET.toString());
    }

    @Test
    public void snoopyKeepsGlobalsUntilInitThenStampsEveryEvent() throws Exception {
        YSNSnoopy snoopy = YSNSnoopy.getInstance();
        // the app's start has initialised it: begin again from before init
        java.lang.reflect.Field initialized = YSNSnoopy.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        // Marking the shared instance uninitialised sends the early dispatch below down the
        // pre-init path.
        initialized.set(snoopy, false);
        // the app's own lifecycle events come on other threads while the test reads these
        List<Map<String, Object>> sent = new java.util.concurrent.CopyOnWriteArrayList<>();
        List<String> names = new java.util.concurrent.CopyOnWriteArrayList<>();
        // The forwarder records each event's name and params at matching indexes, so the index of
        // a name in names finds its params in sent. Its global-parameter callbacks do nothing, so
        // globals can reach it only inside event params.
        EventForwarder forwarder = new EventForwarder() {
            @Override
            public synchronized void forwardEvent(String name, YSNSnoopy.YSNEventType type, Map<String, Object> params,
                                     List<Map<String, String>> linkedViews) {
                sent.add(params);
                names.add(name);
            }

            @Override
            public void setGlobalParameter(String key, Object value) {
            }

            @Override
            public void removeGlobalParameter(String key) {
            }
        };
        // Set before init: the "tsrc" check at the end shows that the value is kept and added to
        // events sent after init.
        snoopy.setGlobalParameter("tsrc", "news");
        // dropped: nothing is sent before init
        snoopy.dispatchEvent("early", 0L, YSNSnoopy.YSNEventType.STANDARD, true, null, null, 3, null, null);
        assertFalse(snoopy.isInitialized());

        YSNSnoopy.ParamMap params = new YSNSnoopy.ParamMap();
        params.put(YSNSnoopy.ParamKey.SPACE_ID, 77L);
        // SPACE_ID 77 in the init params comes back on the event as "_sid".
        snoopy.init(params, Collections.singletonList(forwarder), new YSNAppLifecycleEventGenerator());
        // The custom params {pos: 2}, the "sdk" name and the TAP trigger are passed here; the
        // trigger comes back as "etrg" with the value "tap".
        snoopy.logEvent("tap", YSNSnoopy.YSNEventType.STANDARD, 0L, true,
                Collections.singletonMap("pos", 2), null, 3, "sdk", YSNSnoopy.YSNEventTrigger.TAP,
                YSNContainer.ContainerType.UNKNOWN, null, null);

        assertTrue(snoopy.isInitialized());
        // the tap once, the early event dropped (the app's own lifecycle events may pass too)
        assertEquals(1, Collections.frequency(names, "tap"));
        assertFalse(names.contains("early"));
        // Looking the tap up by name keeps the check independent of any lifecycle events recorded
        // before it.
        Map<String, Object> event = sent.get(names.indexOf("tap"));
        assertEquals("news", event.get("tsrc"));
        assertEquals(2, event.get("pos"));
        assertEquals(77L, event.get("_sid"));
        assertEquals("tap", event.get("etrg"));
        // The event is also stamped with the container state, "background" in this test.
        assertEquals("background", event.get("container_state"));
    }
}
