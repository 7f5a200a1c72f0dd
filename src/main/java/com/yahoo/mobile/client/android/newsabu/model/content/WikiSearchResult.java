/*
 * Holds an article's wiki cards as a ResultWrapper of Items. parseItem is the hook this class
 * supplies to turn one JSON object into an Item. The Parcel constructor gives the wrapper
 * Item.CREATOR so the items can be read back. Each Item keeps four strings, written and read in
 * one fixed order.
 */
package com.yahoo.mobile.client.android.newsabu.model.content;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wiki cards of an article: each item is a search term with its description, a wiki link and a
 * search link.
 */
public class WikiSearchResult extends ResultWrapper<WikiSearchResult.Item> implements Parcelable {

    public WikiSearchResult(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }

    public WikiSearchResult(Parcel in) {
        super(in, Item.CREATOR);
    }

    @Override
    public Item parseItem(JSONObject jsonObject) throws JSONException {
        return new Item(jsonObject);
    }

    public static class Item implements Parcelable {
        private final String query;
        private final String description;
        private final String wikiUrl;
        private final String yahooUrl;

        /**
         * query is required and throws a JSONException when absent; the other three become "" when
         * absent.
         */
        public Item(JSONObject jsonObject) throws JSONException {
            query = jsonObject.getString("query");
            description = jsonObject.optString("description");
            wikiUrl = jsonObject.optString("wiki_url");
            yahooUrl = jsonObject.optString("yahoo_url");
        }

        /**
         * Reads in the order writeToParcel writes: query, description, wiki url, then search url.
         */
        public Item(Parcel in) {
            query = in.readString();
            description = in.readString();
            wikiUrl = in.readString();
            yahooUrl = in.readString();
        }

        public String getQuery() {
            return query;
        }

        public String getDescription() {
            return description;
        }

        public String getWikiUrl() {
            return wikiUrl;
        }

        public String getYahooUrl() {
            return yahooUrl;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(query);
            out.writeString(description);
            out.writeString(wikiUrl);
            out.writeString(yahooUrl);
        }

        public static final Creator<Item> CREATOR = new Creator<Item>() {
            @Override
            public Item createFromParcel(Parcel parcel) {
                return new Item(parcel);
            }

            @Override
            public Item[] newArray(int size) {
                return new Item[size];
            }
        };
    }

    /**
     * Rebuilds the whole result through the Parcel constructor, which reads the items with
     * Item.CREATOR.
     */
    public static final Creator<WikiSearchResult> CREATOR = new Creator<WikiSearchResult>() {
        @Override
        public WikiSearchResult createFromParcel(Parcel parcel) {
            return new WikiSearchResult(parcel);
        }

        @Override
        public WikiSearchResult[] newArray(int size) {
            return new WikiSearchResult[size];
        }
    };
}
