/*
 * Turns a Yahoo article link into a Content by reducing it to a normalised host-plus-path form and
 * querying the news items endpoint with it. formatUrl returns an empty string for any link it
 * cannot use, and doProcess then skips the request and reports failure. The request counts as a
 * success only when the parsed Content reports itself valid. An invalid result or a caught
 * exception falls through to the same failure broadcast. Both broadcasts echo the original,
 * unformatted link (an empty string when it is null), not the formatted one, so receivers can
 * match the result to what they asked for.
 */
package com.yahoo.mobile.client.android.newsabu.io.processor;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.yahoo.mobile.client.android.newsabu.account.TaggedLogger;
import com.yahoo.mobile.client.android.newsabu.io.request.HostedContentRequest;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.common.http.NameValuePair;
import com.yahoo.mobile.common.util.NewsLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class HostedContentProcessor extends Processor {
    private static final String TAG = HostedContentProcessor.class.getSimpleName();

    private static final String URI = "/v1/newsitems";

    private void broadcastSuccess(Context context, Content c, String url) {
        Intent i = new Intent("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_HOSTED_CONTENT_SUCCESS");
        i.putExtra("key_content_link", url == null ? "" : url);
        i.putExtra("key_content", c);
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(context);
        bm.sendBroadcast(i);
    }

    private void broadcastFailure(Context context, String url) {
        Intent i = new Intent("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_HOSTED_CONTENT_FAILURE");
        i.putExtra("key_content_link", url == null ? "" : url);
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(context);
        bm.sendBroadcast(i);
    }

    @NonNull
    private String formatUrl(String url) {
        TaggedLogger.logConcatenated("format input url: ", url, TAG);

        if (url == null) return "";

        // remove parameters
        String[] split = url.split("\\?");
        // split[0] is everything before the first '?'. A link starting with '?' leaves an empty
        // string, which then fails the pattern.
        if (split.length >= 1) {
            url = split[0];
        }

        // The match is case-insensitive and needs http or https. The greedy ".*" makes the host
        // group run to the last ".yahoo.com/" in the string. Links to any other host do not match
        // and yield "".
        String pattern = "^(https?://.*\\.yahoo\\.com/)(.*$)";
        Pattern r = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Matcher m = r.matcher(url);

        if (!m.find()) {
            TaggedLogger.logConcatenated("pattern not match, url: ", url, TAG);
            return "";
        }

        final String host = m.group(1);
        String path = m.group(2);
        // match host group and path group
        NewsLog.d(TAG, "host: " + host + ", path: " + path);

        if (host == null || path == null) return "";

        try {
            // The path is encoded only if decoding leaves it unchanged, which avoids encoding an
            // already encoded path a second time. A malformed percent sequence makes decode throw
            // IllegalArgumentException, which is caught below and yields "".
            String decodedPath = URLDecoder.decode(path, "UTF-8");
            if (path.equals(decodedPath)) {
                NewsLog.d(TAG, "encoding path: " + path);
                path = URLEncoder.encode(path, "UTF-8");
            }

        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            NewsLog.e(TAG, "url encoding error: ", e);
            return "";
        }


        // Only the host part is lowercased; the path keeps its case.
        return host.toLowerCase() + path;

    }


    @Override
    public int doProcess(Context context, Intent intent) throws IOException, JSONException {
        String url = intent.getStringExtra("key_content_link");
        String newUrl = formatUrl(url);

        NewsLog.d(TAG, "formatted url: " + newUrl);

        // An empty formatted URL skips the network call entirely and goes straight to the failure
        // broadcast.
        if (!newUrl.isEmpty()) {
            ArrayList<NameValuePair> params = new ArrayList<>();
            putBasicParams(params);
            params.add(new NameValuePair("url", newUrl));

            HostedContentRequest request = new HostedContentRequest(URI, params);
            try {
                JSONObject ret = request.responseData();
                Content c = new Content();
                c.fillFromJson(ret);

                // An invalid Content is not broadcast; control drops out of the try to the failure
                // path.
                if (c.isValid()) {
                    c.unescapeHtml4();
                    broadcastSuccess(context, c, url);
                    return CODE_SUCCESS;
                }

            } catch (Exception e) {
                // The exception is swallowed here, so doProcess does not throw from the request or
                // from parsing.
                NewsLog.e(TAG, "Request exception: ", e);
            }
        }
        // Reached for an unusable link, an invalid Content or a caught exception.
        broadcastFailure(context, url);
        return CODE_FAILURE;
    }
}
