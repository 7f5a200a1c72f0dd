/*
 * Holds per-placement request values, gathered through a nested fluent Builder whose setters each
 * return the builder for chaining; build passes the builder to a private constructor that copies
 * all four fields.
 */
package com.quatador.mobile.ads.sponsoredmoments.promotions.config

import android.content.Context
import androidx.annotation.Keep

/**
 * Used for placement specific fields
 */
class PlacementConfig constructor(
  val context: Context,
  val placement: String,
  val pageContext: Map<String, Any>,
  val requestUrlHeader: String?
) {

  @Keep
  class Builder {
    /**
     * context and placement are lateinit with no default, so both must be set before build, or the
     * private constructor's read throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context
      private set
    lateinit var placement: String
      private set
    var pageContext: MutableMap<String, Any> = mutableMapOf()
      private set
    var requestUrlHeader: String? = null
      private set

    fun context(context: Context) = apply { this.context = context }

    /**
     * The caller's map is stored by reference, so later changes to it show in the built config's
     * pageContext.
     */
    fun pageContext(pageContext: MutableMap<String, Any>) = apply { this.pageContext = pageContext }

    fun placement(placement: String) = apply { this.placement = placement }

    fun requestUrlHeader(requestUrlHeader: String?) = apply { this.requestUrlHeader = requestUrlHeader }

    fun build() = PlacementConfig(this)
  }

  private constructor(builder: Builder) : this(
    context = builder.context,
    placement = builder.placement,
    pageContext = builder.pageContext,
    requestUrlHeader = builder.requestUrlHeader
  )
}
