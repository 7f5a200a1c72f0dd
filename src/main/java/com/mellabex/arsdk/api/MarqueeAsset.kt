/*
 * Describes an experience's marquee, where prompt and logo path are required, and title, subtitle
 * and ctaLinkString may be null.
 */
package com.mellabex.arsdk.api

public data class MarqueeAsset(
    val experienceUid: String,
    val title: String?,
    val subtitle: String?,
    val prompt: String,
    val logoImageFilePath: String,
    val ctaLinkString: String?,
    val supportedModes: List<SupportedMode>,
)
