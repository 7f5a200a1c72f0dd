/*
 * Chooses the deep-link processor for an intent from its data URI. A custom scheme with a listed
 * host gets CustomSchemeProcessor, http or https gets UniversalDeeplinkProcessor, and anything
 * else gets null. The two-argument getProcessor can retry with links stored as intent extras.
 */
package com.yahoo.mobile.client.android.newsabu.fragment.deeplink;

import android.content.Intent;
import android.net.Uri;

public class DeeplinkProcessorFactory {
    private static final String SCHEME_TW = "ytwnews";
    private static final String SCHEME_HK = "yhkinfohub";
    private static final String SCHEME_AU = "yaunews";
    private static final String SCHEME_HTTPS = "https";
    private static final String SCHEME_HTTP = "http";

    /**
     * When the intent data yields no processor and hasDeeplinkAndUL is set, the key_deeplink extra
     * replaces the intent data and is tried. If that also fails, the key_universal_link extra is
     * tried, but only when a deeplink extra exists. The intent is changed in place, so its data
     * stays as the last link tried.
     */
    public static DeeplinkProcessor getProcessor(Intent intent, boolean hasDeeplinkAndUL) {
        DeeplinkProcessor processor = getProcessor(intent);

        if (hasDeeplinkAndUL) {
            if (processor == null) {
                String deeplink = intent.getStringExtra("key_deeplink");
                if (deeplink != null) {
                    intent.setData(Uri.parse(deeplink));
                    processor = getProcessor(intent);
                    if (processor == null) {
                        String universalLink = intent.getStringExtra("key_universal_link");
                        if (universalLink != null) {
                            intent.setData(Uri.parse(universalLink));
                            processor = getProcessor(intent);
                        }
                    }
                }
            }
        }

        return processor;
    }

    /** Check if {@link Uri} has custom scheme defined. */
    @SuppressWarnings("all")
    public static boolean isCustomLink(Uri uri) {
        boolean isCustomLink = false;
        // Both the scheme and the host must match, so a known scheme with an unlisted or missing
        // host is not a custom link.
        if(SCHEME_TW.equals(uri.getScheme())
           || SCHEME_HK.equals(uri.getScheme())
           || SCHEME_AU.equals(uri.getScheme())) {

            String host = uri.getHost();
            if (host != null) {
                switch(host) {
                    case CustomSchemeProcessor.HOST_STORY:
                    case CustomSchemeProcessor.HOST_VIDEO:
                    case CustomSchemeProcessor.HOST_SLIDESHOW:
                    case CustomSchemeProcessor.HOST_INDEX:
                    case CustomSchemeProcessor.HOST_TV_CHANNEL:
                    case CustomSchemeProcessor.HOST_LIVECALENDAR:
                    case CustomSchemeProcessor.HOST_YOUCARD:
                    case CustomSchemeProcessor.HOST_YOUCARD_LIST:
                    case CustomSchemeProcessor.HOST_WEATHER:
                        isCustomLink = true;
                        break;
                }
            }
        }

        return isCustomLink;
    }

    public static boolean isUniversalLink(Uri uri) {
        // Any http or https URI counts, whatever its host.
        return SCHEME_HTTPS.equals(uri.getScheme())
               || SCHEME_HTTP.equals(uri.getScheme());
    }

    public static DeeplinkProcessor getProcessor(Intent intent) {
        DeeplinkProcessor processor = null;

        Uri uri = intent.getData();
        if(uri != null) {
            // Custom links are checked first; an intent without data gives null.
            if(isCustomLink(uri)) {
                processor = new CustomSchemeProcessor(intent);
            } else if(isUniversalLink(uri)) {
                processor = new UniversalDeeplinkProcessor(intent);
            }
        }


        return processor;
    }
}
