package com.yahoo.mobile.client.android.libs.feedback

import android.app.Activity
import android.net.Uri

/**
 * A DTO for providing input parameters to this library.
 */
internal data class FeedbackOptionsDTO
(
    /**
     * Application name.
     */
    var applicationName: String? = null,

    /**
     * Whether or not logs need be included.
     */
    var isIncludeLogs: Boolean = false,

    /**
     * Whether or not screenshot need be included.
     */
    var isIncludeScreenshot: Boolean = false,

    /**
     * Feedback comment.
     */
    var comment: String? = null,

    /**
     * Activity the feedback is given from.
     */
    var userFeedbackActivity: Activity? = null,

    /**
     * Uri of a screenshot provided by the caller.
     */
    var bitmapUri: Uri? = null
)
