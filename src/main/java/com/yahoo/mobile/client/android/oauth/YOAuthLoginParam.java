/*
 * Carries the OAuth endpoints, consumer credentials, callback URL and extra authorization
 * parameters that YOAuthActivity reads from its oauth_login_param extra. writeToParcel writes the
 * fields to a Parcel, and the Parcel constructor reads them back in the same order: six strings, a
 * count, then that many key and value string pairs. YOAuthActivity appends the extra parameters to
 * the authorization URL.
 */
package com.yahoo.mobile.client.android.oauth;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.oauth.OAuth;

/**
 * Parameters of the OAuth login flow, passed to YOAuthActivity as a Parcelable extra.
 */
public class YOAuthLoginParam implements Parcelable {
    public String request_token_url;
    public String access_token_url;
    public String authorize_url;
    public String consumer_key;
    public String consumer_secret;
    public String callback_url;

    /**
     * Each entry becomes &key=value on the authorization URL. It may be null when the field
     * constructor builds the object, but the Parcel constructor always makes a list.
     */
    public List<Map.Entry<String, String>> extra_authParams;

    public YOAuthLoginParam(String request_token_url,
                            String access_token_url,
                            String authorize_url,
                            String consumer_key,
                            String consumer_secret,
                            String callback_url,
                            List<Map.Entry<String, String>> extra_authParams) {

        this.request_token_url = request_token_url;
        this.access_token_url = access_token_url;
        this.authorize_url = authorize_url;
        this.consumer_key = consumer_key;
        this.consumer_secret = consumer_secret;
        this.callback_url = callback_url;
        this.extra_authParams = extra_authParams;
    }

    /**
     * Appends each entry of paramList in order, keeping duplicates; a null or empty list is
     * ignored, and a null extra_authParams is created on first use. The entries themselves are
     * added, not copies.
     */
    public void addExtraAuthParam(List<Map.Entry<String, String>> paramList) {

        if (paramList == null || paramList.size() < 1)
            return;

        if (extra_authParams == null) {
            extra_authParams = new ArrayList<Map.Entry<String, String>>();
        }

        for (Map.Entry<String, String> entry : paramList) {
            extra_authParams.add(entry);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(new StringBuilder().append("YOAuthLoginParam{")
                .append("request_token_url:").append(this.request_token_url)
                .append(" access_token_url:").append(this.access_token_url)
                .append(" authorize_url:").append(this.authorize_url)
                .append(" Consumer_key:").append(this.consumer_key)
                .append(" Consumer_kecret:").append(this.consumer_secret)
                .append(" Callback_url:").append(this.callback_url)
                .toString());

        // Each extra pair is appended as " key:value" before the closing brace.
        if (extra_authParams != null) {
            for (Map.Entry<String, String> entry : extra_authParams) {
                sb.append(new StringBuilder().append(" ")
                        .append(entry.getKey())
                        .append(":")
                        .append(entry.getValue())
                        .toString());
            }
        }

        sb.append("}");

        return sb.toString();
    }

    /** PARCEL IMP BEGINS HERE **/

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(request_token_url);
        dest.writeString(access_token_url);
        dest.writeString(authorize_url);
        dest.writeString(consumer_key);
        dest.writeString(consumer_secret);
        dest.writeString(callback_url);

        // A null list is written as count 0, so it reads back as an empty list rather than null.
        if (extra_authParams != null) {

            int size = extra_authParams.size();
            dest.writeInt(size);

            for (int i = 0; i < size; i++) {
                Map.Entry<String, String> entry = extra_authParams.get(i);
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }

        } else {
            dest.writeInt(0);
        }
    }

    public static final Parcelable.Creator<YOAuthLoginParam> CREATOR
            = new Parcelable.Creator<YOAuthLoginParam>() {

        public YOAuthLoginParam createFromParcel(Parcel in) {
            return new YOAuthLoginParam(in);
        }

        public YOAuthLoginParam[] newArray(int size) {
            return new YOAuthLoginParam[size];
        }
    };

    /**
     * Reads in writeToParcel's exact order, so changing either side alone misaligns every later
     * value; extra pairs come back as OAuth.Parameter entries.
     */
    public YOAuthLoginParam(Parcel in) {

        this.request_token_url = in.readString();
        this.access_token_url = in.readString();
        this.authorize_url = in.readString();
        this.consumer_key = in.readString();
        this.consumer_secret = in.readString();
        this.callback_url = in.readString();
        this.extra_authParams = new ArrayList<Map.Entry<String, String>>();

        int extra_param_size = in.readInt();

        for (int i = 0; i < extra_param_size; i++) {
            String key = in.readString();
            String value = in.readString();
            extra_authParams.add(new OAuth.Parameter(key, value));
        }
    }
}
