/*
 * Wraps a Format skin, whose type string is exposed as viewType, and declares the type names for
 * promotion skins and asset images.
 */
package com.quatador.mobile.ads.sponsoredmoments.promotions.view

class PromotionFormat(val format : Format) {

    /**
     * Specifies format skins
     */
    enum class Format(val type : String) {
        BANNER("banner"),
        CARD("card"),
        UNKNOWN("unknown")
    }

    /**
     * Specifies image types in promotion assets
     */
    enum class ImageType(val type : String) {
        SMALL_LOGO("smallLogo"),
        LARGE_LOGO("largeLogo"),
        SMALL_THUMBNAIL("smallThumbnail"),
        LARGE_THUMBNAIL("largeThumbnail"),
        SMALL_BANNER("smallBanner"),
        MEDIUM_BANNER("mediumBanner"),
        LARGE_BANNER("largeBanner")
    }

    /**
     * For example, Format.CARD gives "card".
     */
    val viewType = format.type

    override fun toString(): String {
        // The template prints the enum name, for example [View format: BANNER].
        return "[View format: $format]"
    }
}
