package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quatador.mobile.privacy.IPrivacyAccount;

import java.net.HttpCookie;
import java.util.List;

/**
 * A signed-in account as the app sees it: a device account ({@link PhoenixAccount}) or the app
 * instance account ({@link AppInstanceAccount}).
 */
public interface IAccount extends IPrivacyAccount {

    /** Reason given to an avatar upload callback when the session is no longer authorized. */
    String NOT_AUTHORIZED = "NOT_AUTHORIZED";

    String getUserName();

    String getGUID();

    String getYid();

    String getEmail();

    String getImageUri();

    String getNickname();

    String getFirstName();

    String getLastName();

    String getBrand();

    String getDisplayName();

    String getEsid();

    String getElsid();

    String getIssuer();

    Long getRegistrationTimeInSeconds();

    long getCredentialsExpiryTimeInSeconds();

    boolean isActive();

    String getToken();

    String getRefreshToken();

    String getIdToken();

    List<HttpCookie> getCookies();

    List<String> getVerifiedEmails();

    List<String> getVerifiedPhoneNumbers();

    void getToken(@NonNull Context context, @NonNull OnGetTokenResponse onGetTokenResponse);

    void refreshToken(@NonNull Context context, @Nullable OnRefreshTokenResponse onRefreshTokenResponse);

    void refreshCookies(@NonNull Context context, @Nullable OnRefreshCookiesResponse onRefreshCookiesResponse);

    void fetchTpaCrumb(@NonNull Context context, @NonNull OnFetchTpaCrumbResponse onFetchTpaCrumbResponse);

    void fetchIdTokenHintForClientId(@NonNull Context context, @NonNull String clientId,
                                     @NonNull OnFetchIdTokenHintResponse onFetchIdTokenHintResponse);

    void addRecoveryChannel(@NonNull Context context, @NonNull String metadata, @Nullable String friendlyName,
                            @NonNull OnAddRecoveryChannel addRecoveryChannelResponse);
}
