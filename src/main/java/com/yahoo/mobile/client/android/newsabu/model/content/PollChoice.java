/*
 * Holds one choice of a poll: its id, url, text, image and vote count. These are set either by the
 * five-argument constructor or by fillFromJson from one JSON object, and are read back through
 * getters. The fixed serialVersionUID keeps serialized forms readable while the fields stay the
 * same.
 */
package com.yahoo.mobile.client.android.newsabu.model.content;

import com.yahoo.mobile.client.android.newsabu.model.BaseModel;
import com.yahoo.mobile.common.util.JsonUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * one choice of a poll
 */
public class PollChoice implements Serializable, BaseModel {
    private static final long serialVersionUID = 4613079381728547131L;

    private int id;             //** id
    private String url;         // url
    private String text;        // text
    private String image;       // image
    private int votes;          //** numberOfVotes

    /**
     * Empty choice for fillFromJson to fill; until then id and votes are 0 and the strings are
     * null.
     */
    public PollChoice() {
    }

    public PollChoice(int id, String url, String text, String image, int votes) {
        this.id = id;
        this.url = url;
        this.text = text;
        this.image = image;
        this.votes = votes;
    }

    @Override
    public void fillFromJson(JSONObject jsonChoice) throws JSONException {
        // A null object is ignored, leaving the fields as they were.
        if (jsonChoice != null) {
            id = JsonUtils.getInt(jsonChoice, "id");
            url = JsonUtils.getString(jsonChoice, "url");
            text = JsonUtils.getString(jsonChoice, "text");
            image = JsonUtils.getString(jsonChoice, "image");
            votes = JsonUtils.getInt(jsonChoice, "numberOfVotes");
        }
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }

    public int getVotes() {
        return votes;
    }
}
