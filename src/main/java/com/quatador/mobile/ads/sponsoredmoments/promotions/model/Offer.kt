package com.quatador.mobile.ads.sponsoredmoments.promotions.model

/**
 * One offer of a promotions response: assets, render type, tracking data and colours.
 */
data class Offer(
    val images: List<Image> = emptyList(),
    val renderType: String? = null,
    val format: String? = null,
    val experienceId: String? = null,
    val actionData: String? = null,
    val headline: String? = null,
    val summary: String? = null,
    val landingPageUrl: String? = null,
    val clickUrl: String? = null,
    val impressionUrl: String? = null,
    val style: Style? = null,
    val cta: Cta? = null
) {
    /** A colour given for the light and the dark theme. */
    data class ThemeColor(val light: String? = null, val dark: String? = null)

    data class Style(val bgColor: ThemeColor? = null, val fontColor: ThemeColor? = null)

    data class Cta(val text: String? = null, val bgcolor: ThemeColor? = null, val fontColor: ThemeColor? = null)
}
