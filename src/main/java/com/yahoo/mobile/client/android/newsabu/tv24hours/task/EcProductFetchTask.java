/*
 * Fetches the featured and related product lists for a uuid on a background thread. doInBackground
 * requests the ec_product endpoint and reads the ec_featured_list and ec_related_list sections.
 * getList turns each element into a Product and tags it with the section name. The two lists in
 * the result are empty rather than null when a section is missing, and the whole Value is null
 * only if the request or response handling throws.
 */
package com.yahoo.mobile.client.android.newsabu.tv24hours.task;

import android.net.Uri;
import android.os.AsyncTask;

import androidx.annotation.Nullable;

import com.yahoo.mobile.client.android.livechat.core.model.ec.Product;
import com.yahoo.mobile.client.android.newsabu.io.request.JsonHttpClientFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Task to fetch the featured and related ec products for a uuid
 */
public class EcProductFetchTask extends AsyncTask<String, Void, EcProductFetchTask.Value> {

    private static final String TAG = "EcProductFetchTask";
    public static final String YQL_REGION = "AU";

    /**
     * The fields are assigned directly by doInBackground, which sets both to lists before
     * returning the Value.
     */
    public static class Value {

        @Nullable
        private List<Product> featuredList;

        @Nullable
        private List<Product> relatedList;
        @Nullable
        public List<Product> getFeaturedList() {
            return featuredList;
        }

        @Nullable
        public List<Product> getRelatedList() {
            return relatedList;
        }
    }

    /**
     * Parses each element with the section name as the category. An element that throws is printed
     * and skipped, so [good, bad, good] yields two products, and a null or empty array yields an
     * empty list.
     */
    private List<Product> getList(JSONArray jsonArray, String category) {
        List<Product> ret = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    ret.add(new Product(jsonArray.getJSONObject(i), category));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    @Override
    public Value doInBackground(String... param) {
        android.net.Uri.Builder builder = new Uri.Builder();

        builder.path("/v1/tv/ec_product");

        builder.appendQueryParameter("uuid", param[0]);
        builder.appendQueryParameter("region", YQL_REGION);

        Value ret = null;
        try {
            JsonHttpClientFactory.getHrClient().getRaw(builder.build().toString());

            JSONObject res = JsonHttpClientFactory.getHrClient().get(builder.build().toString());

            Value v = new Value();
            v.featuredList = new ArrayList<>();
            v.relatedList = new ArrayList<>();

            JSONObject jsonFeatured = res.optJSONObject("ec_featured_list");
            if (jsonFeatured != null) {
                JSONArray jsonFeaturedArray = jsonFeatured.optJSONArray("result");
                // The section key is passed as the category name for every product in that
                // section.
                v.featuredList.addAll(getList(jsonFeaturedArray, "ec_featured_list"));
            }

            JSONObject jsonRelated = res.optJSONObject("ec_related_list");
            if (jsonRelated != null) {
                JSONArray jsonRelatedArray = jsonRelated.optJSONArray("result");
                v.relatedList.addAll(getList(jsonRelatedArray, "ec_related_list"));
            }

            ret = v;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }
}
