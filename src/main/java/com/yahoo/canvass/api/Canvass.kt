package com.yahoo.canvass.api

import android.app.Activity
import android.content.Context
import com.yahoo.canvass.stream.data.entity.count.CanvassMessagesCount
import com.yahoo.canvass.stream.data.entity.message.Author
import com.yahoo.canvass.stream.external.api.CanvassParams
import com.yahoo.canvass.stream.external.api.UserAuthenticationListener
import com.yahoo.canvass.stream.internal.api.CanvassImpl
import com.yahoo.canvass.stream.ui.view.fragment.StreamFragment
import com.yahoo.canvass.userprofile.data.entity.useractivity.meta.UserActivityMeta
import com.yahoo.canvass.widget.carousel.ui.view.views.Carousel
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import java.util.concurrent.Executor
import kotlin.jvm.JvmStatic
import okhttp3.Interceptor
import okhttp3.OkHttpClient

/**
 * Contract to provide methods that allows the top level app which integrates Canvass library to communicate with
 * Canvass library.
 *
 */
interface Canvass {

    companion object {
        /**
         * Null until the first init; each later init replaces it.
         */
        private var instance: Canvass? = null

        /**
         * Initializes the global [Canvass] instance with provided discussions configuration.
         * This method can be called several times with in the application.
         *
         * @param config [Canvass.Config]
         */
        @JvmStatic
        fun init(config: Config) {
            // A new CanvassImpl is built on every call and replaces the previous one. References
            // obtained earlier from getInstance still point at the old instance.
            instance = CanvassImpl(config)
        }

        /**
         * Checks whether the global [Canvass] instance is initialized.
         *
         * @return true it is initialized, false otherwise
         */
        @JvmStatic
        fun isInitialized() = instance != null

        /**
         * Gets the global [Canvass] instance
         *
         * @return global [Canvass] instance if it was initialized, throws [IllegalStateException] otherwise
         * @throws IllegalStateException when [Canvass] hasn't been initialized
         */
        @JvmStatic
        fun getInstance(): Canvass = instance ?: throw IllegalStateException("Canvass hasn't been initialized!")
    }

    /**
     * The private constructor means only Builder.build can create a Config, so every Config has
     * passed its checks. Values are read from the builder once here, and setter calls after build
     * do not change this Config.
     */
    class Config private constructor(builder: Builder) {

        /**
         * Never null in a built Config, because build rejects a null context. The type stays
         * nullable to match the builder.
         */
        val context: Context? = builder.context
        val networkInterceptors: List<Interceptor>? = builder.networkInterceptors
        val applicationInterceptors: List<Interceptor>? = builder.applicationInterceptors
        val cookieProvider: CookieProvider? = builder.cookieProvider
        val authenticationProvider: AuthenticationProvider? = builder.authenticationProvider
        /**
         * Always non-blank in a built Config. oAuthApiSecret is only required when isV2 is false.
         */
        val oAuthApiKey: String? = builder.oAuthApiKey
        val oAuthApiSecret: String? = builder.oAuthApiSecret
        /**
         * Never null in a built Config, because build substitutes a default CustomTheme when none
         * was set.
         */
        val customTheme: CustomTheme? = builder.customTheme
        val okHttpClient: OkHttpClient? = builder.okHttpClient
        val threadPool: Executor? = builder.threadPool
        /**
         * Both flags default to false when not set on the builder.
         */
        val isStaging: Boolean = builder.isStaging
        val isV2: Boolean = builder.isV2
        /**
         * Required to be non-blank only when isV2 is true.
         */
        val cpNamespace: String? = builder.cpNamespace
        val userAuthenticationListener: UserAuthenticationListener? = builder.userAuthenticationListener

        /**
         * Builds a new [Config] with the provided [context]
         */
        class Builder {
            /**
             * Internal so the Config constructor can read them. Outside the module they are set
             * only through the setters below.
             */
            internal var context: Context? = null
            internal var networkInterceptors: List<Interceptor>? = null
            internal var applicationInterceptors: List<Interceptor>? = null
            internal var cookieProvider: CookieProvider? = null
            internal var authenticationProvider: AuthenticationProvider? = null
            internal var oAuthApiKey: String? = null
            internal var oAuthApiSecret: String? = null
            internal var customTheme: CustomTheme? = null
            internal var okHttpClient: OkHttpClient? = null
            internal var threadPool: Executor? = null
            internal var isStaging: Boolean = false
            internal var isV2: Boolean = false
            internal var cpNamespace: String? = null
            internal var userAuthenticationListener: UserAuthenticationListener? = null

