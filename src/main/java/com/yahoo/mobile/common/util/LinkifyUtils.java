/*
 * Rewrites the link spans of a TextView's text so that tapping an http or https link opens it
 * through MiniBrowserActivity instead of the default URLSpan behaviour. The TextView overload
 * passes its text and auto-link mask to the Spannable overload. That overload swaps each
 * qualifying URLSpan in place for a MiniBrowserURLSpan over the same range and leaves other links
 * untouched.
 */
package com.yahoo.mobile.common.util;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.yahoo.mobile.client.android.newsabu.minibrowser.MiniBrowserActivity;

public class LinkifyUtils {
    
    /**
     * Will replace all Spannable URLSpans in the given TextView with a MiniBrowserURLSpan
     * that will launch our mini-browser (if the link was an HTTP link)
     */
    public static void replaceSpan(TextView view) {
        // Text that is not Spannable cannot have its spans changed, so nothing happens.
        if(view.getText() instanceof Spannable) {
            replaceSpan((Spannable) view.getText(), view.getAutoLinkMask());
        }
    }
    
    public static void replaceSpan(Spannable textspan, int linkMask) {
        // A zero mask means auto-link is off, so spans are left alone; only the WEB_URLS bit,
        // checked below, leads to any change.
        if(linkMask == 0) return;
        if(!(textspan instanceof SpannableString) && !(textspan instanceof SpannableStringBuilder)) return;
        int len = textspan.length();
        // The array is a snapshot taken before any edits, so spans set inside the loop are not
        // revisited.
        URLSpan[] spans = textspan.getSpans(0, len, URLSpan.class);
        if((linkMask & Linkify.WEB_URLS) != 0) {
            for(int i=0; i<spans.length; i++) {
                //Only http and https links are replaced
                if(!spans[i].getURL().startsWith("http://") && !spans[i].getURL().startsWith("https://")) continue;
                int start, end;
                if(textspan instanceof SpannableString) {
                    SpannableString tmp = (SpannableString) textspan;
                    start = tmp.getSpanStart(spans[i]);
                    end = tmp.getSpanEnd(spans[i]);
                } else {
                    SpannableStringBuilder tmp = (SpannableStringBuilder) textspan;
                    start = tmp.getSpanStart(spans[i]);
                    end = tmp.getSpanEnd(spans[i]);
                }
                // A start or end of -1 means the span is not attached to this text, so it is
                // skipped. Example: a link over characters 4 to 20 is removed and a
                // MiniBrowserURLSpan with the same URL is set over 4 to 20.
                if(start > -1 && end > -1) {
                    textspan.removeSpan(spans[i]);
                    textspan.setSpan(new MiniBrowserURLSpan(spans[i].getURL()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }
    
    public static class MiniBrowserURLSpan extends URLSpan {
        public MiniBrowserURLSpan(String url) {
            super(url);
        }
        
        @Override
        public void onClick(View widget) {
            Context c = widget.getContext();
            // The intent comes from MiniBrowserActivity.getIntent with this span's URL, and
            // ACTION_VIEW is set on it before it is started from the widget's context.
            Intent i = (MiniBrowserActivity.getIntent(c, getURL()));
            i.setAction(Intent.ACTION_VIEW);
            widget.getContext().startActivity(i);
        }
    }
}
