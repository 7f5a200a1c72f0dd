package com.quatador.mobile.ads.sponsoredmoments.promotions.config

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Container for Monalixa config
 */
@Keep
data class PromotionsModule(
  @SerializedName("monalixa")
  var monalixa: MonalixaConfig?
)
