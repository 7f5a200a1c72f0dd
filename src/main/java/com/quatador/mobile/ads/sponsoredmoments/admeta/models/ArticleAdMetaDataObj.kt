package com.quatador.mobile.ads.sponsoredmoments.admeta.models

import com.google.gson.annotations.SerializedName

/**
 * This class is intended to be used by Gson for converting JSON
 */
data class ArticleAdMetaDataObj(
        @SerializedName("siteAttribute")
        val siteAttribute: String?,
        @SerializedName("site")
        val site: String?,
        @SerializedName("spaceId")
        val spaceId: String?)
