/*
 * Stores the delivered cookie data in slot 0 of a one-element array and then opens a
 * ConditionVariable. A thread that blocks on that variable can then read the value from the array.
 */
package telvevel;

import android.os.ConditionVariable;

import com.evnolin.mobile.acookieprovider.ACookieData;
import com.evnolin.mobile.acookieprovider.ACookieWithDomainCallback;
import com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl.TelveVelCacheStore;

import org.jetbrains.annotations.Nullable;

/**
 * Used when synchronous request for ACookie is made
 */
public class ACookieReadyCallback implements ACookieWithDomainCallback {

    public final ACookieData[] results;
    public final ConditionVariable ready;

    public ACookieReadyCallback(final TelveVelCacheStore tldStore,
                                final ACookieData[] results,
                                final ConditionVariable ready) {

        this.results = results;
        this.ready = ready;
    }

    @Override
    public void onACookieReady(@Nullable final ACookieData aCookieData) {
        // The value is written before open(), so a waiter woken by open sees it. A null delivery
        // is stored as null and still opens the gate.
        results[0] = aCookieData;
        ready.open();
    }
}
