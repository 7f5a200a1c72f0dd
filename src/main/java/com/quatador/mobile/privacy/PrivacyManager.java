/*
 * Prepares privacy links and device-session data around a lazily created singleton that holds the
 * registered clients. The CA notice, Do Not Sell, Your Privacy Choices and dashboard entry points
 * each hop to PrivacyThreadPool. There a private LinkText method builds an inner request and calls
 * prepareLegalLinks, which fetches the legal links over HTTPS on another pool task. The inner
 * callback turns the response into a uri and calls one of two callbacks. A resolved link passes
 * through one more pool task and then the context's main executor with the localized text
 * attached, while the fallback posts a build-config default uri straight to the main executor. The
 * consent-link entry points hand a uri, event names and a jurisdiction predicate to
 * LocalPrivacySession, and registered clients contribute identifiers to buildRequestParams.
 */
package com.quatador.mobile.privacy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.evnolin.mobile.acookieprovider.ACookieData;
import com.evnolin.mobile.acookieprovider.ACookieProvider;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyManager {
    /**
     * Copy-on-write, so registerClient can add on pool threads while getClientIdentifiers iterates
     * a snapshot without ConcurrentModificationException. As a set it keeps one entry per equal
     * client, and it iterates in insertion order.
     */
    public final Set<PrivacyClient> clients = new CopyOnWriteArraySet<>();

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    public static PrivacyManager instance;

    public static final String OATH_PRIVACY_DO_NOT_SELL_LINK_ENABLE = "oath_privacy_do_not_sell_link_enable";
    public static final String OATH_PRIVACY_DASHBOARD_ENABLE = "oath_privacy_dashboard_enable";
    public static final String OATH_PRIVACY_CONSENT_BACKGROUND_REFRESH_ENABLE = "oath_privacy_consent_background_refresh_enable";
    public static final String OATH_PRIVACY_SHOW_UPDATED_LABEL_FOR_TOS_AND_PRIVACY = "oath_privacy_show_updated_label";

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    @VisibleForTesting
    public static synchronized PrivacyManager getInstance() {
        if (instance == null) {
            instance = new PrivacyManager();
        }

        return instance;
    }

    /**
     * Merges sources in a fixed order, and a later put overrides an earlier one with the same key:
     * nonce, client identifiers, device identifiers, debug identifiers, then appsrc. So appsrc is
     * always the request's own value, while device_verifier can be replaced by any identifier map
     * that carries that key.
     */
    @VisibleForTesting
    public Map<String, String> buildRequestParams(@NonNull final PrivacySession.Request request) {
        Map<String, String> params = new HashMap<>();
        params.put("device_verifier", request.sessionNonce);
        params.putAll(getClientIdentifiers());
        params.putAll(Identifiers.getDeviceIdentifiers(request.context));
        params.putAll(Identifiers.getDebugIdentifiers(request.context));
        params.put("appsrc", request.applicationSource);
        // Removed after all sources are merged, so no client or identifier map can contribute a
        // telvevel.
        params.remove("telvevel");

        // Added after the removal and last of all, so the request context's A1 cookie value wins
        // over any a1Cookie key from the identifier maps.
        params.put("a1Cookie", ACookieProvider.getInstance(request.context).getACookie().getA1CookieHttpCookie().getValue());

        return params;
    }

    /**
     * Sends params as a JSON body to the device session endpoint and returns the parsed JSON
     * reply. Network, IO and JSON errors propagate to the caller. Headers stay null unless the
     * device is eligible for agent authentication.
     */
    @SuppressLint("NewApi")
    public final JSONObject requestDeviceSession(Context context, IPrivacyAccount account, Map<String, String> params)
            throws IOException, NetworkManager.NetworkException, JSONException {

        Map<String, String> headers = null;
        if (AgentAuthHelper.isEligibleForAgentAuthentication(context)) {
            PrivacyTrapsManager privacyTrapsManager = PrivacyTrapsManager.getInstance(context);
            // The token refresh runs before the headers are read, so the header map is taken after
            // any refresh.
            if (AgentAuthHelper.isDPoPAccessTokenRefreshRequired(context)) {
                // Get the latest DPoP Access Token.
                privacyTrapsManager.refreshAgentAuthIfNeeded(account);
            }
            headers = AgentAuthHelper.getDeviceSessionRequestHeader(context);
        }
        String uri = "https://api.privacy.example/oauth2/device_session";
        return NetworkManager.post(uri, headers, new JSONObject(params));
    }

    /** The resolved link's response with the link's text: the screen opens its uri. */
    private static PrivacySession.Response withText(PrivacySession.Response session, String text) {
        // Mutates the same Response object and returns it rather than building a new one.
        session.localizedDescription = text;
        return session;
    }

    @SuppressWarnings({ "SameParameterValue", "RedundantSuppression" })
    public static String getCAPrivacyNoticeLinkText(@NonNull Context context) {
        // Always the bundled string, with no remote override, unlike the Do Not Sell and dashboard
        // texts.
        return context.getString(R.string.ca_privacy_notice);
    }

    @Deprecated
    @SuppressWarnings("SameParameterValue")
    public static String getDoNotSellLinkText(@NonNull Context context) {
        // A remote-config text takes precedence. TextUtils.isEmpty treats null and "" alike, and
        // either one yields the bundled string.
        String text = PrivacyRemoteConfigManager.INSTANCE.getDoNotSellLinkText(context);

        if (TextUtils.isEmpty(text)) {
            text = context.getString(R.string.do_not_sell_my_personal_info_link);
        }

        return text;
    }

    public static String getYourPrivacyChoicesLinkText(@NonNull Context context) {
        return context.getString(R.string.your_privacy_choices);
    }

    /**
     * Fetches the legal links for the current locale, reporting the network result as telemetry.
     */
    public static LegalLinksResponse fetchLegalLinks(Context context, IPrivacyAccount privacyAccount)
            throws JSONException, IOException, NetworkManager.NetworkException {

        // Logged before any network work, with debug identifiers attached by Helper.logEvent.
        PrivacyLog.with().logEvent(context, PrivacyLog.fetchLegalLinks);

        // The locale goes into the query string, where the Uri builder encodes it.
        Uri uri = Uri.parse("https://api.privacy.example/api/v1/legal/links")
                .buildUpon()
                .appendQueryParameter("locale", Identifiers.getLocale())
                .build();

        NetworkManager networkManager = NetworkManager.getInstance();
        String url = uri.toString();

        JSONObject response;

        Map<String, String> headers = null;
        // Without an account the headers stay null, and buildRequestHeaders receives null.
        if (privacyAccount != null) {
            headers = privacyAccount.getAuthorizationHeaders();
        }

        // Telemetry duration is measured from here, so it covers connecting and reading the body.
        long startTime = System.currentTimeMillis();
        HttpsURLConnection connection = null;
        try {
            URL requestUrl = new URL(url);
            connection = (HttpsURLConnection) requestUrl.openConnection();
            connection.setRequestMethod("GET");
            // Pinning and request properties are set before getResponseCode, the call that opens
            // the connection. HttpURLConnection rejects request properties once it is connected.
            networkManager.applySslPinning(connection, requestUrl);
            for (Map.Entry<String, String> header : networkManager.buildRequestHeaders(headers).entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }

            // Only exactly 200 counts as success, so a 204 or a 304 takes this branch. Repeated
            // getResponseCode calls return the stored code without sending another request.
            if (connection.getResponseCode() != 200) {
                // The error body comes from the error stream. It is sent as networkFailure
                // telemetry with the uri, duration and code, and then turned into the thrown
                // NetworkException.
                String errorBody = networkManager.readStream(connection.getErrorStream());
                PrivacyLog.Helper helper = PrivacyLog.with();
                // The uri is put straight into the map because Helper has no setter for this key.
                helper.parameters.put("uri", url);
                helper.withDuration(System.currentTimeMillis() - startTime)
                        .withResponseCode(connection.getResponseCode())
                        .withResponse(errorBody)
                        .sendTelemetry(PrivacyLog.networkFailure);
                throw NetworkManager.NetworkException.from(errorBody, connection.getResponseCode());
            }

            // If the body is not a JSON object, the JSONException propagates and no networkSuccess
            // telemetry is sent. The finally block still disconnects.
            String body = networkManager.readStream(connection.getInputStream());
            response = new JSONObject(body);
            PrivacyLog.Helper helper = PrivacyLog.with();
            helper.parameters.put("uri", url);
            helper.withDuration(System.currentTimeMillis() - startTime)
                    .withResponseCode(connection.getResponseCode())
                    .withResponse(body)
                    .sendTelemetry(PrivacyLog.networkSuccess);
        } finally {
            // Disconnects on every path, including the thrown failures above.
            if (connection != null) {
                connection.disconnect();
            }
        }

        // response is assigned on the only path that reaches this line, because each failure above
        // throws.
        LegalLinksResponse legalLinksResponse = LegalLinksResponse.Companion.fromJsonObject(response);
        // The success event is logged only after LegalLinksResponse parsing has returned.
        PrivacyLog.with().logEvent(context, PrivacyLog.fetchLegalLinksSuccess);
        return legalLinksResponse;
    }

    /**
     * Fetches the legal links on a background thread and delivers them to the request callback.
     *
     * @param request containing Context, PrivacyAccount and callback.
     */
    public static void prepareLegalLinks(@NonNull final PrivacySession.Request request) {
        // The fetch and both callback calls run on the pool thread, not the main thread. A null
        // parsed response is reported as a JSONException. The three checked exception types are
        // logged with their message and passed to failure, while unchecked exceptions are not
        // caught here.
        PrivacyThreadPool.execute(() -> {
            try {
                LegalLinksResponse response = fetchLegalLinks(request.context, request.privacyAccount);
                if (response == null) {
                    request.callback.failure(new JSONException("Response is null"));
                    return;
                }
                request.callback.success(PrivacySession.Response.fromLegalLinks(response));
            } catch (JSONException | IOException | NetworkManager.NetworkException e) {
                PrivacyLog.with()
                    .withErrorMessage(e.getMessage())
                    .logEvent(request.context, PrivacyLog.prepareDoNotSellLinkFailure);
                request.callback.failure(e);
            }
        });
    }

    /**
     * Prepares the CA Privacy Notice link on a background thread; the result is delivered to the request callback.
     *
     * @param request containing Context, PrivacyAccount and callback.
     */
    public static void prepareCAPrivacyNoticeLink(@NonNull final PrivacySession.Request request) {
        // The singleton is fetched on the caller's thread, and the link work then runs on the
        // pool.
        PrivacyManager manager = getInstance();
        PrivacyThreadPool.execute(() -> manager.prepareCAPrivacyNoticeLinkStyledText(request));
    }

    private void prepareCAPrivacyNoticeLinkStyledText(@NonNull final PrivacySession.Request request) {
        // The first callback handles a resolved link: it schedules another pool task that posts to
        // the main executor with the localized text attached. The second callback handles
        // fallbacks and posts the default-uri response unchanged. The inner callback calls only
        // success on either one, so the request callback gets success with the default uri even
        // when the legal links fail.
        prepareCAPrivacyNoticeLinkText(request.context,
                session -> PrivacyThreadPool.execute(() -> {
                    request.context.getMainExecutor().execute(() -> request.callback.success(
                            withText(session, getCAPrivacyNoticeLinkText(request.context)))
                    );
                }), new PrivacySession.Callback() {
                    @Override
                    public void success(final PrivacySession.Response response) {
                        request.context.getMainExecutor().execute(() -> request.callback.success(response));
                    }

                    @Override
                    public void failure(final Exception error) {
                        request.context.getMainExecutor().execute(() -> request.callback.failure(error));
                    }
                });
    }

    /**
     * Resolves the CA Privacy Notice uri from the legal links, falling back to the default
     * CA Privacy Notice page when it cannot be resolved.
     *
     * @param context  Context
     * @param success  receives the resolved uri
     * @param fallback receives the default uri
     *
     * @see #getCAPrivacyNoticeLinkText(Context context)
     */
    private static void prepareCAPrivacyNoticeLinkText(@NonNull Context context,
                                                       @NonNull PrivacySession.Callback success,
                                                       @NonNull PrivacySession.Callback fallback) {

        // Records the start. withGuid("device") stores "device" as the guid parameter.
        PrivacyLog.with()
            .withGuid("device")
            .logEvent(context, PrivacyLog.prepareCaPrivacyNoticeLink);

        // The builder receives only the context and this callback.
        PrivacySession.Request request = PrivacySession.Request.builder(context)
                .callback(new PrivacySession.Callback() {
                    @Override
                    public void success(final PrivacySession.Response legalLinksResponse) {

                        Uri uri = null;
                        if (legalLinksResponse != null) {
                            // Neither String.format nor Uri.parse returns null here, so this
                            // success branch falls back only when the response itself is null.
                            uri = Uri.parse(String.format(PrivacyConstants.CA_PRIVACY_NOTICE_URI,
                                    BuildConfig.PRIVACY_LINK_HOST,
                                    legalLinksResponse.legalLinksResponse.getCaDnsNotice()));
                        }

                        if (uri != null) {
                            PrivacyLog.with()
                                .withGuid("device")
                                .withCaPrivacyNoticeUri(uri)
                                .logEvent(context, PrivacyLog.prepareCaPrivacyNoticeLinkSuccess);

                            success.success(PrivacySession.Response.fromUri(uri));
                        } else {
                            fallback.success(PrivacySession.Response.fromUri(Uri.parse(BuildConfig.DEFAULT_CA_PRIVACY_NOTICE)));
                        }

                    }

                    @Override
                    public void failure(final Exception error) {
                        // Fetch errors are logged with their message before the default uri is
                        // delivered as a success.
                        PrivacyLog.with()
                            .withGuid("device")
                            .withErrorMessage(error.getMessage())
                            .logEvent(context, PrivacyLog.prepareCaPrivacyNoticeLinkFailure);

                        // Any error display the default CA Privacy Notice link leading to the default
                        // CA Privacy Notice web page.
                        fallback.success(PrivacySession.Response.fromUri(Uri.parse(BuildConfig.DEFAULT_CA_PRIVACY_NOTICE)));
                    }
                })
                .build();

        // Starts the fetch on a further pool task, so this method returns before either callback
        // runs.
        prepareLegalLinks(request);
    }

    /**
     * Prepares the Do Not Sell My Personal Info link on a background thread; the result is delivered
     * to the request callback.
     *
     * @param request containing Context, PrivacyAccount and callback.
     *
     * @see #getDoNotSellLinkText(Context context)
     */
    @Deprecated
    public static void prepareDoNotSellLink(@NonNull final PrivacySession.Request request) {
        // Same threading as the CA notice flow.
        PrivacyManager manager = getInstance();
        PrivacyThreadPool.execute(() -> manager.prepareDoNotSellLinkStyledText(request));
    }

    private void prepareDoNotSellLinkStyledText(@NonNull final PrivacySession.Request request) {
        // Resolved links get getDoNotSellLinkText, which may come from remote config. Fallbacks
        // reach the caller through the main executor without passing through withText.
        prepareDoNotSellLinkText(request.context,
                session -> PrivacyThreadPool.execute(() -> {
                    request.context.getMainExecutor().execute(() -> request.callback.success(
                            withText(session, getDoNotSellLinkText(request.context)))
                    );
                }), new PrivacySession.Callback() {
                    @Override
                    public void success(final PrivacySession.Response response) {
                        request.context.getMainExecutor().execute(() -> request.callback.success(response));
                    }

                    @Override
                    public void failure(final Exception error) {
                        request.context.getMainExecutor().execute(() -> request.callback.failure(error));
                    }
                });
    }

    /**
     * Resolves the Do Not Sell uri from the legal links, falling back to the default
     * Do Not Sell page when it cannot be resolved.
     *
     * @param context  Context
     * @param success  receives the resolved uri
     * @param fallback receives the default uri
     *
     * @see #getDoNotSellLinkText(Context context)
     */
    private static void prepareDoNotSellLinkText(@NonNull Context context,
                                                 @NonNull PrivacySession.Callback success,
                                                 @NonNull PrivacySession.Callback fallback) {

        PrivacyLog.with()
            .withGuid("device")
            .logEvent(context, PrivacyLog.prepareDoNotSellLink);

        PrivacySession.Request request = PrivacySession.Request.builder(context)
                .callback(new PrivacySession.Callback() {
                    @Override
                    public void success(final PrivacySession.Response legalLinksResponse) {

                        Uri uri = null;
                        if (legalLinksResponse != null) {
                            // The uri is formatted from the CA_PRIVACY_NOTICE_URI template with
                            // the link host and the caDnsNotice value. The success event records
                            // it under ca_privacy_notice_uri.
                            uri = Uri.parse(String.format(PrivacyConstants.CA_PRIVACY_NOTICE_URI,
                                    BuildConfig.PRIVACY_LINK_HOST,
                                    legalLinksResponse.legalLinksResponse.getCaDnsNotice()));
                        }

                        if (uri != null) {
                            PrivacyLog.with()
                                .withGuid("device")
                                .withCaPrivacyNoticeUri(uri)
                                .logEvent(context, PrivacyLog.prepareDoNotSellLinkSuccess);

                            success.success(PrivacySession.Response.fromUri(uri));
                        } else {
                            // A null response falls back to the default Do Not Sell page.
                            fallback.success(PrivacySession.Response.fromUri(Uri.parse(BuildConfig.DEFAULT_DO_NOT_SELL_MY_PERSONAL_INFORMATION)));
                        }

                    }

                    @Override
                    public void failure(final Exception error) {
                        PrivacyLog.with()
                            .withGuid("device")
                            .withErrorMessage(error.getMessage())
                            .logEvent(context, PrivacyLog.prepareDoNotSellLinkFailure);

                        // Any error display the default Do Not Sell link leading to the default
                        // Do Not Sell web page.
                        fallback.success(PrivacySession.Response.fromUri(Uri.parse(BuildConfig.DEFAULT_DO_NOT_SELL_MY_PERSONAL_INFORMATION)));
                    }
                })
                .build();

        prepareLegalLinks(request);
    }

    /**
     * Prepares the Your Privacy Choices link on a background thread; the result is delivered
     * to the request callback.
     *
     * @param request containing Context, PrivacyAccount and callback.
     */
    public static void prepareYourPrivacyChoicesLink(@NonNull final PrivacySession.Request request) {
        PrivacyManager manager = getInstance();
        PrivacyThreadPool.execute(() -> manager.prepareYourPrivacyChoicesLinkStyledText(request));
    }

    private void prepareYourPrivacyChoicesLinkStyledText(@NonNull final PrivacySession.Request request) {
        // Same two-callback split as the other link flows, with getYourPrivacyChoicesLinkText
        // attached to resolved links.
        prepareYourPrivacyChoicesLinkText(
            request.context,
            session -> PrivacyThreadPool.execute(() -> {
                request.context.getMainExecutor().execute(() -> request.callback.success(
                        withText(session, getYourPrivacyChoicesLinkText(request.context)))
                );
            }),
            new PrivacySession.Callback() {
                @Override
                public void success(final PrivacySession.Response response) {
                    request.context.getMainExecutor().execute(() -> request.callback.success(response));
                }

                @Override
                public void failure(final Exception error) {
                    request.context.getMainExecutor().execute(() -> request.callback.failure(error));
                }
            }
        );
    }


    /**
     * Resolves the Your Privacy Choices uri from the legal links, falling back to the default
     * Privacy Policy page when it cannot be resolved.
     *
     * @param context  Context
     * @param success  receives the resolved uri
     * @param fallback receives the default uri
     *
     * @see #getYourPrivacyChoicesLinkText(Context context)
     */
    private static void prepareYourPrivacyChoicesLinkText(@NonNull Context context,
                                                          @NonNull PrivacySession.Callback success,
                                                          @NonNull PrivacySession.Callback fallback) {

        PrivacyLog.with()
            .withGuid("device")
            .logEvent(context, PrivacyLog.prepareYourPrivacyChoicesLink);

        PrivacySession.Request request = PrivacySession.Request.builder(context)
                .callback(new PrivacySession.Callback() {
                    @Override
                    public void success(final PrivacySession.Response legalLinksResponse) {

                        Uri uri=null;
                        if (legalLinksResponse != null) {
                            // Unlike the CA notice flow, the privacy link from the response is
                            // parsed as given, with no host formatted into a template.
                            uri = Uri.parse(legalLinksResponse.legalLinksResponse.getPrivacy());
                        }

                        if (uri!=null) {
                            PrivacyLog.with()
                                .withGuid("device")
                                .withYourPrivacyChoicesUri(uri)
                                .logEvent(context, PrivacyLog.prepareYourPrivacyChoicesLinkSuccess);

                            success.success(PrivacySession.Response.fromUri(uri));
                        } else {
                            fallback.success(PrivacySession.Response.fromUri(Uri.parse(BuildConfig.DEFAULT_PRIVACY_POLICY)));
                        }

                    }

                    @Override
                    public void failure(final Exception error) {
                        PrivacyLog.with()
                            .withGuid("device")
                            .withErrorMessage(error.getMessage())
                            .logEvent(context, PrivacyLog.prepareYourPrivacyChoicesLinkFailure);

                        // Any error display the default Your Privacy Choices link leading to the default
                        // Privacy Policy web page.
                        fallback.success(PrivacySession.Response.fromUri(Uri.parse(BuildConfig.DEFAULT_PRIVACY_POLICY)));
                    }
                })
                .build();

        prepareLegalLinks(request);
    }


    /**
     * Prepares the privacy dashboard link on a background thread; the result is delivered
     * to the request callback.
     *
     * @param request containing Context, PrivacyAccount and callback.
     */
    public static void prepareDashboard(@NonNull final PrivacySession.Request request) {
        PrivacyManager manager = getInstance();
        PrivacyThreadPool.execute(() -> manager.preparePrivacyDashboardLink(request));
    }

    public static String getPrivacyDashboardLinkText(@NonNull Context context) {
        // Remote-config text comes first, and the bundled privacy_dashboard string is used when it
        // is null or empty.
        String text = PrivacyRemoteConfigManager.INSTANCE.getPrivacyDashboardLinkText(context);

        if (TextUtils.isEmpty(text)) {
            text = context.getString(R.string.privacy_dashboard);
        }

        return text;
    }

    private void preparePrivacyDashboardLink(@NonNull final PrivacySession.Request request) {
        // Resolution delivers the dashboard uri with its text and fallback delivers the default dashboard uri.
        prepareDashboardLinkText(request.context, session -> PrivacyThreadPool.execute(() -> {
            request.context.getMainExecutor().execute(()->
                    request.callback.success(withText(session, getPrivacyDashboardLinkText(request.context))));
                }), new PrivacySession.Callback() {
                    @Override
                    public void success(final PrivacySession.Response response) {
                        request.context.getMainExecutor().execute(()-> request.callback.success(response));
                    }

                    @Override
                    public void failure(final Exception error) {
                        request.context.getMainExecutor().execute(()-> request.callback.failure(error));
                    }
                });
    }

    /**
     * Resolves the privacy dashboard uri, falling back to the default privacy dashboard page
     * when the legal links cannot be fetched.
     *
     * @param context  Context
     * @param success  receives the resolved uri
     * @param fallback receives the default uri
     *
     * @see #prepareDashboard
     */
    private static void prepareDashboardLinkText(@NonNull Context context,
                                                 @NonNull PrivacySession.Callback success,
                                                 @NonNull PrivacySession.Callback fallback) {
        PrivacyLog.with()
                .withGuid("device")
                .logEvent(context, PrivacyLog.prepareDashboard);
        PrivacySession.Request request = PrivacySession.Request.builder(context)
                .callback(new PrivacySession.Callback() {
                    @Override
                    public void success(final PrivacySession.Response session) {
                        // The response content is not read. Any non-null response yields the fixed
                        // dashboard uri formatted with the link host, so only whether the fetch
                        // produced a non-null response matters. A null response gets the default
                        // dashboard.
                        if(session != null) {
                            Uri uri = Uri.parse(String.format(PrivacyConstants.DASHBOARD_URI, BuildConfig.PRIVACY_LINK_HOST));

                            // The dashboard uri is recorded under the trap_uri parameter.
                            PrivacyLog.with()
                                    .withGuid("device")
                                    .withTrapUri(uri)
                                    .logEvent(context, PrivacyLog.dashboardSuccess);

                            success.success(PrivacySession.Response.fromUri(uri));
                        } else {
                            fallback.success(PrivacySession.Response.fromUri(Uri.parse(BuildConfig.DEFAULT_PRIVACY_DASHBOARD)));
                        }

                    }

                    @Override
                    public void failure(final Exception error) {
                        PrivacyLog.with()
                                .withGuid("device")
                                .withErrorMessage(error.getMessage())
                                .logEvent(context, PrivacyLog.dashboardFailure);

                        // Any error display the default privacy dashboard link leading to the default
                        // privacy dashboard web page.
                        fallback.success(PrivacySession.Response.fromUri(Uri.parse(BuildConfig.DEFAULT_PRIVACY_DASHBOARD)));
                    }
                })
                .build();

        prepareLegalLinks(request);
    }

    /**
     * PrivacyManager internal/hidden entry point
     *
     */
    public static void prepareEECCConsentLink(@NonNull final PrivacySession.Request request) {
        // Hands the EECC flow to the pool, where LocalPrivacySession receives the uri, the two
        // event names and the predicate.
        PrivacyManager manager = getInstance();
        PrivacyThreadPool.execute(() -> manager.privacyEeccLink(request));

    }

    private void privacyEeccLink(@NonNull final PrivacySession.Request sessionRequest) {
        new LocalPrivacySession(
            sessionRequest,
            PrivacyConstants.EECC_CONSENT_URI + Identifiers.getLocale(),
            PrivacyLog.fetchEeccConsentPageSuccess,
            PrivacyLog.fetchEeccConsentPageFailure,
            new LocalPrivacySession.FeaturePredicate() {
                @Override
                public boolean verify() {
                    // verify is true when the USA setting is not active for this context and
                    // account.
                    return !PrivacySetting.USA.isActive(
                            sessionRequest.context,
                            sessionRequest.privacyAccount);
                }

                @Override
                public String getFlowLogMessage() {
                    return "Google partner consent link required for G/D user";
                }
            }
        ).prepare();
    }

    /**
     * PrivacyManager internal/hidden entry point
     *
     */
    public static void prepareMailConsentsLink(@NonNull final PrivacySession.Request request) {
        PrivacyManager manager = getInstance();
        PrivacyThreadPool.execute(() -> manager.privacyMailConsentsLink(request));

    }

    private void privacyMailConsentsLink(@NonNull final PrivacySession.Request sessionRequest) {
        new LocalPrivacySession(
                sessionRequest,
                PrivacyConstants.MAIL_CONSENTS_URI + Identifiers.getLocale(),
                PrivacyLog.fetchMailConsentsPageSuccess,
                PrivacyLog.fetchMailConsentsPageFailure,
                new LocalPrivacySession.FeaturePredicate() {
                    @Override
                    public boolean verify() {
                        // True for non-US users and for any call without an account. A signed-in
                        // account with USA active gives false, while a null account gives true
                        // whatever isActive returns. isActive is still called first, with the null
                        // account.
                        return (!PrivacySetting.USA.isActive(
                                sessionRequest.context,
                                sessionRequest.privacyAccount) ||
                                sessionRequest.privacyAccount == null);
                    }

                    @Override
                    public String getFlowLogMessage() {
                        return "Show Mail consents link for non US or anonymous user";
                    }
                }
        ).prepare();
    }

    public static void preparePartnerConsentLink(@NonNull final PrivacySession.Request request) {
        PrivacyManager manager = getInstance();
        PrivacyThreadPool.execute(() -> manager.privacyPartnerConsentLink(request));
    }

    private void privacyPartnerConsentLink(@NonNull final PrivacySession.Request sessionRequest) {
        // Here the uri is a parsed Uri from build config rather than a locale-suffixed string.
        new LocalPrivacySession(
            sessionRequest,
            Uri.parse(BuildConfig.PARTNER_PRIVACY_CENTER),
            PrivacyLog.fetchPceConsentPageSuccess,
            PrivacyLog.fetchPceConsentPageFailure,
            new LocalPrivacySession.FeaturePredicate() {
                @Override
                public boolean verify() {
                    // The opposite test to the EECC flow: verify holds only when USA is active.
                    return PrivacySetting.USA.isActive(
                            sessionRequest.context,
                            sessionRequest.privacyAccount);
                }

                @Override
                public String getFlowLogMessage() {
                    return "Google partner consent link required for US user";
                }
            }
        ).prepare();
    }

    /**
     * Registers the specified client to be notified of privacy events and allowed to contribute
     * identifiers to privacy server calls.
     * If client is already registered, this method simply returns
     *
     * @param client PrivacyClient
     */
    public static void registerClient(@NonNull PrivacyClient client) {
        // A null client fails at once, on the caller's thread, with this message.
        Objects.requireNonNull(client, "Privacy clients cannot be null");

        PrivacyManager manager = getInstance();

        // Adding and notifying happen later on the pool, so getClientIdentifiers may not see the
        // client right after this returns. onClientAdded runs even when the set already held an
        // equal client, because the result of add is ignored.
        PrivacyThreadPool.execute(()-> {
            manager.clients.add(client);

            PrivacyTrapsManager.with(client.getContext()).onClientAdded(client);
        });
    }

    public static Map<String, String> getClientIdentifiers() {
        Set<PrivacyClient> clients = getInstance().clients;
        Map<String, String> identifiers = new HashMap<>();

        // Clients are merged in registration order, and a later client's value replaces an earlier
        // one for the same key. For example, clients with a=1 and then a=2 give a=2. With no
        // clients the map is empty.
        for (PrivacyClient privacyClient: clients) {
            identifiers.putAll(privacyClient.getIdentifiers());
        }

        return identifiers;
    }

    public static boolean isDoNotSellRequired(Context context, IPrivacyAccount privacyAccount) {
        // Do not sell link is required for CCPA or US jurisdictions, except on TV devices
        ConsentRecord consentRecord = PrivacyTrapsManager.getInstance(context).getConsentRecordByGuid(privacyAccount == null ? null : privacyAccount.getGUID());
        // The record is looked up by the account's GUID, or by null when there is no account. Case
        // is ignored, so "us" or "ccpa" counts. A null consentValues map, a missing key or any
        // other value such as "GDPR" leaves this false.
        boolean isCaLocation = false;
        if (consentRecord.consentValues != null && consentRecord.consentValues.containsKey("jurisdictionType")) {
            String jurisdiction = consentRecord.consentValues.get("jurisdictionType");
            isCaLocation = jurisdiction.equalsIgnoreCase("CCPA") || jurisdiction.equalsIgnoreCase("US");
        }
        return isCaLocation && !PrivacyUtil.isTelevision(context);
    }

    /**
     * Create header containing device identifiers
     * @param context application context
     * @param guid account guid
     * @return headers
     */
    public static Map<String, String> getDeviceIdentifierHeaderForAccount(@NonNull Context context, @Nullable String guid) {
        // The single header joins the A1 and A3 cookie strings for the given guid, which may be
        // null, with a semicolon, as in "a1;a3".
        Map<String, String> header = new HashMap<>();
        ACookieData aCookieData = ACookieProvider.getInstance(context).getACookieForAccount(guid);
        header.put("x-device-identifiers", aCookieData.getA1CookieString() + ";" +
                aCookieData.getA3CookieString());
        return header;
    }

}
