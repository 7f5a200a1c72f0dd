package com.quatador.mobile.ads.sponsoredmoments.promotions.model

/**
 * The promotion for one placement: the first offer of a response and the fields the views show.
 */
class Promotion(val placement: String, val monalixa: Monalixa) {
    val offer: Offer? = monalixa.data.firstOrNull()
    val format: String? get() = offer?.format
    val experienceId: String? get() = offer?.experienceId
    val actionData: String? get() = offer?.actionData
    val landingPageUrl: String? get() = offer?.landingPageUrl
    val clickUrl: String? get() = offer?.clickUrl
    val impressionUrl: String? get() = offer?.impressionUrl
    val ctaText: String? get() = offer?.cta?.text
    val headline: String? get() = offer?.headline
    val summary: String? get() = offer?.summary
}
