package com.yahoo.canvass.stream.data.entity.post

import android.net.Uri
import com.google.gson.annotations.SerializedName

/**
 * Entity class to hold the post data.
 *
 * @property userText text of the post
 * @property postDetailsList list of details of this post
 * @property tags hashtags associated with this post
 * @property localUri uri to a locally available file. Not included in the Json body
 * @property base64Uri encoded base64 uri String. Not included in the Json body
 * @property userLabels list of user labels
 * @property contextDisplayText display text of the post's context
 * @property contextUrl url of the post's context
 * @property title to hold the title of a post
 * @property visibilityType visibility of a post. By default it's set to @see [DEFAULT_POST_VISIBILITY]
 */
class Post {
    /**
     * Starts empty so callers can iterate without a null check when the key is missing.
     */
    @SerializedName("details")
    var postDetailsList: List<PostDetails> = ArrayList()
    @SerializedName("title")
    var title: String? = null
    @SerializedName("tags")
    var tags: Array<String>? = null
    @SerializedName("userText")
    var userText: String? = null
    /**
     * Gson skips transient fields when reading and writing, so this Uri never reaches the Json
     * body.
     */
    @Transient
    var localUri: Uri? = null
    @Transient
    private var base64Uri: String? = null
    @SerializedName("userLabels")
    var userLabels: List<String>? = null
    @SerializedName("mentions")
    var mentions: List<Mention>? = null
    @SerializedName("contextDisplayText")
    var contextDisplayText: String? = null
    @SerializedName("contextUrl")
    var contextUrl: String? = null
    /**
     * Gson writes non-null fields, so every request carries PUBLIC unless a caller sets another
     * value.
     */
    @SerializedName("visibilityType")
    var visibilityType: String = DEFAULT_POST_VISIBILITY

    companion object {
        private const val DEFAULT_POST_VISIBILITY = "PUBLIC"
    }
}
