/*
 * Tests the privacy service calls against NewsStandInServer, reached through the JVM HTTPS proxy
 * properties that @Before sets and @After clears. The link test waits for the link screen's
 * started intent and compares its URI with DASHBOARD_URI formatted with PRIVACY_LINK_HOST. The two
 * GDPR tests start a second server from the default data file with the privacy jurisdiction set to
 * EU and gdpr true. Each waits through the inherited waitFor on an AtomicReference that its
 * callback fills with either the result or the exception, and stops that server in finally.
 */
package com.quatador.mobile.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.yahoo.mobile.client.android.newsabu.activity.ServerScreenTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import server.IdpRoutes;
import server.NewsStandInServer;

/** The consent and privacy-link service, reached as the start reaches it (the JVM's https proxy setting). */
@RunWith(RobolectricTestRunner.class)
public class PrivacyServiceTest extends ServerScreenTestBase {
    @Before
    public void usePrivacyService() {
        // Routes the library's HTTPS connections to the local proxy port, so requests to the
        // service hosts reach the local server.
        System.setProperty("https.proxyHost", "localhost");
        System.setProperty("https.proxyPort", String.valueOf(IdpRoutes.proxyPort()));
    }

    @After
    public void dropTheProxy() {
        // Clearing after each test keeps later tests off the proxy.
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    /** The dashboard link screen opens the link that the service's legal links resolved, not the default page. */
    @Test
    public void dashboardLinkOpensResolvedLink() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivacyLinkActivity.class)
                .putExtra("com.quatador.mobile.privacy.linkType", 1);
        PrivacyLinkActivity screen = Robolectric.buildActivity(PrivacyLinkActivity.class, intent).setup().get();
        AtomicReference<Intent> opened = new AtomicReference<>();
        waitFor(() -> {
            ShadowLooper.idleMainLooper();
            // compareAndSet keeps the first started intent; later calls consume the next one or
            // return null and must not overwrite it.
            opened.compareAndSet(null, shadowOf(screen).getNextStartedActivity());
            return opened.get() != null;
        });
        // Expects the link resolved by the service, not the fallback default page.
        assertEquals(Uri.parse(String.format(PrivacyConstants.DASHBOARD_URI, BuildConfig.PRIVACY_LINK_HOST)), opened.get().getData());
    }

    /** fetchTrap answers its callback with the consent page of a GDPR jurisdiction. */
    @Test
    public void fetchTrapAnswersWithTrap() throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(NewsStandInServer.DEFAULT_DATA).toPath())));
        // Marks the copied data's privacy section as an EU jurisdiction with gdpr true, so this
        // server answers as for a GDPR region.
        data.getJSONObject("privacy").put("jurisdiction", "EU").put("gdpr", true);
        NewsStandInServer gdpr = NewsStandInServer.start(0, data);
        AtomicReference<Object> answer = new AtomicReference<>();
        IPrivacyAccount account = new IPrivacyAccount() {
            @Override
            public String getGUID() {
                return "trap-reader";
            }

            @Override
            public Map<String, String> getAuthorizationHeaders() {
                // The account sends no authorization headers, only its GUID.
                return null;
            }
        };
        try {
            PrivacyTrapsManager.getInstance(RuntimeEnvironment.getApplication()).fetchTrap(account, null, new TrapsCallback() {
                @Override
                public void success(Uri trapUri) {
                    // String.valueOf turns a null Uri into "null", so even a null success ends the
                    // wait and then fails the prefix check.
                    answer.set(String.valueOf(trapUri));
                }

                @Override
                public void failure(Exception e) {
                    // Storing the exception also ends the wait; the assertion message then shows
                    // it.
                    answer.set(e);
                }
            });
            // The wait ends once either callback has filled the reference.
            waitFor(() -> answer.get() != null);
        } finally {
            gdpr.stop();
        }
        // The message is the answer itself, so a failure shows the URI or exception that came
        // back.
        assertTrue(String.valueOf(answer.get()), String.valueOf(answer.get()).startsWith("https://guce.quatador.com/consent?guc="));
    }

    /** isGDPR without a cached record stores the trap's guc cookie, so the consent record it fetches is that cookie's. */
    @Test
    public void isGDPRStoresTheTrapsGucCookie() throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(NewsStandInServer.DEFAULT_DATA).toPath())));
        data.getJSONObject("privacy").put("jurisdiction", "EU").put("gdpr", true);
        NewsStandInServer gdpr = NewsStandInServer.start(0, data);
        AtomicReference<Object> answer = new AtomicReference<>();
        IPrivacyAccount account = new IPrivacyAccount() {
            @Override
            public String getGUID() {
                return "gdpr-reader";
            }

            @Override
            public Map<String, String> getAuthorizationHeaders() {
                return null;
            }
        };
        // Held in a variable so its context can be read after the call.
        PrivacyTrapsManager manager = PrivacyTrapsManager.getInstance(RuntimeEnvironment.getApplication());
        try {
            manager.isGDPR(account, new GDPRStatusCallback() {
                @Override
                public void success(boolean isGDPR) {
                    answer.set(isGDPR);
                }

                @Override
                public void failure(Exception e) {
                    answer.set(e);
                }
            });
            waitFor(() -> answer.get() != null);
        } finally {
            gdpr.stop();
        }
        // Boolean.TRUE is required: both false and an exception fail here.
        assertEquals(Boolean.TRUE, answer.get());
        // the manager is a singleton: its context is the one it was made with
        String guc = PrivacyPreferences.getGucCookie(manager.context, account);
        assertTrue(guc != null);
        // The consent record's guc field equals the cookie stored for this account, so the record
        // that isGDPR fetched belongs to the trap's cookie.
        assertEquals(guc, PrivacyPreferences.getConsentRecord(manager.context, account).get("guc"));
    }
}
