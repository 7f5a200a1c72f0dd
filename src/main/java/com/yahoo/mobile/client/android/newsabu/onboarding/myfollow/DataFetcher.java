/*
 * Fetches editorial tag recommendations with one blocking GET to a fixed endpoint, adding the
 * common request parameters, and wraps the recommended_tags object as CapTerms.
 */
package com.yahoo.mobile.client.android.newsabu.onboarding.myfollow;

import com.yahoo.mobile.client.android.newsabu.io.processor.Processor;
import com.yahoo.mobile.client.android.newsabu.io.request.HrGetRequest;
import com.yahoo.mobile.client.android.newsabu.model.content.CapTerms;
import com.yahoo.mobile.common.http.NameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

class DataFetcher {
    private static final String ENDPOINT = "/v1/follows/editorial_recommendation";

    public DataFetcher() {
    }

    public CapTerms fetch() {
        try {
            ArrayList<NameValuePair> pairs = new ArrayList<>();
            Processor.putBasicParams(pairs);
            HrGetRequest request = new HrGetRequest(ENDPOINT, pairs, false);
            JSONObject responseData = request.responseData();
            return new CapTerms(responseData.getJSONObject("recommended_tags"));

        } catch (Throwable th) {
            th.printStackTrace();
        }

        return null;
    }
}
