package com.yahoo.uda.yi13n;

import org.json.JSONObject;

/**
 * What was clicked: the parameters of the link or control.
 */
public class ClickInfo {
    public final PageParams params;

    public ClickInfo(PageParams params) {
        this.params = params == null ? new PageParams() : params;
    }

    public JSONObject toJSONObject() {
        return params.toJSONObject();
    }
}
