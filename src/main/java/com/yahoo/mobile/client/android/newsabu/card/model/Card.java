/*
 * Base for parsed card models: each subclass reports its type name and fills itself from a JSON
 * response in parse, and the shared update timestamp is kept here via setTsUpdate.
 */
package com.yahoo.mobile.client.android.newsabu.card.model;

import android.content.Context;

import org.json.JSONObject;

public abstract class Card {
    /**
     * JSON keys shared by the subclasses' parsers.
     */
    public static final String URL = "url";
    public static final String TS_UPDATE = "ts_update";
    public static final String UPDATE_TIME = "update_time";
    public static final String ERROR = "error";
    public static final String RESULT = "result";

    private String tsUpdate;

    public abstract String getCardType();
    public abstract void parse(Context context, JSONObject object) throws Exception;

    public String getTsUpdate(String key) {
        return tsUpdate;
    }

    public void setTsUpdate(String tsUpdate) {
        this.tsUpdate = tsUpdate;
    }
}
