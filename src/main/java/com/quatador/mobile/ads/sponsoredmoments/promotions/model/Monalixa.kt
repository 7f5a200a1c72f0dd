package com.quatador.mobile.ads.sponsoredmoments.promotions.model

/**
 * Body of a promotions service response: the offers for the requested placement.
 */
data class Monalixa(val data: List<Offer> = emptyList())
