/*
 * Stateless promotion helpers. One opens a URL in whatever app handles a view intent, one only
 * tests whether such an app exists, and one checks an image's width and height against the limits
 * for its format type.
 */
package com.quatador.mobile.ads.sponsoredmoments.promotions.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.quatador.mobile.ads.sponsoredmoments.promotions.model.Image
import com.quatador.mobile.ads.sponsoredmoments.promotions.view.PromotionFormat
import com.yahoo.mobile.client.share.logging.Log

internal object PromotionsUtils {

    val TAG = PromotionsUtils::class.java.simpleName

    /**
     * Open web page in external browser.
     * @param context [Context] android context.
     * @param url [String] web url.
     */
    @JvmStatic
    fun openWebPage(context: Context, url: String?) {
        try {
            // Null or blank URLs are ignored silently.
            if (!url.isNullOrBlank()) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                // Launches only when an installed activity can handle the view intent, so when
                // there is no handler nothing happens.
                if (intent.resolveActivity(context.packageManager) != null) {
                    context.startActivity(intent)
                }
            }
        } catch (e: Exception) {
            // Any failure while parsing or starting is logged and swallowed.
            Log.e(TAG, "Failed to open url: " + e.message)
        }
    }

    /**
     * Verify if landing page can be handled by android.
     *
     * @param context [Context]
     * @param landingPageUrl [String]
     * @return [Boolean] true if landing page valid or false otherwise.
     */
    @JvmStatic
    fun isSupportedLandingPage(context: Context, landingPageUrl: String?): Boolean {
        if (!landingPageUrl.isNullOrBlank()) {
            // verifying if landing page can be handled
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(landingPageUrl))
            // Uses the same intent test as openWebPage, so true here means openWebPage would try
            // to start an activity.
            return intent.resolveActivity(context.packageManager) != null
        }
        return false
    }

    @JvmStatic
    fun isValidPromotionImageAsset(image: Image): Boolean {
        // Matches the image name against the format type strings; any other name fails.
        return when (image.name) {
            PromotionFormat.ImageType.SMALL_LOGO.type -> {
                // Sizes are converted with toInt before the inclusive range checks.
                image.width.toInt() in 55..120 && image.height.toInt() in 15..30
            }
            PromotionFormat.ImageType.LARGE_LOGO.type -> {
                image.width.toInt() in 240..300 && image.height.toInt() in 55..100
            }
            PromotionFormat.ImageType.SMALL_THUMBNAIL.type -> {
                image.width.toInt() in 50..82 && image.height.toInt() in 50..82 && image.height.toInt() == image.width.toInt()
            }
            PromotionFormat.ImageType.LARGE_THUMBNAIL.type -> {
                image.width.toInt() in 150..250 && image.height.toInt() in 150..250 && image.height.toInt() == image.width.toInt()
            }
            PromotionFormat.ImageType.SMALL_BANNER.type -> {
                // The height range is checked first, so the division never sees zero. Integer
                // division means 640x200 gives 3 and passes, while 600x201 gives 2 and fails.
                image.width.toInt() in 320..800 && image.height.toInt() in 50..300 && image.width.toInt() / image.height.toInt() >= 3
            }
            PromotionFormat.ImageType.MEDIUM_BANNER.type -> {
                // An integer ratio of at least 1 only requires that width is not below height, so
                // 800x600 passes.
                image.width.toInt() in 800..1200 && image.height.toInt() in 300..600 && image.width.toInt() / image.height.toInt() >= 1
            }
            PromotionFormat.ImageType.LARGE_BANNER.type -> {
                image.width.toInt() in 1200..1500 && image.height.toInt() in 627..1200 && image.width.toInt() / image.height.toInt() >= 1
            }
            else -> return false
        }
    }
}
