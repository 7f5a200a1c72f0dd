/*
 * Holds one shared instance. Its track method logs an event name through analytics as a standard,
 * uncategorized event, with the given params added as custom params on top of the default param
 * map.
 */
package tracking;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quatador.mobile.analytics.Config;
import com.quatador.mobile.analytics.EventParamMap;
import com.quatador.mobile.analytics.OathAnalytics;

import java.util.Map;

/** Logs the NPS survey's events through analytics, with their params as custom params. */
public final class EventTracker {

    private static final EventTracker INSTANCE = new EventTracker();

    @NonNull
    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public void track(@NonNull String name, @Nullable Map<String, Object> params) {
        OathAnalytics.logEvent(name, Config.EventType.STANDARD, Config.EventTrigger.UNCATEGORIZED,
                EventParamMap.withDefaults().customParams(params));
    }
}
