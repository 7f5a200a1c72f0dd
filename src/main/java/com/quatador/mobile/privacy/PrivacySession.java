/*
 * Builds the request state for a privacy session and turns a device-session JSON reply into
 * Response objects whose URI points at a privacy page. A Request, made through Builder, generates
 * a random 32-character nonce (or "tvApp" on television), hashes it with SHA-256 into a URL-safe
 * Base64 verifier, and captures the host namespace and locale. Each Response factory chooses
 * scheme, host and path, then appendCommonParameters adds the reply's session id, the verifier,
 * the language and any login hint. Dashboard and sell-info responses copy a short link and
 * description from LegalLinksResponse when one is given.
 */
package com.quatador.mobile.privacy;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Objects;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds privacy session requests and the responses that point to the privacy pages.
 */
public class PrivacySession {

    @VisibleForTesting
    public PrivacySession() {
        // Every attempt to instantiate the outer class throws; it only groups the nested types.
        throw new UnsupportedOperationException();
    }

    public static class SessionIdGenerator {
        public static final Random random = new SecureRandom();
        public static final char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".toCharArray();
    
        @NonNull
        public static String randomAlphanumeric() {
            // Draws 32 characters uniformly from the 62-symbol alphabet via SecureRandom, about 32
            // × 5.95 ≈ 190 bits of randomness per id.
            char[] characters = new char[32];
        
            for (int i = 0; i < characters.length; i++) {
                characters[i] = alphabet[random.nextInt(alphabet.length)];
            }
            return new String(characters);
        }
    }

    /**
     * Result channel for a Request; failure has an empty default, so an implementer that overrides
     * only success drops errors.
     */
    public interface Callback {

        void success(Response response);

        default void failure(Exception exception) {
        }
    }

    /**
     * Result holder whose fields are filled by whichever factory built it; fields that factory
     * does not set stay null.
     */
    public static class Response implements ResponseConstants {

        public Uri uri;
        public Uri privacyUri;
        public Uri tosUri;
        public Uri shortUri;
        public String sessionId;
        public Date sessionExpiryTime; // ie, when the cookie/device session expires
        public String localizedDescription;
        public LegalLinksResponse legalLinksResponse;

        /**
         * Builds the Uri at once, so later changes to the builder do not reach this response.
         */
        public Response(@NonNull Uri.Builder builder) {
            this.uri = builder.build();
        }

        /**
         * Appends device_session_id, device_verifier and lang in that order, then login_hint only
         * when it is non-null and non-empty, mutating and returning the same builder. A ca-notice
         * link thus has the query order locale, brand, device_session_id, device_verifier, lang,
         * login_hint.
         */
        public static Uri.Builder appendCommonParameters(Uri.Builder uriBuilder,
                                                  String sessionId, Request input) {
            uriBuilder.appendQueryParameter(PARAMETER_SESSION_ID, sessionId)
                    .appendQueryParameter(PARAMETER_VERIFIER, input.verifier)
                    .appendQueryParameter(PARAMETER_LANG, input.lang)
                    ;

            if (input.loginHint != null && input.loginHint.length() != 0) {
                uriBuilder.appendQueryParameter(PARAMETER_LOGIN_HINT, input.loginHint);
            }

            return uriBuilder;
        }

        public static Response createCaNoticeResponse(JSONObject response,
                                               Request input) throws JSONException {

            Uri.Builder uriBuilder = new Uri.Builder();

            uriBuilder.scheme("https")
                    .authority(getGuceHost(input.context, input.host))
                    .appendPath("ca-notice")
                    .appendQueryParameter(PARAMETER_LOCALE, input.lang);

            if (!TextUtils.isEmpty(input.brand)) {
                uriBuilder.appendQueryParameter(PARAMETER_BRAND, input.brand);
            }

            String sessionId = response.getString(PARAMETER_SESSION_ID);
            appendCommonParameters(uriBuilder, sessionId, input);

            final Response outputObject = new Response(uriBuilder);
            outputObject.sessionId = sessionId;
            outputObject.sessionExpiryTime = getExpiryDate(response);
            return outputObject;
        }

