/*
 * Swaps the URLSpans that auto-linking put on text for MiniBrowserURLSpan, whose click passes the
 * link to a shared helper instead of the default URLSpan behavior. The TextView overload reads the
 * view's text and auto-link mask and hands them to the Spannable overload, which does the
 * replacement in place.
 */
package com.yahoo.mobile.client.android.livechat.ui.util;

import android.content.Context;
import android.os.Parcel;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

public class LinkifyUtils {

    /**
     * Replace URLSpans from linkified with ours that open links in mini browser.
     * @param spannable the spannable object
     */
    public static void replaceSpan(Spannable spannable, int autoLinkMask) {
        // Returns with no change when auto-linking is off or the text is another Spannable type,
        // since only SpannableString and SpannableStringBuilder are handled below.
        if (autoLinkMask == 0 ||
            !(spannable instanceof SpannableString || spannable instanceof SpannableStringBuilder)) {
            return;
        }

        // All spans are collected before any change, so the loop never visits the replacements it
        // adds.
        final URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        if ((autoLinkMask & Linkify.WEB_URLS) != 0) {
            for (int i = 0; i < spans.length; i++) {
                if (spans[i].getURL().startsWith("http://") || spans[i].getURL().startsWith("https://")) {
                    // Bounds are read before removal; a span that is no longer attached reports -1
                    // and is skipped.
                    int start = -1;
                    int end = -1;
                    if (spannable instanceof SpannableString) {
                        SpannableString spannableString = (SpannableString) spannable;
                        start = spannableString.getSpanStart(spans[i]);
                        end = spannableString.getSpanEnd(spans[i]);
                    } else {
                        SpannableStringBuilder spannableStringBuilder = (SpannableStringBuilder) spannable;
                        start = spannableStringBuilder.getSpanStart(spans[i]);
                        end = spannableStringBuilder.getSpanEnd(spans[i]);
                    }
                    if (start > -1 && end > -1) {
                        spannable.removeSpan(spans[i]);
                        // The new span covers the same range, and EXCLUSIVE_EXCLUSIVE keeps text
                        // typed at either edge out of the link.
                        spannable.setSpan(new MiniBrowserURLSpan(spans[i].getURL()), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
    }

    /**
     * Replace URLSpans from linkified with ours that open links in mini browser.
     * @param textView the reference of the text view
     */
    public static void replaceSpan(TextView textView) {
        if (textView.getText() instanceof Spannable) {
            replaceSpan((Spannable) textView.getText(), textView.getAutoLinkMask());
        }
    }

    /**
     * URLSpan that shows in the mini browser rather than open it in the native browser.
     */
    public static class MiniBrowserURLSpan extends URLSpan {

        public MiniBrowserURLSpan(String url) {
            super(url);
        }

        public MiniBrowserURLSpan(Parcel src) {
            super(src);
        }

        @Override
        public void onClick(View widget) {
            String url = getURL();

            Context context = widget.getContext();
            // Opens the URL with the clicked view's context.
            ChrometabUtilKt.openUriWithChromeTab(context, url);
        }
    }
}
