package com.quatador.mobile.ads.sponsoredmoments.promotions.model

/**
 * One image asset of an offer; width and height come as strings in the response.
 */
data class Image(val url: String?, val width: String = "0", val height: String = "0", val name: String? = null)