        /**
         * Same shape as createCaNoticeResponse but on the state-controls path, with the given
         * state added after the optional brand.
         */
        public static Response createStateControlsResponse(JSONObject response,
                                                    Request input, String state) throws JSONException {

            Uri.Builder uriBuilder = new Uri.Builder();

            uriBuilder.scheme("https")
                    .authority(getGuceHost(input.context, input.host))
                    .appendPath("state-controls")
                    .appendQueryParameter(PARAMETER_LOCALE, input.lang);

            if (!TextUtils.isEmpty(input.brand)) {
                uriBuilder.appendQueryParameter(PARAMETER_BRAND, input.brand);
            }

            uriBuilder.appendQueryParameter(PARAMETER_STATE, state);

            String sessionId = response.getString(PARAMETER_SESSION_ID);
            appendCommonParameters(uriBuilder, sessionId, input);

            final Response outputObject = new Response(uriBuilder);
            outputObject.sessionId = sessionId;
            outputObject.sessionExpiryTime = getExpiryDate(response);
            return outputObject;
        }

        /**
         * Chooses the page by isDoNotSellRequired: when true, the guce privacy-dashboard path with
         * locale and optional brand, its host formatted directly so getGuceHost's staging switch
         * does not apply; otherwise the root of <host>.mydashboard.quatador.com.
         */
        public static Response createPrivacyDashboardResponse(JSONObject jsonResponse,
                                                       LegalLinksResponse linksResponse,
                                                       Request request) throws JSONException {
            String sessionId = jsonResponse.getString(PARAMETER_SESSION_ID);
            Uri.Builder uriBuilder;
            if (PrivacyManager.isDoNotSellRequired(request.context, request.privacyAccount)) {
                uriBuilder = new Uri.Builder().scheme("https")
                        .authority(String.format("guce.%s.com", request.host))
                        .appendPath("privacy-dashboard")
                        .appendQueryParameter(PARAMETER_LOCALE, request.lang);

            if (!TextUtils.isEmpty(request.brand)) {
                uriBuilder.appendQueryParameter(PARAMETER_BRAND, request.brand);
                }
            } else {
                uriBuilder = new Uri.Builder().scheme("https")
                        .authority(String.format("%s.mydashboard.quatador.com", request.host));
            }

            appendCommonParameters(uriBuilder, sessionId, request);

            final Response outputObject = new Response(uriBuilder);
            // Session id, expiry, short link and description are copied only when legal links were
            // supplied; without them the response carries just the uri.
            if (linksResponse != null) {
                outputObject.shortUri = Uri.parse(linksResponse.getPrivacyDashboardLink());
                outputObject.sessionId = sessionId;
                outputObject.sessionExpiryTime = getExpiryDate(jsonResponse);
                outputObject.localizedDescription = linksResponse.getPrivacyDashboardDescription();
            }

            return outputObject;
        }

        /**
         * Uses the guce manage-selling-my-info page only when the traps manager says the link
         * should show and do-not-sell is required; if either is false it falls back to the
         * dashboard's guc-redirect with app=sellPersonalInformation.
         */
        public static Response createManageSellInfoResponse(JSONObject jsonResponse,
                                                     LegalLinksResponse linksResponse,
                                                     Request request) throws JSONException {
            Uri.Builder uriBuilder;
            PrivacyTrapsManager trapsManager = PrivacyTrapsManager.getInstance(request.context);
            String sessionId = jsonResponse.getString(PARAMETER_SESSION_ID);
            if (trapsManager.shouldShowDoNotSellLink(request.privacyAccount)
                    && PrivacyManager.isDoNotSellRequired(request.context, request.privacyAccount)) {
                uriBuilder = new Uri.Builder().scheme("https")
                        .authority(String.format("guce.%s.com", request.host))
                        .appendPath("manage-selling-my-info")
                        .appendQueryParameter(PARAMETER_LOCALE, request.lang);
                if (!TextUtils.isEmpty(request.brand)) {
                    uriBuilder.appendQueryParameter(PARAMETER_BRAND, request.brand);
                }
            } else {
                uriBuilder = new Uri.Builder().scheme("https")
                        .authority(String.format("%s.mydashboard.quatador.com", request.host))
                        .appendPath("guc-redirect")
                        .appendQueryParameter(PARAMETER_APP, PARAMETER_APP_VALUE_SELL_PERSONAL_INFO);
            }

            appendCommonParameters(uriBuilder, sessionId, request);

            final Response outputObject = new Response(uriBuilder);
            if(linksResponse != null) {
                outputObject.shortUri = Uri.parse(linksResponse.getManageSellInfoLink());
                outputObject.sessionId = sessionId;
                outputObject.sessionExpiryTime = getExpiryDate(jsonResponse);
                outputObject.localizedDescription = linksResponse.getManageSellInfoDescription();
            }

            return outputObject;
        }

