/*
 * Tests a named local store of JSON objects: an object stored and then followed by a null store
 * reads back as text with its value intact, and reading gives null both before init and after init
 * with nothing stored.
 */
package com.quatador.mobile.ads.sponsoredmoments.promotions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.quatador.mobile.ads.sponsoredmoments.promotions.store.LocalStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The file store that keeps suppressed promotion offers across runs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalStoreTest {

    @Test
    public void storedOffersAreReadBackAndANullObjectKeepsThem() throws Exception {
        // Each test uses its own store name, and the second test expects nothing stored under its
        // name.
        LocalStore store = new LocalStore("blocked_offers");
        store.init(RuntimeEnvironment.getApplication());
        store.storeObject(new JSONObject().put("offer-1", 1700000000000L));
        // A null object must leave the earlier object in place, as the assertion below shows.
        store.storeObject(null);

        // readCachedData returns the stored object as a JSON string, so it is parsed again to read
        // the long under "offer-1".
        assertEquals(1700000000000L, new JSONObject(store.readCachedData()).getLong("offer-1"));
    }

    @Test
    public void nothingIsReadBeforeTheFirstStoreOrWithoutAContext() {
        LocalStore store = new LocalStore("never_written");
        // No context has been given yet, so there is nothing to read and the result is null.
        assertNull(store.readCachedData());
        store.init(RuntimeEnvironment.getApplication());
        assertNull(store.readCachedData());
    }
}
