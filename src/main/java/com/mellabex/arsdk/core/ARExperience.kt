package com.mellabex.arsdk.core

import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * One AR experience as described by its JSON: its objects per mode, the marquee ("sage") shown
 * before launch, the logo and call to action, and what the screen offers (mic, reset,
 * fullscreen, back camera).
 */
class ARExperience(
    val uid: String = "",
    val key: String = "",
    val name: String? = null,
    val isArOptional: Boolean = true,
    val previewFirst: Boolean = false,
    val objects: List<ObjectEntity> = emptyList(),
    private val modes: Map<ExperienceMode, List<String>> = emptyMap(),
    val marqueeSageId: String? = null,
    val marqueeImage: AssetFile? = null,
    val eyebrowPrompt: String = "",
    val sages: List<Sage> = emptyList(),
    val carouselItems: List<CarouselConfig> = emptyList(),
    val logo: Lazy<AssetFile?> = lazyOf(null),
    val cta: String? = null,
    val micSupported: Boolean = false,
    val micBlocked: Boolean = false,
    val resetSupported: Boolean = true,
    val fullscreenSupported: Boolean = true,
    val backCameraSupported: Boolean = true,
    val isHidden: Boolean = false,
    val captureEnabled: Boolean = true,
    val accentColor: Int? = null
) {
    val hasName: Boolean get() = !name.isNullOrEmpty()

    /** Where the experience was loaded from: its key is the URL of its JSON. */
    val url: String get() = key

    /** The modes this experience offers, in the order of [ExperienceMode]. */
    fun supportedModes(): Set<ExperienceMode> = ExperienceMode.values().filter { modes.containsKey(it) }.toSet()

    /** The modes that have objects to show. */
    fun groupedModes(): Set<ExperienceMode> = supportedModes().filter { objectsFor(it).isNotEmpty() }.toSet()

    fun objectsFor(mode: ExperienceMode): List<ObjectEntity> {
        val ids = modes[mode] ?: return emptyList()
        return ids.mapNotNull { id -> objects.firstOrNull { it.id == id } }
    }

    fun findSage(id: String): Sage? = sages.firstOrNull { it.id == id }

    fun experiences(): List<ARExperience> = listOf(this)

    fun theme(): Theme = Theme(accentColor)

    /** The experience's colours. */
    class Theme(private val accentColor: Int?) {
        fun palette(): Theme = this
        fun accentColor(): Int? = accentColor
    }

    /** Whether photos and videos can be taken. */
    fun captureConfig(): CaptureConfig = CaptureConfig(captureEnabled)

    class CaptureConfig(val isEnabled: Boolean)

    /** A marquee card: title, subtitle, image and where its call to action leads. */
    class Sage(val id: String, val title: String?, val subtitle: String?, val image: AssetFile?, val ctaUrl: String?)

    /** A carousel and the object uids in it; [selectedIndex] is the one shown first. */
    class CarouselConfig(val uids: List<String>, var selectedIndex: Int = 0)

    companion object {
        /** Reads an experience from its JSON; the assets' local files sit in [cacheDir]. */
        @JvmStatic
        fun fromJson(json: JSONObject, key: String, cacheDir: File?): ARExperience {
            fun asset(url: String?) = url?.let { AssetFile(it, cacheDir) }
            val objects = json.optJSONArray("objects").orEmpty().map { obj ->
                ObjectEntity(
                    obj.getString("uid"),
                    obj.optString("title", null),
                    obj.optString("subtitle", null),
                    obj.optString("description", null),
                    obj.optString("scene", null)?.let {
                        ObjectEntity.Scene(it, obj.optString("sceneType", "glb"), ObjectEntity.FetchedState.NotFetched)
                    },
                    asset(obj.optString("image", null))
                )
            }
            val modes = HashMap<ExperienceMode, List<String>>()
            json.optJSONObject("modes")?.let { modesJson ->
                for (mode in ExperienceMode.values()) {
                    modesJson.optJSONArray(mode.name)?.let { ids -> modes[mode] = List(ids.length()) { ids.getString(it) } }
                }
            }
            val sages = json.optJSONArray("sages").orEmpty().map {
                Sage(it.getString("id"), it.optString("title", null), it.optString("subtitle", null),
                    asset(it.optString("image", null)), it.optString("ctaUrl", null))
            }
            val carousels = json.optJSONArray("carouselItems").orEmpty().map {
                val uids = it.optJSONArray("uids") ?: JSONArray()
                CarouselConfig(List(uids.length()) { i -> uids.getString(i) }, it.optInt("selectedIndex", 0))
            }
            val logo = asset(json.optString("logo", null))
            return ARExperience(
                uid = json.getString("uid"),
                key = key,
                name = json.optString("name", null),
                isArOptional = json.optBoolean("arOptional", true),
                previewFirst = json.optBoolean("previewFirst", false),
                objects = objects,
                modes = modes,
                marqueeSageId = json.optString("marqueeSageId", null),
                marqueeImage = asset(json.optString("marqueeImage", null)),
                eyebrowPrompt = json.optString("eyebrowPrompt", ""),
                sages = sages,
                carouselItems = carousels,
                logo = lazyOf(logo),
                cta = json.optString("cta", null),
                micSupported = json.optBoolean("micSupported", false),
                micBlocked = json.optBoolean("micBlocked", false),
                captureEnabled = json.optBoolean("captureEnabled", true),
                accentColor = json.optString("accentColor", "").takeIf { it.isNotEmpty() }?.let { android.graphics.Color.parseColor(it) }
            )
        }

        private fun JSONArray?.orEmpty(): List<JSONObject> =
            if (this == null) emptyList() else List(length()) { getJSONObject(it) }
    }
}

/** A remote asset and where its downloaded copy is kept. */
class AssetFile(val url: String, private val cacheDir: File?) {

    /** The downloaded copy, or null while it is not on disk. */
    fun localFile(): File? = cacheFile().takeIf { it.exists() }

    fun asFile(): File? = localFile()

    /** The image, downloaded first when it is not cached yet. */
    fun load(): java.util.concurrent.CompletableFuture<android.graphics.Bitmap> =
        java.util.concurrent.CompletableFuture.supplyAsync {
            val file = cacheFile()
            if (!file.exists()) {
                file.parentFile?.mkdirs()
                val part = File.createTempFile(file.name, ".part", file.parentFile)
                try {
                    java.net.URL(url).openStream().use { input -> part.outputStream().use { input.copyTo(it) } }
                    part.renameTo(file)
                } finally {
                    part.delete()
                }
            }
            BitmapLoader.loadBitmap(null, file.absolutePath, ImageCategory.Carousel)
                ?: throw java.io.IOException("Not an image: $url")
        }

    val imageSource: ImageSource get() = ImageSource.CachedFileAsset(cacheFile())

    fun cacheFile(): File = File(cacheDir ?: File(System.getProperty("java.io.tmpdir") ?: "/tmp"),
        url.hashCode().toUInt().toString(16) + "_" + url.substringAfterLast('/'))
}
