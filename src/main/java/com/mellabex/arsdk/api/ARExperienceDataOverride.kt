package com.mellabex.arsdk.api

import java.io.Serializable

/**
 * All fields start null and can be set independently.
 */
class ARExperienceDataOverride : Serializable {

  // index of the object selected inside the carousel
  var selectedCarouselIndex: Int? = null

  // current object selected inside the carousel
  var selectedCarouselObjectUID: String? = null

  var uiEnabled: Boolean? = null
}