            /**
             * Sets the interceptors for the OkHttp Client.
             *
             * @param networkInterceptors The Interceptor Instance.
             * @return [Config.Builder] builder
             */
            fun networkInterceptors(vararg networkInterceptors: Interceptor): Builder {
                // Calling with no arguments stores an empty list, not null.
                this.networkInterceptors = listOf(*networkInterceptors)
                return this
            }

            /**
             * Sets the interceptors for the OkHttp Client.
             *
             * @param networkInterceptors The Interceptor list.
             * @return [Config.Builder] builder
             */
            fun networkInterceptors(networkInterceptors: List<Interceptor>?): Builder {
                // Passing null clears any interceptors set earlier.
                this.networkInterceptors = networkInterceptors
                return this
            }

            /**
             * Sets the interceptors for the OkHttp Client.
             *
             * @param applicationInterceptors The Interceptor list.
             * @return [Config.Builder] builder
             */
            fun applicationInterceptors(vararg applicationInterceptors: Interceptor): Builder {
                // Calling with no arguments stores an empty list, not null.
                this.applicationInterceptors = listOf(*applicationInterceptors)
                return this
            }

            /**
             * Sets the interceptors for the OkHttp Client
             *
             * @param applicationInterceptors The Interceptor list.
             * @return [Config.Builder] builder
             */
            fun applicationInterceptors(applicationInterceptors: List<Interceptor>?): Builder {
                // Passing null clears any interceptors set earlier.
                this.applicationInterceptors = applicationInterceptors
                return this
            }

            /**
             * Sets the app context where the library will be accessible or currently running
             *
             * @param context The application context
             * @return [Config.Builder] builder
             */
            fun context(context: Context?): Builder {
                this.context = context
                return this
            }

            /**
             * Sets the [CookieProvider] instance
             *
             * @param cookieProvider [CookieProvider]
             * @return [Config.Builder] builder
             */
            fun cookieProvider(cookieProvider: CookieProvider?): Builder {
                this.cookieProvider = cookieProvider
                return this
            }

            /**
             * Sets the [AuthenticationProvider] instance
             *
             * @param authenticationProvider [AuthenticationProvider]
             * @return [Config.Builder] builder
             */
            fun authenticationProvider(authenticationProvider: AuthenticationProvider?): Builder {
                this.authenticationProvider = authenticationProvider
                return this
            }

            /**
             * Sets OAuth api key
             *
             * @param oAuthApiKey OAuth api key
             * @return [Config.Builder] builder
             */
            fun oAuthApiKey(oAuthApiKey: String?): Builder {
                this.oAuthApiKey = oAuthApiKey
                return this
            }

            /**
             * Sets OAuth api secret
             *
             * @param oAuthApiSecret OAuth api secret
             * @return [Config.Builder] builder
             */
            fun oAuthApiSecret(oAuthApiSecret: String?): Builder {
                this.oAuthApiSecret = oAuthApiSecret
                return this
            }

            /**
             * Sets [CustomTheme] instance
             *
             * @param customTheme [CustomTheme] that contains custom theme settings
             * @return [Config.Builder] builder
             */
            fun customTheme(customTheme: CustomTheme?): Builder {
                this.customTheme = customTheme
                return this
            }

            /**
             * (optional)
             * Sets OkHttpClinet to be used on the library.
             *
             * @param okHttpClient OkHttpClient that will be used on the library
             * @return [Config.Builder] builder
             */
            fun okHttpClient(okHttpClient: OkHttpClient?): Builder {
                this.okHttpClient = okHttpClient
                return this
            }

            /**
             * (optional)
             * Sets Thread Pool to be used on the library.
             *
             * @param threadPool Executor that will be used on the library for any background work
             * @return [Config.Builder] builder
             */
            fun threadPool(threadPool: Executor?): Builder {
                this.threadPool = threadPool
                return this
            }

