/*
 * Gathers the OAuth endpoint settings: identity host, authorization and token paths, client id,
 * redirect URI and scopes. They come from string resources, and manifest metadata can override the
 * client id and redirect URI. The host is built from a server prefix in default shared preferences
 * plus a configured top level domain. Instances are Parcelable, so writeToParcel and the Parcel
 * constructor must keep one field order.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yahoo.mobile.client.share.util.Util;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * A configuration that authorization url, token url, redirect, client id etc
 */
public class AuthConfig implements Parcelable {
    /**
     * Lets an AuthConfig travel in intents or bundles, rebuilt through the Parcel constructor.
     */
    public static final Parcelable.Creator<AuthConfig> CREATOR =
            new Parcelable.Creator<AuthConfig>() {
                @Override
                public AuthConfig createFromParcel(Parcel source) {
                    return new AuthConfig(source);
                }

                @Override
                public AuthConfig[] newArray(int size) {
                    return new AuthConfig[size];
                }
            };
    public String host;
    public String authPath;
    public String tokenPath;
    public String clientId;
    public String redirectUri;
    public List<String> scopes;

    static {
        TimeUnit.DAYS.toMillis(7L);
    }

    public AuthConfig(Context context) {
        // host is an empty string when no top level domain is configured; AuthBuilder.buildIntent
        // rejects an empty host.
        host = AuthConfig.buildIdpHost(context);
        authPath = "/oauth2/request_auth";
        tokenPath = "/oauth2/get_token";
        clientId = context.getString(R.string.client_id);
        redirectUri = context.getString(R.string.redirect_uri);
        scopes = Arrays.asList(context.getResources().getStringArray(R.array.scopes));

        // Client Id and Redirect Uri can be overridden by Manifest Meta Data
        Bundle metaData = PhoenixUtils.AppConfig.getAppMetaData(context);
        final String phxClientIdManifestKey = "phoenix_client_id";
        final String idpTopLevelDomain = "phoenix_oath_idp_top_level_domain";
        // Metadata values replace the resource values only when non-empty.
        if (metaData != null) {
            String clientId = metaData.getString(phxClientIdManifestKey);
            if (!TextUtils.isEmpty(clientId)) {
                this.clientId = clientId;
            }

            String topLevelDomain = metaData.getString(idpTopLevelDomain);
            if (!TextUtils.isEmpty(topLevelDomain)) {
                redirectUri = new Uri.Builder()
                        .scheme("https")
                        .authority(host)
                        .appendEncodedPath(this.clientId)
                        .appendEncodedPath("callback/auth")
                        .toString();
            }
        }
    }

    /**
     * Builds the identity provider host from the server prefix saved under the configured prefix key
     * and the top level domain; returns an empty string when no top level domain is set.
     **/
    public static String buildIdpHost(Context context) {
        String idpServerPrefixKey;
        // A missing prefix key resource is logged and replaced by a fixed key string, so the
        // lookup below falls back to "api" unless something was stored under that string.
        try {
            idpServerPrefixKey = context.getString(R.string.phx_oath_idp_server_prefix_key);
        } catch (IndexOutOfBoundsException | Resources.NotFoundException e) {
            AnalyticsTracker.getInstance()
                    .logErrorEvent("phnx_resource_not_found", "phx_oath_idp_server_prefix_key not found with id: " + R.string.phx_oath_idp_server_prefix_key);
            idpServerPrefixKey = "Prefix key not exists";
        }
        String idpHost = PhoenixUtils.AppConfig.getStringFromMetadataOrResource(context, "phoenix_oath_idp_top_level_domain", PhoenixUtils.AppConfig.topLevelDomainResId);
        SharedPreferences sh = PreferenceManager
                .getDefaultSharedPreferences(context);
        // Uses prefix "api" when nothing is stored under the key.
        String idpServerPrefix = sh.getString(idpServerPrefixKey, "api");
        if (!Util.isEmpty(idpHost)) {
            // There are two formatting passes. The first gives "api.login.%s" and the second fills
            // in the domain, so prefix "api" and domain "example.com" give
            // "api.login.example.com".
            String idpHostTemplate = String.format("%s.%s", idpServerPrefix, "login.%s");
            return String.format(Locale.US, idpHostTemplate, idpHost);
        }
        return "";
    }

    /**
     * Uses the same domain lookup as buildIdpHost but without the server prefix, so "example.com"
     * gives "login.example.com"; returns an empty string when no domain is configured.
     */
    public static String buildLoginHost(Context context) {
        String idpHost = PhoenixUtils.AppConfig.getStringFromMetadataOrResource(context, "phoenix_oath_idp_top_level_domain", PhoenixUtils.AppConfig.topLevelDomainResId);
        if (!Util.isEmpty(idpHost)) {
            return String.format("login.%s", idpHost);
        }
        return "";
    }

    /**
     * Always https on the configured host with the token path.
     */
    public Uri getTokenUri() {
        return new Uri.Builder()
                .scheme("https")
                .authority(host)
                .path(tokenPath)
                .build();
    }

    /**
     * Path is "/api/v3/appInstances/" followed by the id as given.
     */
    public Uri buildAppInstanceUri(String appInstanceId) {
        return new Uri.Builder()
                .scheme("https")
                .authority(host)
                .path("/api/v3/appInstances"
                        + "/" + appInstanceId)
                .build();
    }

    /**
     * Parses the stored string on each call; AuthBuilder.buildIntent checks the result for
     * emptiness.
     */
    public Uri getRedirectUri() {
        return Uri.parse(redirectUri);
    }

    /**
     * Interface definition for a callback to be invoked when configuration is retrieved
     *
     */
    public interface RetrieveConfigurationListener {
        /**
         * Called when configuration retrieval completes.
         *
         * @param host          The identity host url
         * @param authPath      The path of auth, such as "/oauth2/request_auth"
         * @param tokenPath     The path of token, such as "/oauth2/get_token"
         * @param e             If the operation was not successful an exception with more information
         *                      about the error is provided here
         */
        void onFetchConfigurationCompleted(@NonNull String host,
                                           @Nullable String authPath,
                                           @Nullable String tokenPath,
                                           @Nullable Exception e);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcels are read by position, so this order must match the Parcel constructor exactly.
        dest.writeString(host);
        dest.writeString(authPath);
        dest.writeString(tokenPath);
        dest.writeString(clientId);
        dest.writeString(redirectUri);
        dest.writeStringList(scopes);
    }

    /**
     * Reads the fields in the order writeToParcel writes them; scopes comes back as a new
     * ArrayList.
     */
    public AuthConfig(Parcel in) {
        this.host = in.readString();
        this.authPath = in.readString();
        this.tokenPath = in.readString();
        this.clientId = in.readString();
        this.redirectUri = in.readString();
        this.scopes = in.createStringArrayList();
    }
}
