/*
 * Gathers a media item, provider configuration, a duration and a live flag, and turns them into a
 * Comscore payload for content start or ad start. buildFor picks the payload class from the data
 * type. When the item lacks a content field, that field falls back to a placeholder string.
 */
package com.dratemex.mobile.client.android.comscore

import com.dratemex.mobile.client.android.comscore.data.ComscoreCSAIAdStartData
import com.dratemex.mobile.client.android.comscore.data.ComscoreContentStartData
import com.dratemex.mobile.client.android.comscore.data.ComscoreData
import com.dratemex.mobile.client.android.comscore.data.ComscoreDataType
import com.dratemex.mobile.client.android.comscore.data.ComscoreSSAIAdStartData
import com.dratemex.mobile.client.android.sapiMediaItemProvider.config.SapiMediaItemProviderConfig
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiMediaItem

/**
 * isLive is mutable, so buildFor uses whatever value it holds at the time of the call.
 */
internal data class ComscoreDataInputs(
  val sapiMediaItem: SapiMediaItem,
  val sapiMediaItemProviderConfig: SapiMediaItemProviderConfig,
  val totalDurationMs: Long,
  var isLive: Boolean
)
{
  /**
   * Treats null and empty alike: null and "" both give the default, while "abc" passes through
   * unchanged.
   */
  fun valueOrDefault(value: String?, default: String?): String? {
    return if (value.isNullOrEmpty()) default else value
  }

  fun buildFor(dataType: ComscoreDataType): ComscoreData {
    val data: ComscoreData = when (dataType) {

      ComscoreDataType.CONTENT -> {
        val mediaItemId: String? = valueOrDefault(sapiMediaItem.mediaItemIdentifier?.id, NON_EXISTENT_FIELD)
        val providerName: String? = valueOrDefault(sapiMediaItem.metaData?.providerName, NON_EXISTENT_FIELD)
        val title: String? = valueOrDefault(sapiMediaItem.metaData?.title, NON_EXISTENT_FIELD)
        // Genre falls back to DEFAULT_GENRE instead of the placeholder used for the other fields.
        val genre: String? = valueOrDefault(sapiMediaItem.metaData?.genre, DEFAULT_GENRE)
        val brandName: String? = BRAND_NAME
        // The value comes from the configured context's package name, not from a version name.
        val currentAppVersionName: String? = valueOrDefault(sapiMediaItemProviderConfig.context.packageName, NON_EXISTENT_FIELD)
        val videoMetricClassification: String? = valueOrDefault(sapiMediaItem.videoMetricClassificationComscore6, NON_EXISTENT_FIELD)
        val episode: String? = ZERO
        val publishTime: String? = valueOrDefault(AirDateUtil.parseDateForComscore(sapiMediaItem.metaData?.publishTime), NON_EXISTENT_FIELD)
        val season: String? = NON_EXISTENT_FIELD
        val station: String? = ZERO
        // Live streams report no duration
        val duration: Long = if (isLive) 0 else totalDurationMs
        // The arguments are positional. The brand name fills two consecutive slots, and the
        // placeholder fills the slot after them.
        ComscoreContentStartData(
          mediaItemId,
          providerName,
          title,
          genre,
          brandName,
          brandName,
          NON_EXISTENT_FIELD,
          currentAppVersionName,
          videoMetricClassification,
          episode,
          publishTime,
          season,
          station,
          duration,
          isLive)
      }

      // Both ad types pass totalDurationMs through unchanged as the start time, so 30000 becomes
      // startTime 30000.
      ComscoreDataType.SSAI_AD -> {
        val startTime: Long = totalDurationMs
        ComscoreSSAIAdStartData(startTime)
      }

      ComscoreDataType.CSAI_AD -> {
        val startTime: Long = totalDurationMs
        ComscoreCSAIAdStartData(startTime)
      }
    }
    return data
  }

  companion object {
    const val BRAND_NAME = "ExampleMedia"
    const val DEFAULT_GENRE = "News"
    const val NON_EXISTENT_FIELD = "*null"
    const val ZERO = "0"
  }
}
