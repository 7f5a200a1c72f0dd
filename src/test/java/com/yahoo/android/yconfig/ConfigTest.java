package com.yahoo.android.yconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.yahoo.android.yconfig.internal.ExperimentsDataStore;
import com.yahoo.android.yconfig.internal.PropertyKey;
import com.yahoo.android.yconfig.internal.SnapShots;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigTest {

    private static ExperimentsDataStore store(Object... keyValues) {
        HashMap<PropertyKey, Object> data = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            data.put(new PropertyKey("news", (String) keyValues[i]), keyValues[i + 1]);
        }
        return new ExperimentsDataStore(data, new HashMap<>(), "");
    }

    /** A domain's values: the session's original snapshot, the latest one for "latest" reads. */
    @Test
    public void readsOriginalAndLatestSnapshots() {
        SnapShots snapShots = new SnapShots();
        snapShots.setOriginalSnapshot(store("count", 3.0, "on", "true", "title", "a"));
        snapShots.setLatestSnapshot(store("count", 5.0));
        com.yahoo.android.yconfig.Config config =
                new com.yahoo.android.yconfig.Config(RuntimeEnvironment.getApplication(), "news", snapShots);

        assertEquals(3, config.getInt("count", 0));
        assertEquals(5, config.getLatestInt("count", 0));
        assertTrue(config.getBoolean("on", false));
        // a key the latest snapshot lacks falls back to the original one, then to the default
        assertEquals("a", config.getLatestString("title", "x"));
        assertEquals("x", config.getString("missing", "x"));
        assertEquals(7L, config.getLong("missing", 7L));
    }

    /** Values of the wrong type give null, so readers get their default. */
    @Test
    public void unconvertibleValuesGiveNull() {
        HashMap<PropertyKey, Object> data = new HashMap<>();
        PropertyKey key = PropertyKey.parse("news:flag");
        data.put(key, "maybe");
        assertEquals(new PropertyKey("news", "flag"), key);
        assertNull(ExperimentsDataStore.getBoolean(key, data));
        assertNull(ExperimentsDataStore.getInt(key, data));
        assertNull(ExperimentsDataStore.getJSONObject(key, data));
    }
}
