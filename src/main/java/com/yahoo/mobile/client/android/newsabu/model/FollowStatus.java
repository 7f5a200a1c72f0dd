/*
 * Parses a follow-confirmation response into two lists of ids: those reported as followed and
 * those that are not. Repeated fillFromJson calls append to the same lists, and the getters return
 * those live lists.
 */
package com.yahoo.mobile.client.android.newsabu.model;

import com.yahoo.mobile.common.util.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowStatus implements BaseModel {

    private ArrayList<String> followList = new ArrayList<>();
    private ArrayList<String> unFollowList = new ArrayList<>();

    @Override
    public void fillFromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return;
        }
        JSONObject info = JsonUtils.getJSONObject(jsonObject, "following_confirmation");

        // When the input is null or has no following_confirmation object, both lists are left as
        // they were.
        if (info != null) {
            JSONArray result = JsonUtils.getJSONArray(info, "result");
            for (int i = 0; i < result.length(); i++) {
                JSONObject status = result.getJSONObject(i);

                boolean isFollowed = JsonUtils.getBoolean(status, "is_followed");
                String mediaUuid = JsonUtils.getString(status, "id");

                if (isFollowed) {
                    followList.add(mediaUuid);
                } else {
                    unFollowList.add(mediaUuid);
                }
            }
        }
    }

    public ArrayList<String> getFollowList() {
        return followList;
    }

    public ArrayList<String> getUnFollowList() {
        return unFollowList;
    }
}
