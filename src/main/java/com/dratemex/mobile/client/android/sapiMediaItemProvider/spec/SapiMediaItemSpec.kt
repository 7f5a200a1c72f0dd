/*
 * Describes how to build a media item from an ad debug value, aspect ratio, options, experience,
 * identifier, location, headers, poster, instrumentation and MIME type, plus two mutable extras,
 * sync settings and annotation details. toMediaItem gives the spec to its identifier spec to
 * produce the item. The companion goes the other way, rebuilding a spec from an existing item. The
 * companion is also the custom Parceler, so write and create must keep the same field order.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.spec

import android.location.Location
import android.os.Parcel
import android.os.Parcelable

import com.dratemex.mobile.client.android.mediaitemprovider.data.SyncConfig
import com.dratemex.mobile.client.android.mediaitemprovider.data.specs.MediaItemSpec
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiMediaItem
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiMediaItemInstrumentation
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.annotations.VideoAnnotationDetails

import java.net.MalformedURLException
import java.net.URL
import java.util.Collections

import kotlinx.android.parcel.Parcelize
import kotlinx.parcelize.Parceler

/**
 * The data-class equals, hashCode, toString and copy cover only the primary-constructor values.
 * Two specs that differ only in syncConfig or videoAnnotationDetails compare equal, and copy()
 * gives the new spec a fresh SyncConfig and null annotations.
 */
