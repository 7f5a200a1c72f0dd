/*
 * Base for JSON-backed requests: subclasses implement responseData, and fillData feeds its result
 * into a model.
 */
package com.yahoo.mobile.client.android.newsabu.io.request;

import android.net.Uri;

import com.yahoo.mobile.client.android.newsabu.model.BaseModel;
import com.yahoo.mobile.common.http.NameValuePair;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All concrete subclass should use {@link #fillData(BaseModel)}
 */
@Deprecated
public abstract class Request {
    public abstract JSONObject responseData() throws IOException, JSONException;

    /**
     * Final, so every subclass fills models the same way. If the fetch throws, fillFromJson is
     * never called.
     */
    public final void fillData(BaseModel m) throws IOException, JSONException {
        m.fillFromJson(this.responseData());
    }

    /**
     * Shared by subclasses to turn a path and query pairs into a Uri through UriBuilderKt.
     */
    public Uri buildUri(String path, List<NameValuePair> params) {
        return UriBuilderKt.buildUri(path, params);
    }
}
