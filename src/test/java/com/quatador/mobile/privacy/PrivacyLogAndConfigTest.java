/*
 * Robolectric tests of three privacy pieces. PrivacyLog drops events until a logger is set, then
 * adds device details and reports the GUID only as "user". LegalLinksResponse reads the server's
 * links object. PrivacyRemoteConfigManager merges updates so that keys an update leaves out keep
 * their earlier values. The logger is static and shared, so the log test resets it to null before
 * and after use.
 */
package com.quatador.mobile.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PrivacyLogAndConfigTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void privacyEventsReachTheLoggerWithDeviceDetails() {
        List<String> names = new ArrayList<>();
        List<Map<String, String>> params = new ArrayList<>();
        // With no logger, the dismissTrap event below has nowhere to go; the later assertFalse
        // checks it was not held and delivered once a logger arrived.
        PrivacyLog.logger = null;
        // before a logger is set nothing is sent
        PrivacyLog.with().withGuid("device").logEvent(context, PrivacyLog.dismissTrap);
        PrivacyLog.initLogger(new PrivacyLog.Logger() {
            @Override
            public void logEvent(String name, Map<String, String> p) {
                names.add(name);
                // Keeps a copy, so later changes to the passed map can't change what the checks
                // read.
                params.add(new HashMap<>(p));
            }

            @Override
            public void logTelemetry(String name, Map<String, String> p) {
            }
        });

        PrivacyLog.with().withGuid("some-guid").withErrorMessage("boom").logEvent(context, PrivacyLog.fetchTrapFailure);

        // other test classes' background work may log through the same logger: look at this test's two events only
        assertFalse(names.contains(PrivacyLog.dismissTrap));
        Map<String, String> sent = null;
        // Scans every recorded event for this test's name and error message; if several match, the
        // last one wins, and if none matches, sent stays null and the next check throws.
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).equals("privacy_fetch_trap_failure") && "boom".equals(params.get(i).get("error_message"))) {
                sent = params.get(i);
            }
        }
        // a real guid is never sent, only that it is a user
        assertEquals("user", sent.get("guid"));
        // appsrc is the app's own package name.
        assertEquals(context.getPackageName(), sent.get("appsrc"));
        assertTrue(sent.containsKey("deviceLocale"));
        // Resets the static logger so later tests start with none.
        PrivacyLog.logger = null;
    }

    @Test
    public void legalLinksAreReadFromTheServerAnswer() throws Exception {
        JSONObject json = new JSONObject("{\"links\":{\"privacy\":\"https://p.example/policy\",\"utos\":\"https://p.example/tos\","
                + "\"caDnsNotice\":\"ca-notice\",\"privacyDashboard\":{\"link\":\"https://p.example/d\",\"description\":\"Dashboard\"}}}");
        // The parser is reached through the Kotlin companion object.
        LegalLinksResponse links = LegalLinksResponse.Companion.fromJsonObject(json);
        assertEquals("https://p.example/policy", links.getPrivacy());
        assertEquals("ca-notice", links.getCaDnsNotice());
        assertEquals("Dashboard", links.getPrivacyDashboardDescription());
        // A link missing from the JSON, here manage-sell-info, reads as an empty string, not null.
        assertEquals("", links.getManageSellInfoLink());
    }

    @Test
    public void remoteConfigKeepsValuesThatAnUpdateLeavesOut() throws Exception {
        // Before any update, agent auth is off and the link text is null.
        assertFalse(PrivacyRemoteConfigManager.isAgentAuthEnabled(context));
        assertNull(PrivacyRemoteConfigManager.INSTANCE.getDoNotSellLinkText(context));

        PrivacyRemoteConfigManager.updatePrivacyConfig(context,
                new JSONObject("{\"privacy\":{\"enableAgentAuth\":true,\"doNotSellLinkText\":\"Opt out\"}}"));
        // The second update carries only privacyDashboardLinkText; the checks below show that
        // enableAgentAuth and doNotSellLinkText from the first update survive it.
        PrivacyRemoteConfigManager.updatePrivacyConfig(context,
                new JSONObject("{\"privacy\":{\"privacyDashboardLinkText\":\"Dashboard\"}}"));

        assertTrue(PrivacyRemoteConfigManager.isAgentAuthEnabled(context));
        assertEquals("Opt out", PrivacyRemoteConfigManager.INSTANCE.getDoNotSellLinkText(context));
        assertEquals("Dashboard", PrivacyRemoteConfigManager.INSTANCE.getPrivacyDashboardLinkText(context));
    }
}