            /**
             * Sets whether canvass should communicate to staging URL or not.
             *
             * @param isStaging staging boolean
             * @return [Config.Builder] builder
             */
            fun isStaging(isStaging: Boolean): Builder {
                this.isStaging = isStaging
                return this
            }

            /**
             * Sets whether canvass v2 is enabled/disabled
             *
             * @param isV2 v2 boolean
             * @return [Config.Builder] builder
             */
            fun isV2(isV2: Boolean): Builder {
                this.isV2 = isV2
                return this
            }

            /**
             * Sets CPNamespace
             *
             * @param cpNamespace cpNamespace
             * @return [Config.Builder] builder
             */
            fun cpNamespace(cpNamespace: String?): Builder {
                this.cpNamespace = cpNamespace
                return this
            }

            /**
             * (optional)
             * Sets [UserAuthenticationListener] listener
             *
             * @param userAuthenticationListener [UserAuthenticationListener]
             * @return [Config.Builder] builder
             */
            fun userAuthenticationListener(userAuthenticationListener: UserAuthenticationListener?): Builder {
                this.userAuthenticationListener = userAuthenticationListener
                return this
            }

            /**
             * Builds an immutable [Config] instance
             *
             * @return Immutable [Config] instance
             */
            fun build(): Config {
                // The default theme is written back into the builder, so a later build from the
                // same builder reuses that theme.
                if (customTheme == null) {
                    customTheme = CustomTheme.Builder().build()
                }

                // Checks run in this order and stop at the first failure: context, API key, then
                // the mode-specific fields.
                if (context == null) {
                    throw IllegalStateException("Context cannot be null")
                }

                if (oAuthApiKey.isNullOrBlank()) {
                    throw IllegalStateException("OAuthApiKey cannot be null/blank")
                }

                // In v2 mode cpNamespace and authenticationProvider are required and the secret
                // and cookie provider are not checked. Otherwise the secret and cookie provider
                // are required and the other two are not checked.
                if (isV2) {
                    if (cpNamespace.isNullOrBlank()) {
                        throw IllegalStateException("CPNamespace cannot be null/blank")
                    } else if (authenticationProvider == null) {
                        // A missing provider raises IllegalArgumentException, while a missing
                        // context or string raises IllegalStateException. Callers catching only
                        // one type will not see the other.
                        throw IllegalArgumentException("AuthenticationProvider cannot be null")
                    }
                } else {
                    if (oAuthApiSecret.isNullOrBlank()) {
                        throw IllegalStateException("OAuthApiSecret cannot be null/blank")
                    } else if (cookieProvider == null) {
                        throw IllegalArgumentException("CookieProvider cannot be null")
                    }
                }

                // The same builder can be changed and built again to produce a different Config.
                return Config(this)
            }
        }
    }

    /**
     * Setters here take non-null arguments, so a value cannot be cleared once set. Every value is
     * forwarded unchanged to Config.Builder.
     */
    @Deprecated("Directly building an instance of Canvass has been deprecated in favor of a single global instance.\nPlease use Canvass.init + Canvass.getInstance instead of Canvass.Builder.")
    class Builder {
        private var context: Context? = null
        private var networkInterceptors: List<Interceptor>? = null
        private var applicationInterceptors: List<Interceptor>? = null
        private var cookieProvider: CookieProvider? = null
        private var authenticationProvider: AuthenticationProvider? = null
        private var oAuthApiKey: String? = null
        private var oAuthApiSecret: String? = null
        private var customTheme: CustomTheme? = null
        private var okHttpClient: OkHttpClient? = null
        private var threadPool: Executor? = null
        /**
         * Stored as staging and v2 here; build passes them to isStaging and isV2.
         */
        private var staging: Boolean = false
        private var v2: Boolean = false
        private var cpNamespace: String? = null
        private var userAuthenticationListener: UserAuthenticationListener? = null

        /**
         * Sets the interceptors for the OkHttp Client.
         *
         * @param networkInterceptors The Interceptor Instance.
         * @return [Canvass.Builder] builder
         */
        fun networkInterceptors(vararg networkInterceptors: Interceptor): Builder {
            this.networkInterceptors = listOf(*networkInterceptors)
            return this
        }

