/*
 * Turns the "polls" array of a JSON object into Poll objects and appends them in array order to a
 * list that getPolls returns.
 */
package com.yahoo.mobile.client.android.newsabu.model.content;

import com.yahoo.mobile.client.android.newsabu.model.BaseModel;
import com.yahoo.mobile.common.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PollList implements BaseModel {



    private static final String TAG = PollList.class.getSimpleName();
    private static final long serialVersionUID = -5281203318137367169L;
    /**
     * getPolls returns this list itself, so callers see later appends.
     */
    private volatile List<Poll> polls = new ArrayList<>();

    @Override
    public void fillFromJson(JSONObject pollJson) throws JSONException {
        // A null object or a missing "polls" key leaves the list unchanged, and repeated calls
        // append to it.
        if (pollJson != null) {
            JSONArray slideshowsArray = JsonUtils.getJSONArray(pollJson, "polls");
            if (slideshowsArray != null) {
                int nSize = slideshowsArray.length();
                for (int i = 0; i < nSize; ++i) {
                    JSONObject jsonPoll = slideshowsArray.getJSONObject(i);
                    if (jsonPoll != null) {
                        Poll poll = new Poll();
                        poll.fillFromJson(jsonPoll);
                        polls.add(poll);
                    }
                }
            }
        }
    }

    public List<Poll> getPolls() {
        return polls;
    }
}
