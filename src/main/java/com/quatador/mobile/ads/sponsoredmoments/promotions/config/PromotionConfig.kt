/*
 * Carries the SDK's initialization settings, made either through the public constructor or through
 * the nested fluent Builder, whose setters each return the builder for chaining. Builder fields
 * start with defaults such as platform "android", device "smartphone", a cache size of 1 and SSL
 * pinning on. build hands the builder to a private constructor that copies the fields across and
 * resolves dismissibility from the offer-suppression flag, so the two paths can differ for the
 * same inputs.
 */
package com.quatador.mobile.ads.sponsoredmoments.promotions.config

import android.content.Context
import androidx.annotation.Keep

/**
 * SDK initialization configs
 */

class PromotionConfig constructor(
  val applicationContext: Context?,
  val applicationId: String?,
  val bundleId: String,
  val placement: Array<String>,
  val appVersion: String,
  val sdkVersion: String?,
  val platform: String,
  val apiUrl: String?,
  val device: String,
  val bucket: String,
  val TTL: Long,
  val optionalFields: MutableMap<String, Any>,
  val enableSSLPinning: Boolean,
  val initSSLPinningProvider: Boolean,
  val useCache: Boolean,
  val cacheSize: Int,
  val showTest: Boolean,
  val enableOfferSuppression: Boolean,
  val requestUrlHeader: String?,
  val launchLandingPage: Boolean,
  val isDismissible: Boolean = enableOfferSuppression
) {

  /**
   * @param applicationContext Context of the application
   * @param applicationId Application ID
   * @param placement placements
   * @param sdkVersion SDK version
   * @param appVersion app version, required
   * @param apiUrl API url for Monalixa.
   * @param platform client platform, "android" by default
   * @param device device type, "smartphone" by default
   * @param bucket bucket
   * @param TTL time to live
   * @param optionalFields optional fields
   * @param enableSSLPinning flag for SSL pinning or not, on by default
   * @param initSSLPinningProvider provider for SSL pinning. on by default.
   * @param showTest test flag
   * @param enableOfferSuppression enable offer suppression; also makes the promotion dismissible
   */
  @Keep
  class Builder {
    /**
     * Both start null and can stay null, since the constructor parameters they feed are nullable;
     * their setters only accept non-null values.
     */
    var applicationContext: Context? = null
      private set
    var applicationId: String? = null
      private set
    /**
     * bundleId, placement and appVersion are lateinit with no default, so all three must be set
     * before build; otherwise the private constructor's read of the first unset one throws
     * UninitializedPropertyAccessException.
     */
    lateinit var bundleId: String
      private set
    lateinit var placement: Array<String>
      private set
    lateinit var appVersion: String
      private set
    /**
     * Its setter takes a non-null String, so sdkVersion can be changed but not cleared through the
     * builder, unlike apiUrl, whose setter accepts null.
     */
    var sdkVersion: String? = "9.7.3"
      private set
    var apiUrl: String? = "https://promotions-api.example/api/v2/apps/"
      private set
    var platform: String = "android"
      private set
    var env: String = "production"
      private set
    var device: String = "smartphone"
      private set
    var bucket: String = ""
      private set
    var TTL: Long = 0
      private set
    var optionalFields: MutableMap<String, Any> = mutableMapOf()
      private set
    var enableSSLPinning: Boolean = true
      private set
    var initSSLPinningProvider: Boolean = true
      private set
    var useCache = true
      private set
    /**
     * cacheSize is copied as given with no range check, so zero or negative values reach the
     * config unchanged.
     */
    var cacheSize = 1
      private set
    var showTest: Boolean = false
      private set
    var enableOfferSuppression: Boolean = false
      private set
    var requestUrlHeader: String? = null
      private set
    var launchLandingPage: Boolean = false
      private set
    /**
     * This value only matters when enableOfferSuppression is false, because the private
     * constructor turns isDismissible to true otherwise.
     */
    var isDismissible = false
      private set

    fun TTL(TTL: Long) = apply { this.TTL = TTL }

    fun apiUrl(apiUrl: String?) = apply { this.apiUrl = apiUrl }

    fun appVersion(appVersion: String) = apply { this.appVersion = appVersion }

    fun applicationContext(applicationContext: Context) = apply { this.applicationContext = applicationContext }

    fun applicationId(applicationId: String) = apply { this.applicationId = applicationId }

    fun bucket(bucket: String) = apply { this.bucket = bucket }

    fun bundleId(bundleId: String) = apply { this.bundleId = bundleId }

    fun cacheSize(size: Int) = apply { this.cacheSize = size }

    fun enableCache(useCache: Boolean) = apply { this.useCache = useCache }

    fun enableOfferSuppression(enableOfferSuppression: Boolean) = apply { this.enableOfferSuppression = enableOfferSuppression }

    fun enableSSLPinning(enableSSLPinning: Boolean) = apply { this.enableSSLPinning = enableSSLPinning }

    fun enableTest(test: Boolean) = apply { this.showTest = test }

    fun env(env: String) = apply { this.env = env }

    fun initSSLPinningProvider(initSSLPinningProvider: Boolean) = apply { this.initSSLPinningProvider = initSSLPinningProvider }

    fun launchLandingPage(launchLandingPage: Boolean) = apply { this.launchLandingPage = launchLandingPage }

    /**
     * The map is stored by reference, so the caller's later changes show in the built config's
     * optionalFields.
     */
    fun optionalFields(fields: MutableMap<String, Any>) = apply { this.optionalFields = fields }

    /**
     * The array is kept by reference, so its elements can still change after build.
     */
    fun placement(placement: Array<String>) =
      apply {
        this.placement = placement
      }

    fun platform(platform: String) = apply { this.platform = platform }

    fun requestUrlHeader(requestUrlHeader: String?) = apply { this.requestUrlHeader = requestUrlHeader }

    fun sdkVersion(sdkVersion: String) = apply { this.sdkVersion = sdkVersion }

    fun isDismissible(dismissible: Boolean) = apply { this.isDismissible = dismissible }

    fun build() = PromotionConfig(this)
  }

  /**
   * Sets isDismissible to enableOfferSuppression OR the builder's isDismissible: suppression true
   * with dismissible false gives true, suppression false with dismissible true gives true, and
   * both false gives false. The public constructor instead takes isDismissible as passed, falling
   * back to enableOfferSuppression only when it is omitted.
   */
  private constructor(builder: Builder) : this(
    applicationContext = builder.applicationContext,
    applicationId = builder.applicationId,
    bundleId = builder.bundleId,
    placement = builder.placement,
    appVersion = builder.appVersion,
    sdkVersion = builder.sdkVersion,
    platform = builder.platform,
    apiUrl = builder.apiUrl,
    device = builder.device,
    bucket = builder.bucket,
    TTL = builder.TTL,
    optionalFields = builder.optionalFields,
    enableSSLPinning = builder.enableSSLPinning,
    initSSLPinningProvider = builder.initSSLPinningProvider,
    useCache = builder.useCache,
    cacheSize = builder.cacheSize,
    showTest = builder.showTest,
    enableOfferSuppression = builder.enableOfferSuppression,
    requestUrlHeader = builder.requestUrlHeader,
    launchLandingPage = builder.launchLandingPage,
    isDismissible = if (builder.enableOfferSuppression) true else builder.isDismissible
  )

  /**
   * Being const, the value is inlined as the string at each place it is used.
   */
  companion object {

    /**
     * Option for the app side layout view
     */
    const val APP_SIDE_LAYOUT_VIEW_OPTION = "app_side_layout"
  }
}