        /**
         * Sets the interceptors for the OkHttp Client.
         *
         * @param networkInterceptors The Interceptor list.
         * @return [Canvass.Builder] builder
         */
        fun networkInterceptors(networkInterceptors: List<Interceptor>): Builder {
            // Unlike the Config.Builder overload, this one takes a non-null list.
            this.networkInterceptors = networkInterceptors
            return this
        }

        /**
         * Sets the interceptors for the OkHttp Client.
         *
         * @param applicationInterceptors The Interceptor list.
         * @return [Canvass.Builder] builder
         */
        fun applicationInterceptors(vararg applicationInterceptors: Interceptor): Builder {
            this.applicationInterceptors = listOf(*applicationInterceptors)
            return this
        }

        /**
         * Sets the interceptors for the OkHttp Client
         *
         * @param applicationInterceptors The Interceptor list.
         * @return [Canvass.Builder] builder
         */
        fun applicationInterceptors(applicationInterceptors: List<Interceptor>): Builder {
            this.applicationInterceptors = applicationInterceptors
            return this
        }

        /**
         * Sets the app context where the library will be accessible or currently running
         *
         * @param context The application context
         * @return [Canvass.Builder] builder
         */
        fun context(context: Context): Builder {
            this.context = context
            return this
        }

        /**
         * Sets the [CookieProvider] instance
         *
         * @param cookieProvider [CookieProvider]
         * @return [Canvass.Builder] builder
         */
        fun cookieProvider(cookieProvider: CookieProvider): Builder {
            this.cookieProvider = cookieProvider
            return this
        }

        /**
         * Sets the [AuthenticationProvider] instance
         *
         * @param authenticationProvider [AuthenticationProvider]
         * @return [Canvass.Builder] builder
         */
        fun authenticationProvider(authenticationProvider: AuthenticationProvider): Builder {
            this.authenticationProvider = authenticationProvider
            return this
        }

        /**
         * Sets OAuth api key
         *
         * @param oAuthApiKey OAuth api key
         * @return [Canvass.Builder] builder
         */
        fun oAuthApiKey(oAuthApiKey: String): Builder {
            this.oAuthApiKey = oAuthApiKey
            return this
        }

        /**
         * Sets OAuth api secret
         *
         * @param oAuthApiSecret OAuth api secret
         * @return [Canvass.Builder] builder
         */
        fun oAuthApiSecret(oAuthApiSecret: String): Builder {
            this.oAuthApiSecret = oAuthApiSecret
            return this
        }

        /**
         * Sets [CustomTheme] instance
         *
         * @param customTheme [CustomTheme] that contains custom theme settings
         * @return [Canvass.Builder] builder
         */
        fun customTheme(customTheme: CustomTheme): Builder {
            this.customTheme = customTheme
            return this
        }

        /**
         * (optional)
         * Sets OkHttpClinet to be used on the library.
         *
         * @param okHttpClient OkHttpClient that will be used on the library
         * @return [Canvass.Builder] builder
         */
        fun okHttpClient(okHttpClient: OkHttpClient): Builder {
            this.okHttpClient = okHttpClient
            return this
        }

        /**
         * (optional)
         * Sets Thread Pool to be used on the library.
         *
         * @param threadPool Executor that will be used on the library for any background work
         * @return [Canvass.Builder] builder
         */
        fun threadPool(threadPool: Executor): Builder {
            this.threadPool = threadPool
            return this
        }

        /**
         * Sets whether canvass should communicate to staging URL or not.
         *
         * @param isStaging staging boolean
         * @return [Canvass.Builder] builder
         */
        fun isStaging(isStaging: Boolean): Builder {
            this.staging = isStaging
            return this
        }

        /**
         * Sets whether canvass v2 is enabled/disabled
         *
         * @param isV2 v2 boolean
         * @return [Canvass.Builder] builder
         */
        fun isV2(isV2: Boolean): Builder {
            this.v2 = isV2
            return this
        }

        /**
         * Sets CPNamespace
         *
         * @param cpNamespace cpNamespace
         * @return [Canvass.Builder] builder
         */
        fun cpNamespace(cpNamespace: String?): Builder {
            // Unlike the other setters in this builder, this one accepts null.
            this.cpNamespace = cpNamespace
            return this
        }