        /**
         * Builds a guc-redirect link with cardType=group and app=mailConsents; only uri is set, so
         * sessionId and expiry stay null on the result.
         */
        public static Response createMailConsentsResponse(JSONObject jsonResponse, Request request) throws JSONException {
            Uri.Builder uriBuilder = new Uri.Builder().scheme("https")
                    .authority(String.format("%s.mydashboard.quatador.com", request.host))
                    .appendPath("guc-redirect")
                    .appendQueryParameter(PARAMETER_CARD_TYPE, PARAMETER_APP_VALUE_CARD_TYPE) // group
                    .appendQueryParameter(PARAMETER_APP, PARAMETER_APP_VALUE_MAIL_CONSENTS); // mail consents

            String sessionId = jsonResponse.getString(PARAMETER_SESSION_ID);
            appendCommonParameters(uriBuilder, sessionId, request);

            return new Response(uriBuilder);
        }

        /**
         * Same guc-redirect shape with app=generalAnalysisConsent; only uri is set on the result.
         */
        public static Response createGeneralAnalysisConsentResponse(JSONObject jsonResponse, Request request) throws JSONException {
            Uri.Builder uriBuilder = new Uri.Builder().scheme("https")
                    .authority(String.format("%s.mydashboard.quatador.com", request.host))
                    .appendPath("guc-redirect")
                    .appendQueryParameter(PARAMETER_APP, PARAMETER_APP_VALUE_EECC_CONSENT);

            String sessionId = jsonResponse.getString(PARAMETER_SESSION_ID);
            appendCommonParameters(uriBuilder, sessionId, request);

            return new Response(uriBuilder);
        }

        /**
         * Same guc-redirect shape with app=thirdPartyContentEmbed; only uri is set on the result.
         */
        public static Response createThirdPartyContentEmbedResponse(JSONObject jsonResponse, Request request) throws JSONException {
            Uri.Builder uriBuilder = new Uri.Builder().scheme("https")
                    .authority(String.format("%s.mydashboard.quatador.com", request.host))
                    .appendPath("guc-redirect")
                    .appendQueryParameter(PARAMETER_APP, PARAMETER_APP_VALUE_PCE_CONCENT); // 3PCE consent

            String sessionId = jsonResponse.getString(PARAMETER_SESSION_ID);
            appendCommonParameters(uriBuilder, sessionId, request);

            return new Response(uriBuilder);
        }

        /**
         * Holds only the legal page links; uri stays null, so callers read privacyUri and tosUri
         * instead.
         */
        public static Response fromLegalLinks(LegalLinksResponse legalLinksResponse) {
            final Response response = new Response();
            response.privacyUri = Uri.parse(legalLinksResponse.getPrivacy());
            response.tosUri = Uri.parse(legalLinksResponse.getUtos());
            response.legalLinksResponse = legalLinksResponse;
            return response;
        }

        /**
         * Leaves every field null; the from* factories fill in what they need.
         */
        public Response() {
        }

        /** A response that is just the page to open. */
        public static Response fromUri(Uri uri) {
            final Response response = new Response();
            response.uri = uri;
            return response;
        }

        /** A response that is just the text of a link. */
        public static Response fromString(String text) {
            final Response response = new Response();
            response.localizedDescription = text;
            return response;
        }

        /**
         * Reads expires_in as an absolute time in epoch seconds and converts to ms, e.g. 2,000
         * becomes 2,000,000 ms; a missing value reads as 0 and gives a Date at the epoch.
         */
        public static Date getExpiryDate(JSONObject response) {
            long expiryTime = response.optLong(PARAMETER_EXPIRATION);
            return new Date(expiryTime * 1000L);
        }