@Suppress("unused")
@Parcelize
data class SapiMediaItemSpec @JvmOverloads constructor(
    val adDebug: String? = null,
    val aspectRatio: Float = 0f,
    val customOptions: Map<String, String> = Collections.emptyMap(),
    val experienceName: String,
    val experienceType: String? = null,
    val identifierSpec: IdentifierSpec,
    val location: Location? = null,
    val networkHeaders: Map<String, String> = Collections.emptyMap(),
    val posterURL: URL? = null,
    val sapiMediaItemInstrumentation: SapiMediaItemInstrumentation? = null,
    val mimeType: String = "mpd"
) : MediaItemSpec, Parcelable {

    /**
     * Every construction path starts with a default SyncConfig. The constructors that take one,
     * fromMediaItem and create replace it afterwards.
     */
    var syncConfig = SyncConfig()

    /**
     * Stays null unless a constructor taking it, fromMediaItem or create sets it.
     */
    var videoAnnotationDetails: VideoAnnotationDetails? = null

    /**
     * The identifier spec gets the whole spec, so how the item is built depends on which
     * identifier kind was chosen.
     */
    override fun toMediaItem(): SapiMediaItem {
        return identifierSpec.toMediaItem(this)
    }

    /**
     * The primary constructor runs first, so the default SyncConfig exists before it is
     * overwritten here; videoAnnotationDetails stays null.
     */
    constructor(
        adDebug: String? = null,
        aspectRatio: Float = 0f,
        customOptions: Map<String, String> = Collections.emptyMap(),
        experienceName: String,
        experienceType: String? = null,
        identifierSpec: IdentifierSpec,
        location: Location? = null,
        networkHeaders: Map<String, String> = Collections.emptyMap(),
        posterURL: URL? = null,
        sapiMediaItemInstrumentation: SapiMediaItemInstrumentation? = null,
        mimeType: String = "mpd",
        syncConfig: SyncConfig
    ) :
            this(adDebug, aspectRatio, customOptions, experienceName, experienceType, identifierSpec, location, networkHeaders, posterURL, sapiMediaItemInstrumentation, mimeType) {
                this.syncConfig = syncConfig
            }

    /**
     * Delegates to the annotation-taking constructor below, then overwrites syncConfig. create
     * uses this thirteen-argument overload.
     */
    constructor(
        adDebug: String? = null,
        aspectRatio: Float = 0f,
        customOptions: Map<String, String> = Collections.emptyMap(),
        experienceName: String,
        experienceType: String? = null,
        identifierSpec: IdentifierSpec,
        location: Location? = null,
        networkHeaders: Map<String, String> = Collections.emptyMap(),
        posterURL: URL? = null,
        sapiMediaItemInstrumentation: SapiMediaItemInstrumentation? = null,
        mimeType: String = "mpd",
        videoAnnotationDetails: VideoAnnotationDetails? = null,
        syncConfig: SyncConfig
    ) :
            this(adDebug, aspectRatio, customOptions, experienceName, experienceType, identifierSpec, location, networkHeaders, posterURL, sapiMediaItemInstrumentation, mimeType, videoAnnotationDetails) {
                this.syncConfig = syncConfig
            }

    /**
     * syncConfig is left at its default SyncConfig().
     */
    constructor(
        adDebug: String? = null,
        aspectRatio: Float = 0f,
        customOptions: Map<String, String> = Collections.emptyMap(),
        experienceName: String,
        experienceType: String? = null,
        identifierSpec: IdentifierSpec,
        location: Location? = null,
        networkHeaders: Map<String, String> = Collections.emptyMap(),
        posterURL: URL? = null,
        sapiMediaItemInstrumentation: SapiMediaItemInstrumentation? = null,
        mimeType: String = "mpd",
        videoAnnotationDetails: VideoAnnotationDetails? = null
    ) :
            this(adDebug, aspectRatio, customOptions, experienceName, experienceType, identifierSpec, location, networkHeaders, posterURL, sapiMediaItemInstrumentation, mimeType) {
                this.videoAnnotationDetails = videoAnnotationDetails
            }

    /**
     * Writes syncConfig and videoAnnotationDetails too, which are not primary-constructor
     * properties and so would not be parcelled otherwise.
     */
    companion object : Parceler<SapiMediaItemSpec> {
        @Throws(MalformedURLException::class)
        fun fromMediaItem(item: SapiMediaItem): SapiMediaItemSpec {
            // The order of precedence is id, then channelId, then channelName. For example, an
            // identifier with a null id and both channel fields set yields ChannelIDSpec, and the
            // channel name is ignored. If all three are null, the exception is thrown before any
            // other field is read.
            val identifierSpec = when {
                item.mediaItemIdentifier.id != null -> UUIDSpec(item.mediaItemIdentifier.id)
                item.mediaItemIdentifier.channelId != null -> ChannelIDSpec(item.mediaItemIdentifier.channelId)
                item.mediaItemIdentifier.channelName != null -> ChannelNameSpec(item.mediaItemIdentifier.channelName)
                else -> throw IllegalArgumentException(
                    "Cannot determine IdentifierSpec " +
                            "from ${item.mediaItemIdentifier} - id, channelId and ChannelName are all null"
                )
            }
            // experienceName!! fails on a null name, and URL(...) throws MalformedURLException for
            // a poster string it cannot parse. mimeType is always "mpd", whatever the item held.
            return SapiMediaItemSpec(item.mediaItemIdentifier.adDebug,
                item.aspectRatio,
                item.customOptionsMap,
                item.experienceName!!,
                item.experienceType,
                identifierSpec,
                item.location,
                item.networkHeaders,
                URL(item.getPosterUrl()),
                item.mediaItemIdentifier.mediaItemInstrumentation,
                "mpd").apply {
                videoAnnotationDetails = item.videoAnnotationDetails
                // Stores the result of copy() rather than the item's own SyncConfig instance.
                syncConfig = item.syncConfig.copy()
            }
        }

        /**
         * Only IllegalStateException is rewrapped, as an IllegalArgumentException that carries the
         * item's text. The missing-identifier IllegalArgumentException and MalformedURLException
         * pass through unchanged.
         */
        @Throws(MalformedURLException::class)
        internal fun fromSapiMediaItem(sapiMediaItem: SapiMediaItem): SapiMediaItemSpec {
            try {
                return fromMediaItem(sapiMediaItem)
            } catch (e: IllegalStateException) {
                throw IllegalArgumentException("Could not create Spec from $sapiMediaItem", e)
            }
        }

        /**
         * The primary-constructor values are written in order, then the two extras. create reads
         * them back in exactly this sequence, so adding, removing or reordering a line here needs
         * the same change there.
         */
        override fun SapiMediaItemSpec.write(parcel: Parcel, flags: Int) {
            parcel.writeString(adDebug)
            parcel.writeFloat(aspectRatio)
            parcel.writeMap(customOptions)
            parcel.writeString(experienceName)
            parcel.writeString(experienceType)
            parcel.writeParcelable(identifierSpec, flags)
            parcel.writeParcelable(location, flags)
            parcel.writeMap(networkHeaders)
            parcel.writeSerializable(posterURL)
            parcel.writeParcelable(sapiMediaItemInstrumentation, flags)
            parcel.writeString(mimeType)
            parcel.writeParcelable(videoAnnotationDetails, flags)
            parcel.writeParcelable(syncConfig, flags)
        }

        @Suppress("DEPRECATION", "UNCHECKED_CAST")
        override fun create(parcel: Parcel): SapiMediaItemSpec {
            val loader = SapiMediaItemSpec::class.java.classLoader
            // Both maps are read into new LinkedHashMap instances, which keep the written entry
            // order. experienceName, identifierSpec, mimeType and syncConfig are asserted
            // non-null, so reading a parcel that lacks any of them throws here.
            return SapiMediaItemSpec(parcel.readString(), parcel.readFloat(),
                LinkedHashMap<String, String>().also { parcel.readMap(it as MutableMap<Any?, Any?>, loader) },
                parcel.readString()!!, parcel.readString(), parcel.readParcelable(loader)!!, parcel.readParcelable(loader),
                LinkedHashMap<String, String>().also { parcel.readMap(it as MutableMap<Any?, Any?>, loader) },
                parcel.readSerializable() as URL?, parcel.readParcelable(loader), parcel.readString()!!,
                parcel.readParcelable(loader), parcel.readParcelable<SyncConfig>(loader)!!)
        }
    }
}
