package com.yahoo.canvass.stream.external.api

/**
 * @property contextId Contains the Canvass ContextID value
 * @property contextUrl Contains the Canvass Context Url
 * @property displayTitle The title for the Canvass Context
 */

data class CommentClickDetails(
    val contextId: String,
    val contextUrl: String,
    val displayTitle: String
)