        /**
         * Picks the staging host when the traps manager has useStagingServer set, e.g. namespace
         * "foo" gives "stage.guce.foo.com" instead of "guce.foo.com".
         */
        public static String getGuceHost(Context context, String hostname) {
            final PrivacyTrapsManager trapsManager = PrivacyTrapsManager.getInstance(context);
            if (trapsManager.useStagingServer) {
                return String.format("stage.guce.%s.com", hostname);
            } else {
                return String.format("guce.%s.com", hostname);
            }
        }

        public String getLocalizedDescription() {
            return localizedDescription;
        }

        public Uri getPrivacyUri() {
            return privacyUri;
        }

        public Date getSessionExpiryTime() {
            return sessionExpiryTime;
        }

        public String getSessionId() {
            return sessionId;
        }

        public Uri getShortUri() {
            return shortUri;
        }

        public Uri getTosUri() {
            return tosUri;
        }
    }

    /**
     * Immutable snapshot of one session request; the nonce, verifier, host and language are all
     * fixed when it is built.
     */
    public static class Request implements RequestConstants {

        public final Context context;
        public final Callback callback;
        public final IPrivacyAccount privacyAccount;
        public final String sessionNonce;
        public final String verifier;
        public final String loginHint;
        public final String lang;
        public final String host;
        public final String applicationSource;
        public final String brand;

        /**
         * Package-private, so outside callers go through Builder.build(); applicationSource always
         * comes from the context's package name.
         */
        Request(Builder builder) {
            this.context = builder.context;
            this.applicationSource = this.context.getPackageName();
            this.callback = builder.callback;
            this.loginHint = builder.loginHint;

            // On television the nonce is the fixed "tvApp", so its verifier is identical for every
            // TV request; elsewhere each Request gets a fresh 32-character nonce.
            if (PrivacyUtil.isTelevision(this.context)) {
                this.sessionNonce = "tvApp";
            } else {
                this.sessionNonce = SessionIdGenerator.randomAlphanumeric();
            }

            MessageDigest digest = null;

            try {
                digest = MessageDigest.getInstance("SHA-256");
            } catch (NoSuchAlgorithmException e) {
                // Disregard exception. Cannot happen.
            }

            // The nonce holds only ASCII letters and digits, and Android's default charset is
            // UTF-8, so these bytes are one per character.
            digest.update(sessionNonce.getBytes(Charset.defaultCharset()));

            // URL-safe Base64 without padding or line wraps.
            this.verifier = Base64.encodeToString(digest.digest(),
                    Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);

            // The namespace fills the %s in every host name the response factories format.
            this.host = Identifiers.getNamespace(this.context);
            this.lang = Identifiers.getLocale();
            this.privacyAccount = builder.privacyAccount;
            this.brand = builder.brand;
        }

        @NonNull
        public static Builder builder(@NonNull Context context) {
            return new Builder(context);
        }

        public static final class Builder {
            public Context context;
            public String loginHint;
            public Callback callback;
            public IPrivacyAccount privacyAccount;
            public String brand;

            /**
             * Public construction is blocked; use Request.builder(context), which also rejects a
             * null context.
             */
            public Builder() {
                throw new UnsupportedOperationException("Cannot create instance");
            }

            Builder(@NonNull Context context) {
                Objects.requireNonNull(context, "Context cannot be null");
                this.context = context;
            }

            /**
             * Ignores its argument; Request takes applicationSource from the package name.
             */
            @Deprecated
            public Builder applicationSource(@NonNull String applicationSource) {
                return this;
            }

            public Builder loginHint(@NonNull String loginHint) {
                this.loginHint = loginHint;
                return this;
            }

            public Builder callback(@NonNull Callback callback) {
                this.callback = callback;
                return this;
            }

            public Builder privacyAccount(@NonNull IPrivacyAccount account) {
                this.privacyAccount = account;
                return this;
            }

            /**
             * Sets the brand code that is passed to the privacy pages.
             */
            public Builder brand(@NonNull String brand) {
                this.brand = brand;
                return this;
            }

            @NonNull
            public Request build() {
                return new Request(this);
            }
        }
    }
}
