package com.quatador.mobile.privacy;

import android.content.Context;
import android.net.Uri;
import android.os.ConditionVariable;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import app.strings.UriBuilders;

import com.quatador.mobile.platform.phoenix.core.GuidOnlyAccount;
import com.evnolin.mobile.acookieprovider.ACookieData;
import com.evnolin.mobile.acookieprovider.ACookieProvider;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpCookie;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  The main interface of the Privacy Traps Library.
 */
@SuppressWarnings("WeakerAccess")
public class PrivacyTrapsManager implements IPrivacyTrapsManager {
    public final Context context;
    public Map<IConsentListener, WeakReference<Handler>> consentListeners;
    public List<AccountConsentListener> accountConsentListeners;

    /**
     * There is one thread, so requestSynchronously runs its tasks one at a time, in the order they
     * were submitted.
     */
    @VisibleForTesting
    public ExecutorService executor = Executors.newSingleThreadExecutor();

    public static PrivacyTrapsManager instance;

    public boolean useStagingServer = false;

    public PrivacyTrapsManager(Context c) {
        // Keeps the application context, so the long-lived instance holds no Activity.
        context = c.getApplicationContext();
        consentListeners = Collections.synchronizedMap(new HashMap<>());
        accountConsentListeners = new CopyOnWriteArrayList<>();
    }

    @NonNull
    public static PrivacyTrapsManager getInstance(@NonNull Context c) {
        // Only the first call creates the instance. The context and the SSL pinning flag read at
        // that point hold for the app's lifetime, and contexts passed in later are ignored.
        if (instance == null) {
            synchronized (PrivacyTrapsManager.class) {
                if (instance == null) {
                    PrivacyLogger.initDebugFlag(c);
                    instance = new PrivacyTrapsManager(c);
                    NetworkManager.sslPinningEnabled = c.getResources().getBoolean(R.bool.enable_ssl_pinning_privacy);
                }
            }
        }

        return instance;
    }

    /**
     * An entry-point to the Privacy Traps Library.
     * @param c A context to reference system resources.
     * @return An instance to be used for communicating with the Privacy Traps Library.
     */
    @NonNull
    public static PrivacyTrapsManager with (@NonNull Context c) {
        return getInstance(c);
    }

    /**
     * Clears any Privacy data for the user with the given guid.
     * @param guid The guid of the user whose data is cleared.
     */
    @Override public void clearPrivacyDataForGuid(@NonNull String guid) {
        PrivacyPreferences.removePreference(context, PrivacyPreferences.buildPreferenceKey(guid, "guc_cookie"));
        PrivacyPreferences.removePreference(context, PrivacyPreferences.buildPreferenceKey(guid, "guccookie_recheck_timestamp"));
        PrivacyPreferences.removePreference(context, PrivacyPreferences.buildPreferenceKey(guid, "trap_uri"));
        PrivacyPreferences.removePreference(context, PrivacyPreferences.buildPreferenceKey(guid, "trap_uri_recheck_timestamp"));
        PrivacyPreferences.removePreference(context, PrivacyPreferences.buildPreferenceKey(guid, "consent_record"));
        PrivacyPreferences.removePreference(context, PrivacyPreferences.buildPreferenceKey(guid, "consentRecordRecheckTimestamp"));
        PrivacyPreferences.removePreference(context, PrivacyPreferences.buildPreferenceKey(guid, "consentRecordExpiryTimestamp"));
        PrivacyLogger.d("Privacy-ACookie", "Clear ACookie for account: " + guid + " in ACookieProvider");
        ACookieProvider.getInstance(context).clearACookieDataForAccount(guid);
    }

    /**
     * Clears trap from cache.
     * @param uri Trap to be cleared.
     */
    @Override public void clearTrap(@NonNull Uri uri) throws IllegalArgumentException {
        PrivacyPreferences.clearTrapUri(context, uri);
    }

    /** Records when the account's consent was last checked with the server. */
    public void markConsentChecked(@Nullable IPrivacyAccount account) {
        PrivacyPreferences.putLongPreference(context, PrivacyPreferences.buildPreferenceKey(
                PrivacyPreferences.getAccountKey(account), "consent_check_timestamp"), System.currentTimeMillis());
    }

    public boolean isGucRecheckPending(@Nullable final IPrivacyAccount account) {
        // Without a stored guc cookie a request is always needed.
        if(TextUtils.isEmpty(PrivacyPreferences.getGucCookie(context, account))) {
            return false;
        }

        // A missing timestamp reads as 0, so a cookie without one is never pending.
        long trapRecheckTimestamp = context.getSharedPreferences("com_quatador_mobile_privacy_shared_prefs", 0)
                .getLong(PrivacyPreferences.buildPreferenceKey(PrivacyPreferences.getAccountKey(account), "guccookie_recheck_timestamp"), 0L);

        return trapRecheckTimestamp > System.currentTimeMillis();
    }

