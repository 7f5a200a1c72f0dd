/*
 * Pairs an author name with a URL; both are required non-null values.
 */
package com.yahoo.canvass.stream.external.api

data class CanvassShareDetails(
    val authorName: String,
    val url: String
)
