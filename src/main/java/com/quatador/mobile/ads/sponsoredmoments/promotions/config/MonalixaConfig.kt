package com.quatador.mobile.ads.sponsoredmoments.promotions.config

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * All Monalixa configs
 */
@Keep
data class MonalixaConfig(
  @SerializedName("monalixa")
  var api: String?
)