    @VisibleForTesting
    @WorkerThread
    public void fetchWithCallback(@Nullable final IPrivacyAccount account,
                           @Nullable final Map<String, String> parameters,
                           @NonNull final ResponseCallback callback) {
        // Runs on the pool so the caller is not blocked. The pool thread itself then waits on the
        // executor.
        PrivacyThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                requestSynchronously(account, parameters, callback);
            }
        });
    }

    /**
     *  Retrieves a privacy trap for the provided [account][com.quatador.mobile.privacy.PrivacyTrapsManager.IPrivacyAccount].
     *  If account is null, applies the operation to any currently logged-out user.
     *  New trap would be delivered to caller via [callback][com.quatador.mobile.privacy.PrivacyTrapsManager.TrapsCallback] methods.
     *  If trap is not needed, {@link com.quatador.mobile.privacy.PrivacyTrapsManager.TrapsCallback#success(Uri)} is called with {@code null}.
     * @param account A privacy account.
     * @param params Optional additional parameters. See example below.
     *               <pre>{@code
     *                Map<String, String> parameters = new HashMap<>();
     *                parameters.put("p1", "somevalue");
     *                parameters.put("p2", "anothervalue");
     *               }</pre>
     * @param callback An interface to deliver the fetched trap to caller.
     */
    @Override public void fetchTrap(@Nullable final IPrivacyAccount account,
                                    @Nullable Map<String, String> params,
                                    @NonNull TrapsCallback callback) throws IllegalArgumentException {
        // While a stored guc cookie is inside its recheck window, no request is made and the
        // caller gets null.
        if(isGucRecheckPending(account)) {
            callback.success(null);
            return;
        }

        fetchWithCallback(account, params, new ResponseCallback.TrapFetchCallback(this, account, callback));
    }

    /**
     * Issues a device cookie through agent authentication and stores the returned cookies and DPoP access token.
     * @param account A privacy account.
     */
    @RequiresApi(api = 23)
    public void issueDeviceCookie(IPrivacyAccount account) {
        if (Boolean.valueOf(AgentAuthHelper.generateKey())) {
            String dpopJwt = AgentAuthHelper.createJwtDPoP(context);
            // An empty DPoP token ends the attempt without logging anything.
            if (!TextUtils.isEmpty(dpopJwt)) {
                try {
                    JSONObject issuanceResponse = AgentAuthHelper.callDeviceCookieIssuanceApi(context, dpopJwt);
                    if (issuanceResponse != null && !TextUtils.isEmpty(issuanceResponse.toString())) {
                        // access_token, a1Cookie and expires_in are required. A missing one throws
                        // JSONException, which is logged as an issuance failure, and nothing is
                        // stored. a3Cookie may be absent.
                        String accessToken = issuanceResponse.getString("access_token");
                        String a1Cookie = issuanceResponse.getString("a1Cookie");
                        String a3Cookie = issuanceResponse.optString("a3Cookie", null);
                        long expiresIn = issuanceResponse.getLong("expires_in");
                        // The cookies are handed over before the token and its expiry are cached.
                        updateACookie(context, account, a1Cookie, a3Cookie);
                        AgentAuthCache.saveDPoPAccessTokenAndExpiry(context, accessToken, expiresIn);
                        PrivacyLog.with().logEvent(context, PrivacyLog.agentAuthenticationSuccess);
                    }
                } catch (JSONException | IOException | NetworkManager.NetworkException e) {
                    PrivacyLog.Helper helper = PrivacyLog.with();
                    helper.withErrorMessage(e.getMessage());
                    helper.logEvent(context, PrivacyLog.agentAuthenticationFailure);
                }
            }
        } else {
            PrivacyLog.with().logEvent(context, PrivacyLog.agentAuthenticationKeyNotGenerated);
        }
    }

    /**
     * Retrieves a stored privacy trap for the given [account][com.quatador.mobile.privacy.PrivacyTrapsManager.IPrivacyAccount].
     * If account is null, applies the operation to any currently logged-out user.
     * The account also becomes the current account.
     * @param account A privacy account.
     * @return A cached trap URI, or {@code null} if no such item exists or it has expired.
     */
    @Override
    public @Nullable
    Uri getCachedTrap(@Nullable IPrivacyAccount account) throws IllegalArgumentException {

        PrivacyLogger.d("Privacy-ACookie", "Set current account to " + PrivacyPreferences.getAccountKey(account) + " since getCachedTrap called");
        // Every call also switches the current account and starts a ConsentUpdateTask, and this
        // happens before the cache is read.
        setCurrentAccount(account);
        final String trapUri = context.getSharedPreferences("com_quatador_mobile_privacy_shared_prefs", 0)
                .getString(PrivacyPreferences.buildPreferenceKey(PrivacyPreferences.getAccountKey(account), "trap_uri"), null);
        if (TextUtils.isEmpty(trapUri)) {
            return null;
        }

        long trapRecheckTimestamp = context.getSharedPreferences("com_quatador_mobile_privacy_shared_prefs", 0)
                .getLong(PrivacyPreferences.buildPreferenceKey(PrivacyPreferences.getAccountKey(account), "trap_uri_recheck_timestamp"), 0L);
        // A recheck timestamp at or before now counts as expired. Only null is returned; the
        // stored URI stays in place.
        if (trapRecheckTimestamp <= System.currentTimeMillis()) {
            PrivacyLog.with().logEvent(context, PrivacyLog.cachedTrapExpired);
            return null;
        }
        Uri uri = Uri.parse(trapUri);
        PrivacyLog.Helper helper = PrivacyLog.with();
        helper.withTrapUri(uri);
        helper.logEvent(context, PrivacyLog.cachedTrapExists);

        return uri;
    }

    /**
     * Fetches the consent record for the provided [account][com.quatador.mobile.privacy.PrivacyTrapsManager.IPrivacyAccount] and updates its state accordingly
     * If account is null, applies the operation to any currently logged-out user.
     * @param account A privacy account.
     * @param showOptOut Flag passed on to the refresh task.
     */
    @Override public void fetchConsentRecord(@Nullable IPrivacyAccount account, boolean showOptOut) {
        PrivacyThreadPool.execute(new AccountRefreshTask(this, showOptOut, account));
    }

    /**
     * Inform the library that the ads id associated with the device has changed.
     * Library would fetch an updated consent record from the server.
     *
     * @param account A privacy account.
     */
    @WorkerThread
    @Override public void onAdsIdChanged(@Nullable IPrivacyAccount account) {
        PrivacyLog.Helper helper = PrivacyLog.with();
        helper.withGuid(PrivacyPreferences.getAccountKey(account));
        helper.logEvent(context, PrivacyLog.adsIdChanged);
        // This is an array so the anonymous callback can set it. It is read only after
        // requestSynchronously has returned.
        final boolean[] isGucCookieRefreshed = {false};
        Map<String, String> params = null;
        requestSynchronously(account, params, new ResponseCallback.DefaultResponseCallback(this, account) {
            @Override
            public void onSuccess(Context c, Response response) {
                super.onSuccess(c, response);
                isGucCookieRefreshed[0] = true;
            }

            // Failure is dropped here without even being logged, and the consent record is then
            // not fetched.
            @Override
            public void onFailure(Context c, Exception e) {
            }
        });

        // Consent is refetched only after a successful trap request has stored a fresh guc cookie.
        if (isGucCookieRefreshed[0]) {
            fetchConsentWithRetry(account);
        }
    }

    /**
     * Checks whether the Amazon ads id of the device has changed since it was last cached.
     * Only a hash of the id is cached.
     *
     * @return true if a previously cached id exists and the current id differs from it or is unavailable
     */
    @WorkerThread
    @Override
    public boolean isAmazonAdsIdChanged() {
        // Worked cases. Nothing cached and an id found: the hash is stored and false is returned.
        // A cached hash and a different id: the new hash is stored and true is returned. A cached
        // hash and no id: the cache is kept and true is returned on every call until an id is
        // found again.
        String storedHashedAmazonAdsId = this.context.getSharedPreferences("com_quatador_mobile_privacy_shared_prefs", 0)
            .getString("amazonadsidcache", "");
        String hashedAmazonAdsId;
        String amazonAdsId = Identifiers.getAmazonAdsId(this.context);
        // if no ads id is found / or when there is any exception then dont overwrite
        // this ensures when there is no ad id or when there is no permission,
        // we dont set the storage file with empty value
        // then later when app gets permission and can fetch ads id, we will
        // send a the onAdsIdChanged back with whichever value (empty or not).
        if (!TextUtils.isEmpty(amazonAdsId)) {
            hashedAmazonAdsId = PrivacyUtil.hashString(amazonAdsId);
            if (hashedAmazonAdsId.equals(storedHashedAmazonAdsId))
                return false; // the amazon ads id is unchanged.
            PrivacyPreferences.putStringPreference(this.context, "amazonadsidcache", hashedAmazonAdsId);
        }
        // if we found non-nill value and it is different from what is cached then return true
        // otherwise return false;
        return !TextUtils.isEmpty(storedHashedAmazonAdsId);
    }

    /**
     * Inform te library that the GpsAdId associated with the device has changed.
     * Library would fetch an update consent record from the server.
     *
     * @param account A privacy account.
     */
    @WorkerThread
    @Override public void onGpAdsIdChanged(@Nullable IPrivacyAccount account) {
        onAdsIdChanged(account);
    }

    /**
     * check if the Google Play ads id of the device has changed by comparing to the cached one in preference.
     * We do it by calculating a hash value on the device (for privacy reason) and then compare with the local
     * cached one.
     *
     * @return true - if something has changed
     */
    @WorkerThread
    @Override public boolean isGpAdsIdChanged() {
        // Same rules as isAmazonAdsIdChanged. Any exception from getGpsaId counts as no id.
        String storedHashedGpsAdId = this.context.getSharedPreferences("com_quatador_mobile_privacy_shared_prefs", 0)
                .getString("gpaid", "");
        String hashedGpsAdId;
        String gpsAdId = null;
        try {
            gpsAdId = Identifiers.getGpsaId(context);
        } catch (Exception e) {
            // ignore exception.
        }
        // if no ads id is found / or when there is any exception then dont overwrite
        // this ensures when there is no ad id or when there is no permission,
        // we dont set the storage file with empty value
        // then later when app gets permission and can fetch ads id, we will
        // send a the onAdsIdChanged back with whichever value (empty or not).
        if (!TextUtils.isEmpty(gpsAdId)) {
            hashedGpsAdId = PrivacyUtil.hashString(gpsAdId);
            if (hashedGpsAdId.equals(storedHashedGpsAdId))
                return false; // the ads id is unchanged.
            PrivacyPreferences.putStringPreference(this.context, "gpaid", hashedGpsAdId);
        }
        // if we found non-nill value and it is different from what is cached then return true
        // otherwise return false;
        return !TextUtils.isEmpty(storedHashedGpsAdId);
    }

    @WorkerThread
    public boolean fetchConsentWithRetry(final @Nullable IPrivacyAccount account) {
        try {
            // NetworkException comes up from fetchAndSaveConsentRecord. JSON and IO failures were
            // already logged there and come back as false.
            return fetchAndSaveConsentRecord(account);
        } catch (NetworkManager.NetworkException e) {
            // Any other status code gives false, with nothing logged here.
            int responseCode = e.getResponseCode();
            // for 403 400 or 451 we follow up with an empty fetchTrap call to "refresh"
            // the consent record; for 403 and 400 the get is then done again.
            if (responseCode == 403 || responseCode == 400 || responseCode == 451) {
                final boolean[] isGucCookieRefreshed = {false};
                ResponseCallback callback;
                // For 451 the default callback never sets the flag, so the trap request only
                // stores the new cookie and the record is not fetched again.
                if (responseCode == 451) {
                    callback = new ResponseCallback.DefaultResponseCallback(this, account);
                } else {
                    callback = new ResponseCallback.DefaultResponseCallback(this, account) {
                        @Override
                        public void onSuccess(Context c, Response response) {
                            super.onSuccess(c, response);
                            isGucCookieRefreshed[0] = true;
                        }

                        @Override
                        public void onFailure(Context c, Exception e) {
                        }
                    };
                }
                Map<String, String> params = null;
                requestSynchronously(account, params,
                        callback
                );
                if (isGucCookieRefreshed[0]) {
                    // we successfully goez a new guccookie so we should now retry the consent record.
                    try {
                        return fetchAndSaveConsentRecord(account);
                    } catch (NetworkManager.NetworkException ne) {
                        // A second failure is logged and false is returned; it never propagates.
                        PrivacyLog.Helper helper = PrivacyLog.with();
                        helper.withErrorMessage(ne.getMessage());
                        helper.logEvent(context, PrivacyLog.fetchConsentRecordFailure);
                    }
                }
            }
        }
        return false;
    }

    @VisibleForTesting
    public String buildUrl(String path) {
        // Debug identifiers go into the query string here and again into the request body in
        // postConsentRequest.
        Uri.Builder uriBuilder = UriBuilders.withScheme("https")
                .authority(useStagingServer ? "stage.guce.quatador.com" : "guce.quatador.com").path(path);
        for (Map.Entry<String, String> param : Identifiers.getDebugIdentifiers(context).entrySet()) {
            uriBuilder.appendQueryParameter(param.getKey(), param.getValue());
        }
        return uriBuilder.build().toString();
    }

    @VisibleForTesting
    public JSONObject postConsentRequest(@NonNull String url, @Nullable IPrivacyAccount account, @Nullable Map<String, String> params) throws JSONException, IOException, NetworkManager.NetworkException {
        Map<String, String> deviceIdentifiers = new HashMap<>();
        // Client identifiers are added second, so they win over device identifiers of the same
        // type.
        deviceIdentifiers.putAll(Identifiers.getDeviceIdentifiers(context));
        deviceIdentifiers.putAll(PrivacyManager.getClientIdentifiers());
        if (params == null) {
            params = new HashMap<>();
        }
        // A map passed in by the caller is changed in place. Debug identifiers replace caller
        // values that share a key.
        params.putAll(Identifiers.getDebugIdentifiers(context));

        String namespace = Identifiers.getNamespace(context);
        String gucCookie = PrivacyPreferences.getGucCookie(context, account);

        PrivacyLogger.d("Privacy-ACookie", "Getting ACookie for promotion from ACookieProvider .... ");

        ACookieProvider.getInstance(context);
        ACookieData aCookieDataForPromotion = ACookieProvider.getInstance(context).getACookieForPromotion();

        // Keys written below replace any caller parameter of the same name.
        JSONObject paramsObject = new JSONObject(params);
        JSONArray payload = new JSONArray();

        for (Map.Entry<String, String> id : deviceIdentifiers.entrySet()) {
            JSONObject obj = new JSONObject();
            obj.put("type", id.getKey());
            obj.put("id", id.getValue());
            payload.put(obj);
        }

        paramsObject.put("deviceIdentifiers", payload);
        paramsObject.put("deviceLocale", Identifiers.getLocale());
        paramsObject.put("namespace", namespace);

        if (!TextUtils.isEmpty(gucCookie)) {
            paramsObject.put("guc", gucCookie);
        }

        if(aCookieDataForPromotion != null) {
            // Only the A3 cookie is treated as optional here.
            paramsObject.put("a1Cookie", aCookieDataForPromotion.getA1CookieHttpCookie().getValue());
            if(aCookieDataForPromotion.getA3CookieHttpCookie() != null) {
                paramsObject.put("a3Cookie", aCookieDataForPromotion.getA3CookieHttpCookie().getValue());
            }
        }

        Map<String, String> headers = new HashMap<>();

        // A new random request id is made on every call.
        headers.put("y-rid", PrivacySession.SessionIdGenerator.randomAlphanumeric());

        // Account headers are added last, so they can replace y-rid.
        if(account != null && account.getAuthorizationHeaders() != null) {
            headers.putAll(account.getAuthorizationHeaders());
        }
        return NetworkManager.post(url, headers, paramsObject);
    }

    @WorkerThread
    @VisibleForTesting
    public boolean fetchAndSaveConsentRecord(@Nullable IPrivacyAccount account) throws NetworkManager.NetworkException {
        try {
            // A missing data, meta or consentRecord object throws JSONException, which is logged
            // below and gives false. Network status errors are left to the caller.
            JSONObject json = postConsentRequest(buildUrl("/v1/consentRecord"), account, null);
            ConsentRecordPayload consentRecordPayload = new ConsentRecordPayload(json.getJSONObject("data"));
            CacheControl2 cacheControl = new CacheControl2(json.getJSONObject("meta"));
            // Timestamps are stored before the record, even when the record turns out to be
            // unchanged.
            PrivacyPreferences.storeConsentTimestamps(context, account, cacheControl);
            boolean didUpdateRecord = PrivacyPreferences.storeConsentRecord(context, account, consentRecordPayload);
            // The global US privacy, TC and GDPR values follow the current user only, and are
            // rewritten on every successful fetch for that user.
            if (PrivacyPreferences.getCurrentUser(context).equals(PrivacyPreferences.getAccountKey(account))) {
                PrivacyPreferences.setUsPrivacyString(context, getCurrentConsentRecord().getIabCcpa());
                PrivacyPreferences.setTcString(context, getCurrentConsentRecord().getIab());
                PrivacyPreferences.setGdprApplies(context, getCurrentConsentRecord().isGDPR());
            }

            PrivacyLog.with().logEvent(context, PrivacyLog.fetchConsentRecordSuccess);

            // Listeners hear only about real changes. Handler-based listeners are told only when
            // the account is the current user; account listeners are always called and do their
            // own filtering.
            if (didUpdateRecord) {
                if (PrivacyPreferences.getCurrentUser(context).equals(PrivacyPreferences.getAccountKey(account))) {
                    notifyConsentListeners();
                }

                notifyAccountConsentListeners(account);
            }
            return didUpdateRecord;
        } catch (JSONException| IOException e) {
            PrivacyLog.Helper helper = PrivacyLog.with();
            helper.withErrorMessage(e.getMessage());
            helper.logEvent(context, PrivacyLog.fetchConsentRecordFailure);
        }
        return false;
    }


    @VisibleForTesting
    public void requestSynchronously(@Nullable final IPrivacyAccount account,
                              @Nullable final Map<String, String> params,
                              @NonNull final ResponseCallback callback) {
        final ConditionVariable block = new ConditionVariable();
        executor.execute(new ConsentCheckTask(this, account, params, callback, block));
        // Waits until ConsentCheckTask opens the ConditionVariable, since this method never opens
        // it. Because executor has a single thread, calling this from a task already running on it
        // would wait forever.
        block.block();
    }

    public void notifyAccountConsentListeners(IPrivacyAccount account) {
        String currentUserGuid = PrivacyPreferences.getCurrentUser(context);

        // Any-account listeners get every change, and current-account listeners only get changes
        // for the current user. Other listener types are skipped.
        for(final AccountConsentListener consentListener : accountConsentListeners) {
            if(consentListener instanceof IAnyAccountConsentListener) {
                final ConsentRecord consentRecord = getConsentRecordByGuid(PrivacyPreferences.getAccountKey(account));
                ((IAnyAccountConsentListener)consentListener).onConsentChanged(consentRecord);
            } else if(consentListener instanceof ICurrentAccountConsentListener
                    && currentUserGuid.equals(PrivacyPreferences.getAccountKey(account))){
                final ConsentRecord consentRecord = getConsentRecordByGuid(PrivacyPreferences.getAccountKey(account));
                ((ICurrentAccountConsentListener)consentListener).onConsentChanged(consentRecord);
            }
        }
    }

    /**
     * A newly registered client adds its identifiers to consent requests; when the device has no
     * consent record yet, one is fetched so that the client has consent to read.
     */
    public void onClientAdded(@NonNull PrivacyClient client) {
        if (!PrivacyPreferences.hasConsentRecord(context, null)) {
            fetchConsentRecord(null, false);
        }
    }

    public void notifyConsentListeners() {
        final Map<IConsentListener, WeakReference<Handler>> snapshot;
        synchronized (consentListeners) {
            snapshot = new HashMap<>(consentListeners);
        }
        for (final Map.Entry<IConsentListener, WeakReference<Handler>> entry : snapshot.entrySet()){
            // If no handler was given, or it has been collected, the callback runs inline on the
            // notifying thread.
            if (entry.getValue() != null && entry.getValue().get() != null) {
                entry.getValue().get().post(new Runnable() {
                    @Override
                    public void run() {
                        entry.getKey().onConsentChanged();
                    }
                });
            } else {
                entry.getKey().onConsentChanged();
            }
        }
    }

    @VisibleForTesting
    public void refreshAgentAuthIfNeeded(IPrivacyAccount account) {
        // All three checks must pass, in this order, before a device cookie is issued.
        if (!AgentAuthHelper.isEligibleForAgentAuthentication(context)) {
            return;
        }
        if (!ACookieProvider.getInstance(context).isACookiePromotedToV1()) {
            return;
        }
        if (AgentAuthHelper.isDPoPAccessTokenRefreshRequired(context)) {
            issueDeviceCookie(account);
        }
    }

    public final void updateACookie(@NonNull Context c, @Nullable IPrivacyAccount account, @Nullable String a1Cookie,
                                    @Nullable String a3Cookie) {
        // An empty A1 cookie skips the update, even when an A3 cookie is present.
        if (TextUtils.isEmpty(a1Cookie)) {
            PrivacyLogger.d("Privacy-ACookie", "A1 cookie is empty, skip update.");
            return;
        }
        String guid = account != null ? account.getGUID() : null;
        try {
            // only single, well-formed cookies are handed to the provider
            List<HttpCookie> a1Cookies = HttpCookie.parse("set-cookie: " + a1Cookie);
            List<HttpCookie> a3Cookies = a3Cookie != null ? HttpCookie.parse("set-cookie: " + a3Cookie) : null;
            // The raw strings are stored, not the parsed cookies; parsing only validates them. A
            // malformed cookie throws IllegalArgumentException, caught below, and nothing is
            // stored.
            if (a1Cookies.size() == 1 && (a3Cookie == null || a3Cookies.size() == 1)) {
                PrivacyLogger.d("Privacy-ACookie", "Updating ACookie for account: " + guid + " in ACookieProvider.");
                ACookieProvider.getInstance(c).setACookieForAccount(guid, a1Cookie, a3Cookie);
                // Every accepted update also signals promotion.
                ACookieProvider.getInstance(c).notifyACookieV1TempIdPromotion();
            }
        } catch (IllegalArgumentException e) {
            PrivacyLogger.d("Privacy-ACookie", "Invalid A1 or A3 cookie received: " + e.getMessage());
        }
    }

    public boolean isYourPrivacyChoicesRegion(String state) {
        // Case is ignored. A null or any other state gives false.
        return "CA".equalsIgnoreCase(state) || "VA".equalsIgnoreCase(state);
    }

    @NonNull
    @Override
    public ConsentRecord getConsentRecordByGuid(@Nullable String guid) {
        GuidOnlyAccount guidAccount = new GuidOnlyAccount(this, guid);

        Map<String, String> consentRecordMap = PrivacyPreferences.getConsentRecord(context, guidAccount);

        // This never returns null. A missing or empty record is logged and yields an empty
        // ConsentRecord for the guid.
        if(consentRecordMap == null || consentRecordMap.isEmpty()) {
            PrivacyLog.Helper helper = PrivacyLog.with();
            helper.withGuid(PrivacyPreferences.getAccountKey(guidAccount));
            helper.logEvent(context, PrivacyLog.cachedConsentRecordNotExists);
            return new ConsentRecord(guid, Collections.emptyMap());
        }

        return new ConsentRecord(guid, consentRecordMap);
    }

    @Override
    public boolean shouldShowCAPrivacyNoticeLink(@Nullable IPrivacyAccount account) {
        ConsentRecord cr = getConsentRecordByGuid(PrivacyPreferences.getAccountKey(account));
        return "CA".equalsIgnoreCase(cr.getState());
    }

    @Override
    public boolean shouldShowYourPrivacyChoicesLink(@Nullable IPrivacyAccount account) {
        ConsentRecord cr = getConsentRecordByGuid(PrivacyPreferences.getAccountKey(account));
        return isYourPrivacyChoicesRegion(cr.getState());
    }

    @Override
    public boolean shouldShowDoNotSellLink(@Nullable IPrivacyAccount account) {
        Map<String,String> consentRecord = getConsentRecordByGuid(PrivacyPreferences.getAccountKey(account)).toMap();
        if(consentRecord != null &&
                consentRecord.containsKey("jurisdictionType")) {
            // Only a jurisdictionType of CCPA, in any case, shows the link.
            return consentRecord.get("jurisdictionType").equalsIgnoreCase("CCPA");
        }
        return false;
    }

    @Override
    public void setUseStagingServerForTraps(boolean useStaging) {
        useStagingServer = useStaging;
    }

    /**
     * Indicates whether the current user's consent state is captured in the GDPR context.
     * If user has no consent state, consent record is fetched from guce and cached.
     * @param account A privacy account.
     * @param callback A callback to deliver the result of the fetch, if one is made.
     * @return {@code true} if the user consent is in the GDPR context, {@code false} otherwise.
     */
    @Override
    public boolean isGDPR(@Nullable final IPrivacyAccount account, @Nullable final GDPRStatusCallback callback) {
        // The returned value is always the cached one. When no record is cached, a background
        // fetch starts and its result arrives only through callback.
        if (!PrivacyPreferences.hasConsentRecord(context, account)) {
            PrivacyThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // With a recheck pending, the trap request is skipped and the consent record
                    // is fetched directly with the stored guc cookie.
                    if(isGucRecheckPending(account)) {
                        boolean updateSuccess = fetchConsentWithRetry(account);
                        if(callback != null) {
                            if(updateSuccess) {
                                callback.success(PrivacyPreferences.isGdprApplicable(context, account));
                            } else {
                                callback.failure(new IOException("Failed to get response"));
                            }
                        }
                        return;
                    }

                    final boolean[] isGucCookieRefreshed = {false};
                    Map<String, String> params = null;
                    requestSynchronously(account, params,
                            new ResponseCallback.DefaultResponseCallback(PrivacyTrapsManager.this, account) {
                                @Override
                                public void onSuccess(Context c, Response response) {
                                    super.onSuccess(c, response);
                                    isGucCookieRefreshed[0] = true;
                                }

                                @Override
                                public void onFailure(Context c, Exception e) {
                                    if(callback != null) {
                                        callback.failure(e);
                                    }
                                }
                            }
                    );
                    // If the trap request failed, callback.failure has already run and no consent
                    // fetch follows.
                    if (isGucCookieRefreshed[0]) {
                        boolean updateSuccess = fetchConsentWithRetry(account);
                        if(callback != null) {
                            if(updateSuccess) {
                                callback.success(PrivacyPreferences.isGdprApplicable(context, account));
                            } else {
                                callback.failure(new IOException("Failed to get response"));
                            }
                        }
                    }
                }
            });
        }

        return PrivacyPreferences.isGdprApplicable(context, account);
    }

    @Override
    public boolean isGDPR() {
        String currentGuid = PrivacyPreferences.getCurrentUser(context);
        GuidOnlyAccount currentAccount = new GuidOnlyAccount(this, currentGuid);
        return PrivacyPreferences.isGdprApplicable(context, currentAccount);
    }

    @Override
    public void onDismissTrap(@Nullable final IPrivacyAccount account, @NonNull final Map<String, String> params) {
        String newGucCookie = params.get("guc");
        String recheckString = params.get("recheckTime");

        // Both guc and recheckTime must be non-empty; otherwise only the cached trap is cleared.
        if (!TextUtils.isEmpty(newGucCookie) && !TextUtils.isEmpty(recheckString)) {
            PrivacyPreferences.putStringPreference(context, PrivacyPreferences.buildPreferenceKey(PrivacyPreferences.getAccountKey(account), "guc_cookie"), newGucCookie);

            // recheckTime arrives in seconds. A non-numeric value makes Long.parseLong throw
            // NumberFormatException after the guc cookie has already been stored.
            long recheckFromParam = Long.parseLong(recheckString);
            recheckFromParam = recheckFromParam * 1000;
            long currentTimestamp = System.currentTimeMillis();

            // A past time is clamped to now. For example, 1000 becomes 1000000 ms, which is in the
            // past, so the current time is stored instead.
            long validRecheckTime = (recheckFromParam < currentTimestamp) ? currentTimestamp : recheckFromParam;

            PrivacyPreferences.setGucRecheckTimestamp(context, account, validRecheckTime);
            PrivacyLog.Helper helper = PrivacyLog.with();
            helper.withGuid(PrivacyPreferences.getAccountKey(account));
            helper.parameters.put("guc_cookie", params.get("guc"));
            helper.logEvent(context, PrivacyLog.dismissTrapSaveGuc);

            Map<String, String> emptyParameters = null;
            fetchWithCallback(account, emptyParameters, new ResponseCallback.DefaultResponseCallback(this, account));
        }

        // getCachedTrap also makes this account current, and returns null for an expired trap.
        PrivacyPreferences.clearTrapUri(context, getCachedTrap(account));
    }

    /**
     * Method to get the most recent consent record from SharedPreference, we neither make guce call nor do we
     * create a json consent request. Due to design of the access of shared preference, this will be a cheap call
     * for any number of times to make this request
     * @return consentRecord A map of strings to the consent string
     */
    @Override
    @NonNull
    public Map<String, String> getConsentRecord() {
        // get the currently persisted device consent record from cache
        return getConsentRecordByGuid(PrivacyPreferences.getCurrentUser(context)).toMap();
    }

    /**
     * Builds a GppObject from the "gpp" and "gppSid" values of the cached consent record for the given guid.
     * No guce call is made.
     * @return the GppObject; a missing value is {@code null}
     */
    @Override
    public GppObject getGppObjectFromConsentRecord(@Nullable String guid) {
        ConsentRecord consentRecord = getConsentRecordByGuid(guid);
        // get the currently persisted device consent record from cache
        return new GppObject(consentRecord.consentValues != null && consentRecord.consentValues.containsKey("gpp") ? consentRecord.consentValues.get("gpp") : null, consentRecord.consentValues != null && consentRecord.consentValues.containsKey("gppSid") ? consentRecord.consentValues.get("gppSid") : null);
    }

    /**
     * Constructs and returns the ConsentRecord model for current persisted cached consent record
     * in the shared preference
     * @return ConsentRecord a model for ConsentRecord
     */
    @Override
    public ConsentRecord getCurrentConsentRecord() {
        String currentUserGuid = PrivacyPreferences.getCurrentUser(context);
        return new ConsentRecord(currentUserGuid, getConsentRecord());
    }

    @Override
    public void onDismissTrap(@Nullable final IPrivacyAccount account) throws IllegalArgumentException {
        // getCachedTrap has the same side effect here. A fresh trap request then follows on the
        // pool.
        PrivacyPreferences.clearTrapUri(context, getCachedTrap(account));
        PrivacyLog.Helper helper = PrivacyLog.with();
        helper.withGuid(PrivacyPreferences.getAccountKey(account));
        helper.logEvent(context, PrivacyLog.dismissTrap);
        fetchWithCallback(account, null, new ResponseCallback.DefaultResponseCallback(this, account));
    }

    @Override
    public void onDismissPrivacyLink(@Nullable IPrivacyAccount account) {
        PrivacyLog.with().logEvent(context, PrivacyLog.privacyLinkFlowDismissed);
        fetchWithCallback(account, null, new ResponseCallback.DefaultResponseCallback(this, account) {
            @Override
            public void onSuccess(Context c, Response response) {
                super.onSuccess(c, response);
                // After a successful trap request, the consent record is refreshed with showOptOut
                // set. Failures are dropped without logging.
                PrivacyTrapsManager.this.fetchConsentRecord(this.account, true);
            }

            @Override
            public void onFailure(Context c, Exception e) {
            }
        });
    }

    /**
     * Set current account which is active in guce.
     * Pass null when no user is logged in.
     * @param account A privacy account.
     */
    @Override
    public void setCurrentAccount(@Nullable final IPrivacyAccount account) {
        // This is compared before current_user is overwritten. Case is ignored, so a guid
        // differing only in case is not a new account.
        boolean isNewAccount = !PrivacyPreferences.getAccountKey(account).equalsIgnoreCase(PrivacyPreferences.getCurrentUser(context));
        // ACookieProvider gets the raw guid, or null when logged out, while the preference stores
        // the account key.
        String currentAccountGuid = account == null ? null : account.getGUID();
        PrivacyPreferences.putStringPreference(context, "current_user", PrivacyPreferences.getAccountKey(account));
        PrivacyLogger.d("Privacy-ACookie", "Propagate current account: " + currentAccountGuid + " to ACookieProvider");
        ACookieProvider.getInstance(context).setCurrentAccount(currentAccountGuid);

        PrivacyThreadPool.execute(new ConsentUpdateTask(this, account, isNewAccount));
    }

    /**
     * Registers listener for notifying when consent for the current user changes.
     * Listener callback methods are posted to the handler. If none supplied,
     * methods run on the thread that detected the change.
     * @param listener The listener to subscribe for callbacks when consent data is updated.
     */
    @Override
    public void registerConsentListener(IConsentListener listener, WeakReference<Handler> handler) {
        // Registering the same listener again replaces its handler.
        consentListeners.put(listener, handler);
    }

    @Override
    public void unregisterConsentListener(IConsentListener listener) {
        if (consentListeners.containsKey(listener)) {
            consentListeners.remove(listener);
        }
    }

    /**
     * Registers listener for notifying when consent for a given user account changes
     * @param listener The listener to subscribe for callbacks when consent data is updated.
     */
    @Override
    public void registerConsentListener(@NonNull AccountConsentListener listener) {
        // Duplicates are allowed. A listener added twice is notified twice, and removing it once
        // removes only one entry.
        accountConsentListeners.add(listener);
    }

    /**
     * Unregister listener notifying when consent for a given user account changes
     * @param listener The listener to unsubscribe from callbacks when consent data is updated.
     */
    @Override
    public void unregisterConsentListener(@NonNull AccountConsentListener listener) {
        if (accountConsentListeners.contains(listener))
            accountConsentListeners.remove(listener);

    }

    /**
     * Cache control values of a consent record response, in milliseconds.
     */
    public static class CacheControl2 {
        public final long recheckTime;
        public final long expiryTime;

        public CacheControl2(JSONObject meta) throws JSONException {
            long nowSeconds = System.currentTimeMillis() / 1000L;
            JSONObject cacheControl = meta.getJSONObject("cacheControl");
            // Times arrive in seconds and are kept in milliseconds, and a missing recheckTime
            // means recheck now. For example, recheckTime 1000 gives 1000000.
            recheckTime = cacheControl.optLong("recheckTime", nowSeconds) * 1000L;
            // the expiry time is capped at the maximum consent record age
            long maxExpiry = System.currentTimeMillis() / 1000L + PrivacyPreferences.consentCacheTtlSeconds;
            // A missing expiryTime, or one beyond now plus MAX_CONSENT_EXPIRY_SECONDS, becomes
            // that cap.
            long expiry = cacheControl.optLong("expiryTime", maxExpiry);
            expiryTime = (expiry <= maxExpiry ? expiry : maxExpiry) * 1000L;
        }
    }

    public static class ConsentRecordPayload {
        public final JSONObject consentRecord;

        public ConsentRecordPayload(JSONObject data) throws JSONException {
            // Throws JSONException when consentRecord is absent.
            consentRecord = data.getJSONObject("consentRecord");
        }
    }

    /**
     * Holds one parsed trap response, with its times in milliseconds.
     */
    public static class Response implements Stub$Response {
        public final Uri openUri;
        public final String gucCookie;
        public final String a1Cookie;
        public final String a3Cookie;
        public final long recheckTime;
        public final long openUriExpiryTime;
        public final boolean hasJurisdiction;
        public final String jurisdiction;
        public final boolean hasGdprJurisdiction;
        public final boolean gdprJurisdiction;

        public Response(Builder builder) {
            openUri = builder.openUri;
            gucCookie = builder.gucCookie;
            a1Cookie = builder.a1Cookie;
            a3Cookie = builder.a3Cookie;
            recheckTime = builder.recheckTime;
            openUriExpiryTime = builder.openUriExpiryTime;
            hasJurisdiction = builder.hasJurisdiction;
            jurisdiction = builder.jurisdiction;
            hasGdprJurisdiction = builder.hasGdprJurisdiction;
            gdprJurisdiction = builder.gdprJurisdiction;
        }

        /**
         * Parses a trap response; times are converted from seconds to milliseconds.
         */
        public static Response fromJson(JSONObject json) throws JSONException {
            // Absent strings become empty, except a3Cookie, which stays null. Absent times become
            // 0.
            String openUri = json.optString("openUri");
            String guc = json.optString("guc");
            String a1Cookie = json.optString("a1Cookie");
            String a3Cookie = json.optString("a3Cookie", null);
            long recheckTime = json.optLong("recheckTime") * 1000L;
            long openUriExpiryTime = json.optLong("openUriExpiryTime") * 1000L;
            // has() tells an absent jurisdiction apart from an empty one. The same goes for
            // isGDPRJurisdiction, whose value defaults to false.
            boolean hasJurisdiction = json.has("jurisdiction");
            String jurisdiction = json.optString("jurisdiction");
            boolean hasGdprJurisdiction = json.has("isGDPRJurisdiction");
            boolean gdprJurisdiction = json.optBoolean("isGDPRJurisdiction", false);
            // Uri.parse never returns null here, even when openUri is missing.
            Uri uri = Uri.parse(openUri);
            Builder builder = new Builder();
            builder.openUri = uri;
            builder.gucCookie = guc;
            builder.a1Cookie = a1Cookie;
            builder.a3Cookie = a3Cookie;
            builder.recheckTime = recheckTime;
            builder.openUriExpiryTime = openUriExpiryTime;
            builder.hasJurisdiction = hasJurisdiction;
            builder.jurisdiction = jurisdiction;
            builder.hasGdprJurisdiction = hasGdprJurisdiction;
            builder.gdprJurisdiction = gdprJurisdiction;
            return new Response(builder);
        }

        /**
         * Fields left unset keep Java defaults: null, 0 or false.
         */
        public static class Builder {
            public Uri openUri;
            public String gucCookie;
            public String a1Cookie;
            public String a3Cookie;
            public long recheckTime;
            public long openUriExpiryTime;
            public boolean hasJurisdiction;
            public String jurisdiction;
            public boolean hasGdprJurisdiction;
            public boolean gdprJurisdiction;
        }
    }

    public abstract static class ResponseCallback {
        public final PrivacyTrapsManager manager;
        public final IPrivacyAccount account;

        public ResponseCallback(@NonNull PrivacyTrapsManager manager, @Nullable IPrivacyAccount account) {
            this.manager = manager;
            this.account = account;
        }

        public abstract void onFailure(Context context, Exception e);

        public abstract void onSuccess(Context context, Response response);

        public static class TrapFetchCallback extends ResponseCallback.DefaultResponseCallback {
            @NonNull
            public final TrapsCallback callback;

            public TrapFetchCallback(@NonNull PrivacyTrapsManager manager, @Nullable IPrivacyAccount account,
                    @NonNull TrapsCallback callback) {
                super(manager, account);
                this.callback = callback;
            }

            @Override
            public void onFailure(Context context, Exception e) {
                // The failure is logged before the caller hears of it.
                super.onFailure(context, e);
                callback.failure(e);
            }

            @Override
            public void onSuccess(Context context, Response response) {
                // The superclass stores the guc cookie, recheck time and A cookies first.
                super.onSuccess(context, response);
                Context managerContext = manager.context;
                String openUri = String.valueOf(response.openUri);
                PrivacyPreferences.putStringPreference(managerContext,
                        PrivacyPreferences.buildPreferenceKey(PrivacyPreferences.getAccountKey(account), "trap_uri"), openUri);
                // The trap URI itself is also used as a key, mapping back to the account key.
                PrivacyPreferences.putStringPreference(managerContext, openUri, PrivacyPreferences.getAccountKey(account));
                PrivacyPreferences.putLongPreference(manager.context,
                        PrivacyPreferences.buildPreferenceKey(PrivacyPreferences.getAccountKey(account), "trap_uri_recheck_timestamp"),
                        response.openUriExpiryTime);
                // an already expired trap is not delivered
                Uri uri = response.openUriExpiryTime >= System.currentTimeMillis() ? response.openUri : null;
                // A trap whose expiry is before now is stored but delivered as null. This includes
                // a missing expiry, which reads as 0.
                callback.success(uri);
            }
        }

        public static class DefaultResponseCallback extends ResponseCallback {
            public DefaultResponseCallback(@NonNull PrivacyTrapsManager manager, @Nullable IPrivacyAccount account) {
                super(manager, account);
            }

            @Override
            public void onFailure(Context context, Exception e) {
                PrivacyLog.Helper helper = PrivacyLog.with();
                helper.withGuid(PrivacyPreferences.getAccountKey(account));
                helper.withErrorMessage(e.getMessage());
                helper.logEvent(context, PrivacyLog.fetchTrapFailure);
            }

            @Override
            public void onSuccess(Context context, Response response) {
                Context managerContext = manager.context;
                PrivacyPreferences.putStringPreference(managerContext,
                        PrivacyPreferences.buildPreferenceKey(PrivacyPreferences.getAccountKey(account), "guc_cookie"), response.gucCookie);
                // The recheck time is in milliseconds, as fromJson converts it. The guc cookie is
                // stored as received.
                PrivacyPreferences.setGucRecheckTimestamp(manager.context, account, response.recheckTime);
                manager.updateACookie(manager.context, account, response.a1Cookie, response.a3Cookie);
                PrivacyLog.Helper helper = PrivacyLog.with();
                helper.withGuid(PrivacyPreferences.getAccountKey(account));
                helper.withTrapUri(response.openUri);
                helper.parameters.put("guc_cookie", response.gucCookie);
                helper.logEvent(context, PrivacyLog.fetchTrapSuccess);
            }
        }
    }
}