        /**
         * (optional)
         * Sets [UserAuthenticationListener] listener
         *
         * @param userAuthenticationListener [UserAuthenticationListener]
         * @return [Canvass.Builder] builder
         */
        fun userAuthenticationListener(userAuthenticationListener: UserAuthenticationListener): Builder {
            this.userAuthenticationListener = userAuthenticationListener
            return this
        }

        /**
         * Builds a [Config], initializes the global [Canvass] instance with it and returns that instance
         *
         * @return global [Canvass] instance
         */
        fun build(): Canvass {
            // Validation happens in Config.Builder.build. If it throws, init below is never
            // reached and the existing global instance stays as it was.
            val config = Config.Builder()
                .context(context)
                .cookieProvider(cookieProvider)
                .authenticationProvider(authenticationProvider)
                .networkInterceptors(networkInterceptors)
                .applicationInterceptors(applicationInterceptors)
                .oAuthApiKey(oAuthApiKey)
                .oAuthApiSecret(oAuthApiSecret)
                .customTheme(customTheme)
                .okHttpClient(okHttpClient)
                .threadPool(threadPool)
                .isStaging(staging)
                .isV2(v2)
                .cpNamespace(cpNamespace)
                .userAuthenticationListener(userAuthenticationListener)
                .build()

            // This replaces the global instance for the whole process, not only for this caller.
            init(config)

            // Reads back the global instance that init just set.
            return getInstance()
        }
    }

    /**
     * This method would let top level apps to create and provide stream fragment to host it.
     *
     * @param canvassParams CanvassParams
     * @return [StreamFragment] The Comments Feature fragment that can be loaded onto a Fragment Container View
     */
    fun createStreamFragment(canvassParams: CanvassParams): StreamFragment

    /**
     * Launches Canvass Activity with provided CanvassParams (internal comments module contract class).
     */
    fun launchCanvassActivity(activity: Activity, canvassParams: CanvassParams)

    /**
     * Initialize the carousel.
     */
    fun initializeCarousel(canvassParams: CanvassParams, carouselView: Carousel)

    /**
     * Report a message
     *
     * @param canvassParams CanvassParams
     * @param reportReason reason the message is reported for
     */
    fun reportMessage(canvassParams: CanvassParams, reportReason: String)

    /**
     * Upvote/DownVote a message
     *
     * @param canvassParams CanvassParams
     * @param upvote true if upvote, false if down vote
     */
    fun voteOnMessage(canvassParams: CanvassParams, upvote: Boolean)

    /**
     * Delete a message
     *
     * @param canvassParams CanvassParams
     */
    fun deleteMessage(canvassParams: CanvassParams)

    /**
     * Launches Canvass UserProfile Activity with provided CanvassParams
     */
    fun launchUserProfileActivity(activity: Activity, author: Author, canvassParams: CanvassParams)

    /**
     * Sends an update when a user is signed in
     */
    fun userSignedIn()

    /**
     * Sends an update when a user is signed out
     */
    fun userSignedOut()

    /**
     * Get user activity meta
     *
     * @param userId User id
     * @param canvassParams CanvassParams
     * @return [UserActivityMeta]
     */
    fun getUserActivityMeta(userId: String, canvassParams: CanvassParams): Single<UserActivityMeta>

    /**
     * Get total number of messages in the given stream
     *
     * @param canvassParams CanvassParams
     * @return Total number of messages as [Single] object
     */
    fun getTotalMessageCount(canvassParams: CanvassParams): Single<Int>

    /**
     * Get message count from a given timestamp
     *
     * @param canvassParams CanvassParams
     * @param timestamp Last time stamp
     * @return [Observable] Observable object with message count
     */
    fun getNewMessageCount(canvassParams: CanvassParams, timestamp: Long): Observable<Int>

    /**
     * Get canvass message count
     *
     * @param canvassParams [CanvassParams]
     * @return [Observable] Observable object with [CanvassMessagesCount]
     */
    fun getCanvassMessageCount(canvassParams: CanvassParams): Observable<CanvassMessagesCount>
}
