/*
 * Reads or writes a user's privacy flags on the user profile endpoint and reports the result
 * through local broadcasts. The intent's action chooses the branch. Both branches share the
 * instance fields: a fetch fills them from the JSON reply, an update overwrites only the flags the
 * intent supplies, and broadcastSuccess copies the GUID and four flags from those fields into the
 * reply. As a result, a success after an update carries flags the intent did not set at the values
 * an earlier call on the same instance left, or false.
 */
package com.yahoo.mobile.client.android.newsabu.io.processor;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.yahoo.mobile.client.android.newsabu.io.request.PrivacySettingsRequest;
import com.yahoo.mobile.common.http.NameValuePair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacySettingsProcessor extends Processor {
    private static final String TAG = "PrivacySettingsProcessor";
    private static final String URI = "/v1/user_profile";

    /*
     * JSON Keys
     */
    private static final String JSON_KEY_GUID = "guid";
    /**
     * Keys of the profile JSON; the following-channels and checkin-badges keys also name the
     * fields of the update body.
     */
    private static final String JSON_KEY_FOLLOWING_CHANNELS = "ispub_following_channels";
    private static final String JSON_KEY_CHECKIN_BADGES = "ispub_checkin_badges";
    private static final String JSON_KEY_YOUCARD_FOLLOWERS = "ispub_youcard_followers";
    private static final String JSON_KEY_FOLLOWING_YOUCARDRS = "ispub_following_youcardrs";
    private static final String JSON_KEY_TS_UPDATE = "ts_update";

    /*
     * Member variables
     */
    private String userGuid = "";
    /**
     * The flags start false and hold the last fetched or updated values until parseFetchAction or
     * the update branch writes them again.
     */
    private boolean followingChannels = false;
    private boolean checkinBadges = false;
    private boolean youcardFollowers = false;
    private boolean followingYoucardRs = false;
    private int updateTime = 0;

    /**
     * Failure intents carry only the GUID.
     */
    private void broadcastFailure(Context context, String failureAction) {
        Intent intent = new Intent(failureAction);
        intent.putExtra("key_privacy_user_guid", userGuid);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void broadcastSuccess(Context context, String succeessAction) throws JSONException {
        Intent intent = new Intent(succeessAction);
        intent.putExtra("key_privacy_user_guid", userGuid);
        intent.putExtra("key_privacy_following_channels", followingChannels);
        intent.putExtra("key_privacy_checkin_badges", checkinBadges);
        intent.putExtra("key_privacy_youcard_followers", youcardFollowers);
        intent.putExtra("key_privacy_following_youcardrs", followingYoucardRs);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * A null reply leaves every field unchanged. The getters throw on a missing or mistyped key,
     * and the catch stops at the first such key, so fields read before it are updated while later
     * ones keep their earlier values. The exception is printed rather than rethrown, so the caller
     * still broadcasts success. The GUID field is replaced by the one in the reply.
     */
    private void parseFetchAction(JSONObject data) {
        if(null != data) {
            try {
                userGuid = data.getString(JSON_KEY_GUID);
                followingChannels = data.getBoolean(JSON_KEY_FOLLOWING_CHANNELS);
                checkinBadges = data.getBoolean(JSON_KEY_CHECKIN_BADGES);
                youcardFollowers = data.getBoolean(JSON_KEY_YOUCARD_FOLLOWERS);
                followingYoucardRs = data.getBoolean(JSON_KEY_FOLLOWING_YOUCARDRS);
                updateTime = data.getInt(JSON_KEY_TS_UPDATE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the reply's "updated" flag. A null reply, a missing key or a non-boolean value
     * yields false, which the caller treats as failure.
     */
    private boolean parseUpdateResult(JSONObject data) {
        if (null != data) {
            try {
                return data.getBoolean("updated");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public int doProcess(Context context, Intent intent) throws IOException, JSONException {
        String action = intent.getAction();
        // A missing GUID extra becomes the empty string, so neither the query parameter nor the
        // broadcasts carry null.
        userGuid = intent.getStringExtra("key_privacy_user_guid");
        if(null == userGuid) {
            userGuid = "";
        }

        List<NameValuePair> urlParams = new ArrayList<>();
        putBasicParams(urlParams);
        urlParams.add(new NameValuePair(JSON_KEY_GUID, userGuid));

        // Fetch
        if("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_PRIVACY_SETTINGS".equals(action)) {
            // A fetch sends only the query parameters and no body.
            PrivacySettingsRequest request = new PrivacySettingsRequest(URI, urlParams);
            try {
                JSONObject responseData = request.responseData();
                parseFetchAction(responseData);
                broadcastSuccess(context, "com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_PRIVACY_SETTINGS_SUCCESS");
                return 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            broadcastFailure(context, "com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_PRIVACY_SETTINGS_FAILURE");
            return -1;

        // Update
        } else if("com.yahoo.mobile.client.android.newstw.action.ACTION_UPDATE_PRIVACY_SETTINGS".equals(action)) {
            // Set crumb
            String crumb = PrivacySettingsRequest.getCrumb();
            urlParams.add(new NameValuePair("crumb", crumb));

            JSONObject requestBody = new JSONObject();
            try {
                // Only flags present as extras are written into the body and the fields, and
                // absent ones keep their current field values. For example, an intent with only
                // the channels extra set to true sends a body with just ispub_following_channels
                // true.
                if (intent.hasExtra("key_privacy_following_channels")) {
                    followingChannels = intent.getBooleanExtra(
                            "key_privacy_following_channels", false);
                    requestBody.put(JSON_KEY_FOLLOWING_CHANNELS, followingChannels);
                }
                if (intent.hasExtra("key_privacy_checkin_badges")) {
                    checkinBadges = intent.getBooleanExtra(
                            "key_privacy_checkin_badges", false);
                    requestBody.put(JSON_KEY_CHECKIN_BADGES, checkinBadges);
                }

                // Check if updated successfully
                if (requestBody.length() > 0) {
                    // An intent with neither extra sends no request and ends in the failure
                    // broadcast.
                    PrivacySettingsRequest request = new PrivacySettingsRequest(URI, urlParams,
                            requestBody);
                    // Success requires the reply's updated flag to be true; otherwise control
                    // falls through to the failure broadcast.
                    if (parseUpdateResult(request.responseData())) {
                        broadcastSuccess(context, "com.yahoo.mobile.client.android.newstw.action.ACTION_UPDATE_PRIVACY_SETTINGS_SUCCESS");
                        return 0;
                    }
                }
            } catch (JSONException | IOException e) {
                // Only JSON and IO errors are caught here, so other exceptions propagate to the
                // caller.
                e.printStackTrace();
            }
            broadcastFailure(context, "com.yahoo.mobile.client.android.newstw.action.ACTION_UPDATE_PRIVACY_SETTINGS_FAILURE");
        }
        // Any other action sends no request and no broadcast; a failed update also ends here with
        // -1.
        return -1;
    }
}
