package com.yahoo.mobile.common.util;

import android.text.TextUtils;

/**
 * Prepares a story's HTML for the content view: scripts are dropped, and a story without
 * text gives null (it is then shown as an outlink).
 */
public class ContentHtmlUtil {

    public static String preprocessContentHtml(String html) {
        if (TextUtils.isEmpty(html)) {
            return null;
        }
        String cleaned = html.replaceAll("(?is)<script[^>]*>.*?</script>", "").trim();
        return cleaned.isEmpty() ? null : cleaned;
    }
}
