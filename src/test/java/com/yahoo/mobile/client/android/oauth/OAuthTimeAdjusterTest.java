/*
 * Checks that one OAuthTimeAdjuster stamps requests with the current time in seconds until a
 * timestamp_refused problem supplies an acceptable range, after which its stamps sit at that
 * range's midpoint. The shift stays in the adjuster, so later stamps and other kinds of failure
 * see it.
 */
package com.yahoo.mobile.client.android.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.yahoo.mobile.client.android.oauth.util.OAuthTimeAdjuster;

import net.oauth.OAuth;
import net.oauth.OAuthException;
import net.oauth.OAuthProblemException;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Request timestamps follow the range the server accepts after it refused one. */
public class OAuthTimeAdjusterTest {
    /**
     * Lets the adjuster add its entry to an empty list, checks that it lands first under the OAuth
     * timestamp key, and parses the value as seconds.
     */
    private static long stamp(OAuthTimeAdjuster adjuster) {
        List<Map.Entry<String, String>> params = new ArrayList<>();
        adjuster.addTimestampToParams(params);
        assertEquals(OAuth.OAUTH_TIMESTAMP, params.get(0).getKey());
        return Long.parseLong(params.get(0).getValue());
    }

    @Test
    public void followsTheServersAcceptableTimestamps() {
        OAuthTimeAdjuster adjuster = OAuthTimeAdjuster.create();
        long now = System.currentTimeMillis() / 1000;
        assertTrue(Math.abs(stamp(adjuster) - now) <= 1);

        OAuthProblemException refused = new OAuthProblemException("timestamp_refused");
        // Range now+3000 to now+3600; its midpoint, now+3300, is what the next stamp must be
        // within one second of.
        refused.setParameter("oauth_acceptable_timestamps", (now + 3000) + "-" + (now + 3600));
        adjuster.adjustAccoridngToOAuthException(refused);
        assertTrue(Math.abs(stamp(adjuster) - (now + 3300)) <= 1);

        // other problems leave the clock alone
        adjuster.adjustAccoridngToOAuthException(new OAuthProblemException("signature_invalid"));
        adjuster.adjustAccoridngToOAuthException(new OAuthException("io"));
        assertTrue(Math.abs(stamp(adjuster) - (now + 3300)) <= 1);
    }
}
