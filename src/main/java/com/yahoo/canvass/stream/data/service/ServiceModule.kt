/*
 * Dagger module that turns the SDK's Canvass.Config into the networking graph: interceptors, an
 * OkHttpClient, Retrofit, CanvassApi, and several values read straight from the config. The
 * constructor picks the API base URL once. That URL's string form is handed to the cookie,
 * authentication and signing interceptors, so they act only on requests under that prefix.
 * provideOkHttpClient builds the chain: V2 uses AuthenticationInterceptor, V1 uses cookies and
 * then OAuth signing, and caller-configured interceptors are added after the built-in ones.
 * provideRetrofit ties the base URL and client together, and provideCanvassApi creates the service
 * from that Retrofit.
 */
package com.yahoo.canvass.stream.data.service

import android.content.Context
import android.os.AsyncTask
import android.os.Build
import com.evnolin.mobile.acookieprovider.ACookieProvider
import com.yahoo.canvass.api.AuthenticationProvider
import com.yahoo.canvass.api.Canvass
import com.yahoo.canvass.api.CookieProvider
import com.yahoo.canvass.api.CustomTheme
import com.yahoo.canvass.common.network.ConnectionInterceptor
import com.yahoo.canvass.common.network.GzipRequestInterceptor
import com.yahoo.canvass.common.network.NetworkLoggingInterceptor
import com.yahoo.canvass.common.network.UserAgentInterceptor
import com.yahoo.canvass.stream.external.api.UserAuthenticationListener
import com.yahoo.mobile.client.share.yokhttp.TelemetryLogInterceptor
import com.yahoo.mobile.client.share.yokhttp.YOkHttp
import dagger.Module
import dagger.Provides
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import okhttp3.ConnectionSpec
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import se.akerfeldt.okhttp.signpost.OkHttpOAuthConsumer
import se.akerfeldt.okhttp.signpost.SigningInterceptor

@Module
internal class ServiceModule constructor(config: Canvass.Config) {
    /**
     * Holds the application context rather than the given one. It is null when the config has no
     * context, and provideContext then throws a NullPointerException through the !! operator.
     */
    private val context: Context?
    private val config: Canvass.Config
    /**
     * These lists may hold null entries, which provideOkHttpClient filters out. They are replaced
     * only by non-empty config lists, so a null or empty config list keeps the empty default.
     */
    private var networkInterceptors: List<Interceptor?>
    private var applicationInterceptors: List<Interceptor?>
    /**
     * The list is mutable because provideOkHttpClient adds CLEARTEXT to it in mock mode.
     */
    private val defaultConnectionSpec: MutableList<ConnectionSpec> = ArrayList()
    /**
     * This is null when the chosen URL string fails to parse. provideBaseUrl then throws, and the
     * interceptors receive the string "null", because Kotlin's toString on a null receiver returns
     * "null".
     */
    private var apiUrl: HttpUrl?
    private val userAuthenticationListener: UserAuthenticationListener?


    /**
     * Service module.
     *
     * @param config Config with which this SDK had been initialized.
     */
    init {
        context = config.context?.applicationContext
        this.config = config
        networkInterceptors = emptyList()
        applicationInterceptors = emptyList()
        // Both specs are allowed, so a server that rejects the modern TLS set can still be reached
        // with the compatible one.
        defaultConnectionSpec.add(ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).build())
        defaultConnectionSpec.add(ConnectionSpec.Builder(ConnectionSpec.COMPATIBLE_TLS).build())

        config.networkInterceptors?.let {
            if (it.isNotEmpty()) {
                networkInterceptors = it
            }
        }

