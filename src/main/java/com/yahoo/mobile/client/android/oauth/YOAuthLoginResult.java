/*
 * Holds the outcome of a completed login: the consumer key and secret, the access token and its
 * secret, and the access-token response's parameter list. YOAuthActivity builds it from the
 * access-token response and returns it under the oauth_login_result extra. The Parcel methods
 * write and read four strings, a count and key and value pairs in one fixed order.
 */
package com.yahoo.mobile.client.android.oauth;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.oauth.OAuth;

public class YOAuthLoginResult implements Parcelable {

    public String consumer_key;
    public String consumer_secret;
    public String oauth_token;
    public String oauth_secret;
    /**
     * The full parameter list of the access-token response, as YOAuthActivity passes it.
     */
    public List<Map.Entry<String, String>> extra_result;

    /**
     * Returns the value of the extra result parameter whose key matches, ignoring case.
     */
    public String getExtraOauthResultParameter(String key) {

        // For example, with extra_result holding (User_Id, 42), a key of user_id returns 42. The
        // first case-insensitive match wins, entries with a null key are skipped, and no match or
        // a null key gives null. extra_result must be non-null, as the Parcel constructor
        // guarantees.
        if (key == null) {
            return null;
        }

        for (Map.Entry<String, String> entry : extra_result) {
            if ((entry.getKey() != null)
                    && (entry.getKey().equalsIgnoreCase(key) == true)) {
                return entry.getValue();
            }
        }

        return null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(new StringBuilder().append("YOAuthLoginResult{")
                .append("consumer_key:").append(this.consumer_key)
                .append(" consumer_secret:").append(this.consumer_secret)
                .append(" oauth_token:").append(this.oauth_token)
                .append(" oauth_secret:").append(this.oauth_secret)
                .toString());

        // Iterating needs extra_result to be non-null; each pair is appended as " key:value".
        for (Map.Entry<String, String> entry : extra_result) {
            sb.append(new StringBuilder().append(" ")
                    .append(entry.getKey())
                    .append(":")
                    .append(entry.getValue())
                    .toString());
        }

        sb.append("}");

        return sb.toString();
    }
    
    /** PARCEL IMP BEGINS HERE **/

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(consumer_key);
        dest.writeString(consumer_secret);
        dest.writeString(oauth_token);
        dest.writeString(oauth_secret);

        // A null list is written as count 0 and reads back as an empty list.
        if (extra_result != null) {

            int size = extra_result.size();
            dest.writeInt(size);

            for (int i = 0; i < size; i++) {
                Map.Entry<String, String> entry = extra_result.get(i);

                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        } else
            dest.writeInt(0);
    }

    public YOAuthLoginResult(String consumer_key, String consumer_secret, String oauth_token,
            String oauth_secret, List<Map.Entry<String, String>> extra_result) {

        this.consumer_key = consumer_key;
        this.consumer_secret = consumer_secret;
        this.oauth_token = oauth_token;
        this.oauth_secret = oauth_secret;
        this.extra_result = extra_result;
    }

    public static final Parcelable.Creator<YOAuthLoginResult> CREATOR
        = new Parcelable.Creator<YOAuthLoginResult>() {

        public YOAuthLoginResult createFromParcel(Parcel in) {
            return new YOAuthLoginResult(in);
        }

        public YOAuthLoginResult[] newArray(int size) {
            return new YOAuthLoginResult[size];
        }
    };

    /**
     * Reads exactly in writeToParcel's order; extra pairs are rebuilt as OAuth.Parameter entries
     * in a new list.
     */
    private YOAuthLoginResult(Parcel in) {

        this.consumer_key = in.readString();
        this.consumer_secret = in.readString();
        this.oauth_token = in.readString();
        this.oauth_secret = in.readString();

        this.extra_result = new ArrayList<Map.Entry<String, String>>();

        int extra_result_size = in.readInt();

        for (int i = 0; i < extra_result_size; i++) {
            String key = in.readString();
            String value = in.readString();
            extra_result.add(new OAuth.Parameter(key, value));
        }
    }
}
