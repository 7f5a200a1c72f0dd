package com.yahoo.uda.yi13n;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The links shown on a screen, each with its own parameters, logged with a screen view or event.
 */
public class LinkViews {
    public final List<PageParams> links = new ArrayList<>();

    public LinkViews addLink(PageParams link) {
        if (link != null) {
            links.add(link);
        }
        return this;
    }

    public JSONArray toJSONArray() {
        JSONArray array = new JSONArray();
        for (PageParams link : links) {
            JSONObject json = link.toJSONObject();
            array.put(json);
        }
        return array;
    }
}