        config.applicationInterceptors?.let {
            if (it.isNotEmpty()) {
                applicationInterceptors = it
            }
        }
        // the API endpoint name (system property canvass.apiEndpoint); "Mock" selects the local mock server
        apiUrl = when {
            // The Mock check wins over the config flags, and the property is compared
            // case-insensitively. Otherwise, isV2 and isStaging pick one of four constants; for
            // example, isV2=false with isStaging=true gives STAGING_API_URL_V1.
            API_ENDPOINT.equals("Mock", ignoreCase = true) -> MOCK_API_URL.toHttpUrlOrNull()
            config.isV2 -> if (config.isStaging) STAGING_API_URL_V2.toHttpUrlOrNull() else PRODUCTION_API_URL_V2.toHttpUrlOrNull()
            else -> if (config.isStaging) STAGING_API_URL_V1.toHttpUrlOrNull() else PRODUCTION_API_URL_V1.toHttpUrlOrNull()
        }
        userAuthenticationListener = config.userAuthenticationListener
    }

    /**
     * Generates an [OkHttpClient.Builder] from the configured client, or a new one
     * with the Canvass timeouts when no client is configured.
     */
    private fun generateOkHttpClientBuilder(): OkHttpClient.Builder {
        // A configured client keeps its own timeouts and interceptors. The 10-second connect, read
        // and write timeouts apply only to a new client from YOkHttp.create.
        val okHttpClient: OkHttpClient.Builder = if (config.okHttpClient != null) {
            config.okHttpClient!!.newBuilder()
        } else {
            YOkHttp.create(emptyList()).newBuilder()
            .connectTimeout(CANVASS_TIMEOUT_IN_MILLISECONDS.toLong(), TimeUnit.MILLISECONDS)
            .readTimeout(CANVASS_TIMEOUT_IN_MILLISECONDS.toLong(), TimeUnit.MILLISECONDS)
            .writeTimeout(CANVASS_TIMEOUT_IN_MILLISECONDS.toLong(), TimeUnit.MILLISECONDS)
        }

        return okHttpClient
    }

    @Singleton
    @Provides
    internal fun provideACookieProvider(context: Context): ACookieProvider? {
        return ACookieProvider.getInstance(context);
    }

    @Singleton
    @Provides
    internal fun provideAuthenticationInterceptor(
                    authenticationProvider: AuthenticationProvider?,
                    aCookieProvider: ACookieProvider?): AuthenticationInterceptor {
        return AuthenticationInterceptor(authenticationProvider, aCookieProvider,
                config.cpNamespace, config.oAuthApiKey, apiUrl?.toUrl().toString())
    }

    @Singleton
    @Provides
    internal fun provideBaseUrl(): HttpUrl {
        // This throws if the base URL failed to parse in the constructor.
        return apiUrl!!
    }

    @Singleton
    @Provides
    internal fun provideCanvassApi(retrofit: Retrofit): CanvassApi {
        return retrofit.create(CanvassApi::class.java)
    }

    @Singleton
    @Provides
    internal fun provideConnectionInterceptor(): ConnectionInterceptor {
        return ConnectionInterceptor()
    }

    /*
     * Application context.
     */
    @Singleton
    @Provides
    internal fun provideContext(): Context {
        return context!!
    }

    @Singleton
    @Provides
    internal fun provideCookieInterceptor(cookieProvider: CookieProvider?, aCookieProvider: ACookieProvider?): CookieInterceptor {
        // The URL prefix here is the same string given to the authentication and signing
        // interceptors, so all three match the same requests.
        return CookieInterceptor(cookieProvider, aCookieProvider, apiUrl?.toUrl().toString())
    }

    /*
     * Provider for authentication cookies.
     */
    @Singleton
    @Provides
    internal fun provideCookieProvider(): CookieProvider? {
        return config.cookieProvider
    }

    /*
     * [CustomTheme] object for Canvass settings.
     */
    @Singleton
    @Provides
    internal fun provideCustomTheme(): CustomTheme {
        return config.customTheme ?: CustomTheme.Builder().build()
    }

    @Singleton
    @Provides
    internal fun provideOAuthSigningInterceptor(okHttpOAuthConsumer: OkHttpOAuthConsumer): SigningInterceptor {
        return CanvassSigningInterceptor(apiUrl?.toUrl().toString(), okHttpOAuthConsumer)
    }

    @Singleton
    @Provides
    internal fun provideOkHttpClient(
            canvassNetworkInterceptor: NetworkLoggingInterceptor,
            telemetryLogInterceptor: TelemetryLogInterceptor,
            cookieInterceptor: CookieInterceptor,
            authenticationInterceptor: AuthenticationInterceptor,
            userAgentInterceptor: UserAgentInterceptor,
            gzipRequestInterceptor: GzipRequestInterceptor,
            signingInterceptor: SigningInterceptor,
            connectionInterceptor: ConnectionInterceptor): OkHttpClient {
        val httpClientBuilder = generateOkHttpClientBuilder()

        // Mock mode adds no built-in interceptors and only allows cleartext. Without
        // ConnectionSpec.CLEARTEXT, OkHttp refuses the plain http mock URL.
        if (API_ENDPOINT.equals("Mock", ignoreCase = true)) {
            defaultConnectionSpec.add(ConnectionSpec.CLEARTEXT)
        } else {
            // OkHttp runs application interceptors in the order they were added. So the cookie
            // interceptor sees each request before signing, and its retry through chain.proceed
            // passes through signing and every later interceptor again.
            if (config.isV2) {
                httpClientBuilder.addInterceptor(authenticationInterceptor)
            } else {
                httpClientBuilder.addInterceptor(cookieInterceptor)
                httpClientBuilder.addInterceptor(signingInterceptor)
            }
            httpClientBuilder.addInterceptor(canvassNetworkInterceptor)
            httpClientBuilder.addInterceptor(telemetryLogInterceptor)
            httpClientBuilder.addInterceptor(userAgentInterceptor)
            httpClientBuilder.addInterceptor(gzipRequestInterceptor)
            httpClientBuilder.addInterceptor(connectionInterceptor)
        }

        // Caller interceptors are added after the built-ins, so caller application interceptors
        // run innermost among application interceptors, and network interceptors run once a
        // connection exists.
        networkInterceptors.filterNotNull().forEach { httpClientBuilder.addNetworkInterceptor(it) }
        applicationInterceptors.filterNotNull().forEach { httpClientBuilder.addInterceptor(it) }

        // This replaces whatever connection specs a configured client carried with the two TLS
        // specs, plus CLEARTEXT in mock mode.
        httpClientBuilder.connectionSpecs(defaultConnectionSpec)

        return httpClientBuilder.build()
    }

    /*
     * An OkHttpOAuthConsumer instance.
     */
    @Singleton
    @Provides
    internal fun provideOkHttpOAuthConsumer(): OkHttpOAuthConsumer {
        // The consumer is built from the configured OAuth key and secret, and
        // CanvassSigningInterceptor uses it to sign V1 requests.
        val okHttpOAuthConsumer = OkHttpOAuthConsumer(config.oAuthApiKey,
                config.oAuthApiSecret)

        // Setting the Oauth 1.0 token.
        okHttpOAuthConsumer.setTokenWithSecret(okHttpOAuthConsumer.token, okHttpOAuthConsumer.tokenSecret)
        return okHttpOAuthConsumer
    }

    @Singleton
    @Provides
    internal fun provideRetrofit(baseUrl: HttpUrl, client: OkHttpClient): Retrofit {
        // The Gson converter maps JSON bodies, and the RxJava3 adapter lets CanvassApi methods
        // return RxJava types.
        return Retrofit.Builder()
                .client(client)
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build()
    }

    @Singleton
    @Provides
    internal fun provideTelemetryLogInterceptor(): TelemetryLogInterceptor {
        // The telemetry interceptor is created with a retry count of
        // MAX_REQUEST_RETRIES_FROM_TELEMETRY, which is 0.
        return TelemetryLogInterceptor.create(context, MAX_REQUEST_RETRIES_FROM_TELEMETRY)
    }

    /*
     * Provider for a thread pool.
     */
    @Singleton
    @Provides
    internal fun provideThreadPool(): Executor {
        // When the config gives no executor, the shared AsyncTask pool is used.
        return config.threadPool ?: AsyncTask.THREAD_POOL_EXECUTOR
    }

    /*
     * Authentication provider for OAuth 2.0 token.
     */
    @Singleton
    @Provides
    internal fun provideTokenProvider(): AuthenticationProvider? {
        return config.authenticationProvider
    }

    @Singleton
    @Provides
    internal fun provideUserAgentInterceptor(): UserAgentInterceptor {
        // The header value is built from the device API level; for example, level 30 gives
        // "Android 30".
        return UserAgentInterceptor("Android ${Build.VERSION.SDK_INT}")
    }

    @Singleton
    @Provides
    internal fun userAuthenticationListener(): UserAuthenticationListener? {
        return userAuthenticationListener
    }

    companion object {
        /**
         * Maximum number of times the Canvass SDK retries sending request to Canvass backend services.
         */
        private const val MAX_REQUEST_RETRIES_FROM_TELEMETRY = 0

        /**
         * Retrofit requires a base URL that ends in "/", so each endpoint constant keeps its
         * trailing slash. MOCK_API_URL and API_ENDPOINT are getters, so their system properties
         * are read again on every access.
         */
        const val PRODUCTION_API_URL_V1 = "https://canvass-yql.media.yahoo.com/api/canvass/v1/"

        const val STAGING_API_URL_V1 = "https://canvass-yql-staging.media.yahoo.com/api/canvass/v1/"

        const val PRODUCTION_API_URL_V2 = "https://canvass-yql.media.yahoo.com/api/canvass/v2/"

        const val STAGING_API_URL_V2 = "https://canvass-yql-staging.media.yahoo.com/api/canvass/v2/"

        /** The mock server's address: system property canvass.mockApiUrl, else this machine's port 1337. */
        val MOCK_API_URL: String get() = System.getProperty("canvass.mockApiUrl") ?: "http://127.0.0.1:1337/"

        /** Which endpoint to use: system property canvass.apiEndpoint ("Mock", or empty for the configured host). */
        private val API_ENDPOINT: String get() = System.getProperty("canvass.apiEndpoint") ?: ""

        /**
         * Maximum amount of milliseconds before Canvass SDK times out sending a request to Canvass backend.
         */
        private const val CANVASS_TIMEOUT_IN_MILLISECONDS = 10_000
    }
}
