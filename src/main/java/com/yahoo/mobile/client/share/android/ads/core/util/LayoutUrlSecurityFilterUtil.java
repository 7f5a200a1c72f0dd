/*
 * Accepts a URL string only when it parses, uses https and has a host exactly equal to an entry in
 * allowedHosts; any other input, malformed strings included, gives false.
 */
package com.yahoo.mobile.client.share.android.ads.core.util;

import java.net.MalformedURLException;
import java.net.URL;

public class LayoutUrlSecurityFilterUtil {
    public static String[] allowedHosts = { "s.yimg.com"};

    public static boolean urlSecurityFilter(String urlString) {
        try {
            URL url = new URL(urlString);
            String protocol = url.getProtocol();
            String host = url.getHost();
            if (protocol.equals("https")) {
                for ( String allowedHost :  allowedHosts) {
                    // getHost excludes the port, so a port in the URL does not affect the match,
                    // but subdomains do not match.
                    if (host.equals(allowedHost)) {
                        return true;
                    }
                }
            }
        } catch (MalformedURLException exception) {
        }
        return false;
    }
}
