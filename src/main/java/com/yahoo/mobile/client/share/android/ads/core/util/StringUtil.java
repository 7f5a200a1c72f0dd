/*
 * Text helpers for ad display: an empty check, flash-sale countdown text, decoding of a fixed set
 * of named HTML entities, trimming, and lenient URL parsing. getCountdownTimeTemplate picks a
 * localized string by the largest nonzero unit of time left. convertCountdownTimeToDisplay fills a
 * template, such as one from that getter, with days, hours, minutes and seconds in that order.
 */
package com.yahoo.mobile.client.share.android.ads.core.util;

import android.content.res.Resources;

import com.yahoo.mobile.client.share.android.ads.ui.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class StringUtil {
    /**
     * Only these eight named entities are decoded. Lookups use the whole text from '&' through
     * ';', so "&amp;" matches but "&amp" does not.
     */
    public static final Map<String, String> entityMap = new HashMap<String, String>();

    static {
        entityMap.put("&amp;", "&");
        entityMap.put("&apos;", "'");
        entityMap.put("&quot;", "\"");
        entityMap.put("&lt;", "<");
        entityMap.put("&gt;", ">");
        entityMap.put("&nbsp;", " ");
        entityMap.put("&raquo;", "\u00BB");
        entityMap.put("&laquo;", "\u00AB");
    }
    public static boolean isEmpty(String checkStr) {
        return  ( checkStr == null || "".equals(checkStr));
    }

    public static String getCountdownTimeTemplate(long endTime, Resources resources) {
        if ( resources == null) {
            return "";
        }
        long milliseconds = endTime - System.currentTimeMillis();
        if (milliseconds <= 0) {
            return resources.getString(R.string.ymad_flash_sale_expiration);
        }
        // For 90,061,000 ms left this gives days 1, hours 1, minutes 1 and seconds 1. Days is not
        // wrapped, so it can grow past 30.
        long seconds = (milliseconds / 1000) % 60;
        long minutes = (milliseconds / (1000 * 60)) % 60;
        long hours = (milliseconds / (1000 * 60 * 60)) % 24;
        long days = (milliseconds / (1000 * 60 * 60 * 24));

        // The largest nonzero unit decides the template, so 2 h 5 min picks the hours string.
        // Under one second left, every unit is 0 and the expiration string is returned.
        if (days > 0) {
            return resources.getString(R.string.ymad_flash_sale_days);
        } else if (hours > 0) {
            return resources.getString(R.string.ymad_flash_sale_hours);
        } else if (minutes > 0 || seconds > 0){
            return resources.getString(R.string.ymad_flash_sale_minutes);
        } else {
            return resources.getString(R.string.ymad_flash_sale_expiration);
        }
    }

    /**
     * Only a null template returns "". resources must be non-null whenever the end time has
     * already passed.
     */
    public static String convertCountdownTimeToDisplay(long endTime, Resources resources, String template) {
        if(template == null) {
            return "";
        }

        long milliseconds = endTime - System.currentTimeMillis();
        if (milliseconds <= 0) {
            return resources.getString(R.string.ymad_flash_sale_expiration);
        }
        long seconds = (milliseconds / 1000) % 60;
        long minutes = (milliseconds / (1000 * 60)) % 60;
        long hours = (milliseconds / (1000 * 60 * 60)) % 24;
        long days = (milliseconds / (1000 * 60 * 60 * 24));

        // The template receives four long arguments: days, hours, minutes, seconds.
        return String.format(template, days, hours, minutes, seconds);
    }

    /**
     * Trims before decoding, so an edge "&nbsp;" becomes a space that is kept. Null or empty input
     * returns "".
     */
    public static String cleanUpForDisplay(String text) {
        // clean up input as required
        if (text != null && text.length() > 0) {
            // trim the text
            text = mayBeTrim(text);
            // decode the entities
            text = decodeEntities(text);
            return text;
        }
        return "";
    }

    /**
     * Requires non-null s. On '&' it collects the following characters while they are '#', digits
     * or lowercase letters, and stops after taking the first other character. For example "&lt;b"
     * becomes "<b", while "&Amp;" stays unchanged because 'A' ends the run.
     */
    public static String decodeEntities(String s) {
        StringBuilder entity = new StringBuilder();
        StringBuilder sb = new StringBuilder();
        int length = s.length();
        for (int i = 0; i < length; i++) {
            char c = s.charAt(i);
            if (c == '&') { // start of an entity
                entity.append(c);
                char nc = '\0';
                // This loop shares i with the outer loop, so consumed characters are not scanned
                // again, and the character that ends the run is emitted with the entity text.
                for (i = i + 1; i < length; i++) {
                    nc = s.charAt(i);
                    entity.append(nc);
                    if (nc == '&' // no entities like this or invalid entity
                            || !(nc == '#' || (nc >= '0' && nc <= '9') || (nc >= 'a' && nc <= 'z'))) {
                        break;
                    }
                }
                String entityStr = entity.toString();
                // Numeric references such as "&#38;" are not in the map and stay undecoded.
                if (nc == ';' && entityMap.containsKey(entityStr)) {
                    sb.append(entityMap.get(entityStr));
                } else {
                    // this could be start of another entity hence we need to backup
                    // 1 chars
                    if (nc == '&') {
                        // Drops the '&' and steps i back so the outer loop re-reads it as a new
                        // entity start; "&a&amp;" becomes "&a&".
                        entity.setLength(entity.length() - 1);
                        i--;
                    }
                    sb.append(entity);
                }
                entity.setLength(0); // reset
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Trims only non-null, non-empty input; null comes back as null.
     */
    public static String mayBeTrim(String data) {
        if (data != null && data.length() > 0) {
            data = data.trim();
        }
        return data;
    }

    /**
     * Returns null for null, empty or unparsable input instead of throwing; a RuntimeException
     * from the constructor is swallowed as well.
     */
    public static URL optToURL(String url) {
        if (url == null || url.length() == 0) {
            return null;
        }
        URL u = null;
        try {
            u = new URL(url);
        } catch (MalformedURLException | RuntimeException mue) {
            // ignore
        }
        return u;
    }
}
