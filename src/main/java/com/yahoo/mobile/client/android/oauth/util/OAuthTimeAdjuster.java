package com.yahoo.mobile.client.android.oauth.util;

import net.oauth.OAuth;
import net.oauth.OAuthException;
import net.oauth.OAuthProblemException;

import java.util.List;
import java.util.Map;

/**
 * Stamps OAuth requests with the server's time: when the server refuses a timestamp, it names the
 * range it accepts, and later timestamps are shifted into that range.
 */
public class OAuthTimeAdjuster {

    /** Seconds added to this device's clock. */
    private long offsetSeconds = 0;

    public static OAuthTimeAdjuster create() {
        return new OAuthTimeAdjuster();
    }

    public void addTimestampToParams(List<Map.Entry<String, String>> params) {
        long now = System.currentTimeMillis() / 1000 + offsetSeconds;
        params.add(new OAuth.Parameter(OAuth.OAUTH_TIMESTAMP, Long.toString(now)));
    }

    /**
     * A "timestamp_refused" problem with "oauth_acceptable_timestamps" ("min-max") moves the
     * offset to the middle of that range; any other exception leaves it.
     */
    public void adjustAccoridngToOAuthException(OAuthException e) {
        if (!(e instanceof OAuthProblemException)) {
            return;
        }
        OAuthProblemException problem = (OAuthProblemException) e;
        if (!"timestamp_refused".equals(problem.getProblem())) {
            return;
        }
        Object range = problem.getParameters().get("oauth_acceptable_timestamps");
        if (range == null) {
            return;
        }
        String[] bounds = range.toString().split("-");
        try {
            long min = Long.parseLong(bounds[0].trim());
            long max = bounds.length > 1 ? Long.parseLong(bounds[1].trim()) : min;
            offsetSeconds = (min + max) / 2 - System.currentTimeMillis() / 1000;
        } catch (NumberFormatException ex) {
            // An unreadable range leaves the offset as it was
        }
    }
}
