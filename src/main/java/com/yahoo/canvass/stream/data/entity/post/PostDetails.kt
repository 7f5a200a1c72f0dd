package com.yahoo.canvass.stream.data.entity.post

import android.os.Parcelable
import androidx.annotation.StringDef
import com.google.gson.annotations.SerializedName
import com.yahoo.canvass.stream.data.entity.message.ImageMessageDetailsImage
import kotlinx.android.parcel.Parcelize

/**
 * Entity class to hold the details of the [Post].
 *
 * @property type specifies the type object, [PostType]
 * @property uri link url of the post object
 * @property canonicalUrl canonical url of the post object
 * @property title title of the post object
 * @property description summary of this post object
 * @property image an instance of [ImageMessageDetailsImage] which holds the image data related to the post if available
 * @property attribution an instance of [Attribution] which holds the source data related to the post if available
 * @property gifId id of the gif
 * @property gifSearchTerm search term of the gif
 */
@Parcelize
data class PostDetails(
    @SerializedName("type")
    var type: String? = null,
    @SerializedName("url")
    var uri: String? = null,
    @SerializedName("canonicalUrl")
    var canonicalUrl: String? = null,
    @SerializedName("title")
    var title: String? = null,
    @SerializedName("description")
    var description: String? = null,
    @SerializedName("image")
    var image: ImageMessageDetailsImage? = null,
    @SerializedName("attribution")
    var attribution: Attribution? = null,
    @SerializedName("gifId")
    var gifId: String? = null,
    @SerializedName("gifSearchTerm")
    var gifSearchTerm: String? = null
): Parcelable {

    /**
     * Compare type against these. Gson stores the Json value as received, so case and spelling
     * must match exactly.
     */
    companion object {
        const val IMAGE = "IMAGE"
        const val LINK = "LINK"
    }

    /**
     * SOURCE retention means only lint sees this. type is a plain String? without the annotation,
     * so any value from the Json passes through at runtime.
     */
    @StringDef(IMAGE, LINK)
    @Retention(AnnotationRetention.SOURCE)
    annotation class PostType
}
