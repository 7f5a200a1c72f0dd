/*
 * Robolectric tests of the A cookie provider and the default B cookie provider in the test
 * application. The A cookie tests check that the device cookie is stable, that an account's cookie
 * loses its Max-Age attribute and becomes current only after setCurrentAccount, and that a URL
 * without a host gives null both directly and through the callback. The B cookie test refreshes,
 * then checks that a malformed cookie passed to setCookies leaves the cached value unchanged.
 * Asynchronous callbacks are waited for with await, which pumps the main looper.
 */
package com.yahoo.data.bcookieprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evnolin.mobile.acookieprovider.ACookieData;
import com.evnolin.mobile.acookieprovider.ACookieProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpCookie;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CookieProvidersTest {

    /** The device A cookie stays the same; an account's cookie is kept without Max-Age and becomes current. */
    @Test
    public void aCookiesPerAccount() {
        ACookieProvider provider = ACookieProvider.getInstance(RuntimeEnvironment.getApplication());
        ACookieData device = provider.getACookie();
        assertTrue(device.getA1CookieString().startsWith("A1="));
        // Asking twice must return the same device A1 string.
        assertEquals(device.getA1CookieString(), provider.getACookie().getA1CookieString());

        // Storing a cookie for g1 alone does not change getACookie; the device cookie stays
        // current until setCurrentAccount is called below.
        provider.setACookieForAccount("g1", "A1=v1; Max-Age=3600; Path=/", "A3=v3; Max-Age=3600; Path=/");
        // The A1 cookie read here must not carry the Max-Age attribute that was passed in.
        assertFalse(provider.getACookieForPromotion().getA1CookieString().contains("Max-Age"));
        assertEquals(device.getA1CookieString(), provider.getACookie().getA1CookieString());
        provider.setCurrentAccount("g1");
        assertTrue(provider.getACookie().getA1CookieString().startsWith("A1=v1"));
        // the device account follows the signed-in one
        assertTrue(provider.getACookieForAccount(null).getA1CookieString().startsWith("A1=v1"));
    }

    /** A URL without a host has no A cookie: null, and the callback is still told. */
    @Test
    public void aCookieByUrlWithoutHost() throws Exception {
        ACookieProvider provider = ACookieProvider.getInstance(RuntimeEnvironment.getApplication());
        assertNull(provider.getACookieByUrl("/news/story.html"));
        CountDownLatch told = new CountDownLatch(1);
        // The callback overload must still be called even though there is no cookie; await fails
        // if it never counts down.
        provider.getACookieByUrl("/news/story.html", data -> told.countDown());
        await(told);
    }

    /** The factory's provider refreshes to a device B cookie; a malformed B cookie set on it is refused. */
    @Test
    public void bCookieRefreshAndMalformedRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BCookieProvider provider = BCookieProviderFactory.getDefault(app);
        CountDownLatch refreshed = new CountDownLatch(1);
        // refresh reports completion through the callback with a code and the provider; the code
        // is not checked here.
        provider.refresh((code, p) -> refreshed.countDown());
        await(refreshed);
        HttpCookie b = provider.getCachedCookieData().telveVel;
        assertNotNull(b);
        assertEquals("B", b.getName());

        CountDownLatch set = new CountDownLatch(1);
        // A B value of "short" counts as malformed: the callback still fires, but the cached
        // telveVel value must stay the one from the refresh.
        provider.setCookies(new HttpCookie("B", "short"), null, (code, p) -> set.countDown());
        await(set);
        assertEquals(b.getValue(), provider.getCachedCookieData().telveVel.getValue());
    }

    /**
     * Runs up to 200 rounds of idling the main looper and waiting 50 ms, about 10 seconds in all,
     * because callbacks may be posted to main. It asserts that the latch reached zero rather than
     * returning a flag.
     */
    private static void await(CountDownLatch latch) throws InterruptedException {
        for (int i = 0; i < 200 && latch.getCount() > 0; i++) {
            ShadowLooper.idleMainLooper();
            latch.await(50, TimeUnit.MILLISECONDS);
        }
        assertEquals(0, latch.getCount());
    }
}
