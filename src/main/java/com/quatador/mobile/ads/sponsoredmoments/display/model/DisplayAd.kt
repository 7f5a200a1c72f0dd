/*
 * Wraps one ad-service response for a placement, keeping only the first offer of the first
 * placement and exposing that offer's content list and the markup of its first content item.
 */
package com.quatador.mobile.ads.sponsoredmoments.display.model

import com.quatador.mobile.ads.sponsoredmoments.display.model.response.AdResponse
import com.quatador.mobile.ads.sponsoredmoments.display.model.response.Content
import com.quatador.mobile.ads.sponsoredmoments.display.model.response.Offer
import com.quatador.mobile.ads.sponsoredmoments.models.Ad

class DisplayAd(placementId: String, response: AdResponse) : Ad() {
    var placement: String? = placementId
    var format: String? = null
    var offer: Offer? = null

    val adContent: List<Content>?
        get() = offer?.content

    val adContentMarkup: String?
        get() = offer?.content?.get(0)?.content?.markup

    init {
        // Null placements or offers leave offer null, while an empty list throws here.
        this.offer = response.placements?.get(0)?.offers?.get(0)
    }
}
