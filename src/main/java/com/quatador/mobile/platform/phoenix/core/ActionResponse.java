/*
 * Parses a JSON reply into an action and an optional path, both read from its response object.
 */
package com.quatador.mobile.platform.phoenix.core;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionResponse {
    public String action;
    public String path;

    public static ActionResponse parse(String input) throws JSONException {
        // Null input yields null rather than throwing; malformed JSON or a missing response or
        // action throws JSONException.
        if (input == null) {
            return null;
        }
        JSONObject actionObject = new JSONObject(input).getJSONObject("response");
        ActionResponse actionResponse = new ActionResponse();
        actionResponse.action = actionObject.getString("action");
        if (actionObject.has("responseData")) {
            actionResponse.path = actionObject.getJSONObject("responseData").getString("path");
        }
        return actionResponse;
    }
}
