package com.quatador.mobile.privacy

import org.json.JSONObject

/** The legal links the privacy server returns: policy, terms, CA notice, dashboard and do-not-sell links. */
data class LegalLinksResponse(
    val privacy: String,
    val utos: String,
    val caDnsNotice: String,
    val privacyDashboardLink: String,
    val privacyDashboardDescription: String,
    val manageSellInfoLink: String,
    val manageSellInfoDescription: String
) {
    companion object {
        /** Reads the "links" object of the response (or the response itself when it has none). */
        fun fromJsonObject(json: JSONObject): LegalLinksResponse {
            val links = json.optJSONObject("links") ?: json
            val dashboard = links.optJSONObject("privacyDashboard")
            val manageSell = links.optJSONObject("manageSellInfo")
            return LegalLinksResponse(
                privacy = links.optString("privacy"),
                utos = links.optString("utos"),
                caDnsNotice = links.optString("caDnsNotice"),
                privacyDashboardLink = dashboard?.optString("link") ?: "",
                privacyDashboardDescription = dashboard?.optString("description") ?: "",
                manageSellInfoLink = manageSell?.optString("link") ?: "",
                manageSellInfoDescription = manageSell?.optString("description") ?: ""
            )
        }
    }
}
