/*
 * Loads the widgets of one widget group over HTTP and caches them in the content provider. getUri
 * assembles the query from three parts: bucket params for "hometab_vertical", a "params.json"
 * value built from the group's stored parameters, and the basic params. process() runs the GET on
 * the IO dispatcher and parses widgets.result into WidgetItems. It rejects an empty list and
 * stores the rest under the group id before returning it.
 */
package com.yahoo.mobile.client.android.newsabu.io.dataprocessor

import android.content.Context
import com.yahoo.mobile.client.android.newsabu.io.factory.ContentProviderFactory
import com.yahoo.mobile.client.android.newsabu.io.processor.CategoryParamUtil
import com.yahoo.mobile.client.android.newsabu.io.request.JsonHttpClientFactory
import com.yahoo.mobile.client.android.newsabu.io.request.appendBasicParams
import com.yahoo.mobile.client.android.newsabu.io.request.getUriBuilder
import com.yahoo.mobile.client.android.newsabu.model.WidgetItem
import com.yahoo.mobile.common.http.injectCookies
import com.yahoo.mobile.common.http.suspendGet
import com.yahoo.mobile.common.util.MyFollowBucketHelper
import com.yahoo.mobile.common.util.mapNonNull
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class WidgetGroupProcessor(context: Context, private val widgetGroupId: String) : DataProcessor<List<WidgetItem>> {
    companion object {
        /**
         * This flag is set from outside. When it is true and the group is "hometab_vertical",
         * is_debug_mode=true is added to the JSON params; otherwise the helper returns null.
         */
        @JvmStatic
        var mockTyphoon = false
        private fun getAdditionalParamsForDebug(widgetGroupId: String): Map<String, String>? =
                if (!mockTyphoon || widgetGroupId != "hometab_vertical") null else mapOf("is_debug_mode" to "true")
    }

    private val context = context.applicationContext
    private val streamProvider = ContentProviderFactory.getContentProvider()

    /**
     * Returns null when the provider has no group with this id, and getUri then omits params.json.
     */
    private fun getExtraParams(): String? = streamProvider.getWidgetGroupById(widgetGroupId)
            ?.let { CategoryParamUtil.create(it.parameters, false, getAdditionalParamsForDebug(widgetGroupId)) }

    private fun getUri(): String =
            mutableMapOf<String, String>().apply {
                // bucketed query params
                if (widgetGroupId == "hometab_vertical") MyFollowBucketHelper.putBucketParams(context, this)

                // extra json params
                getExtraParams()?.let { put("params.json", it) }
            }.let {
                getUriBuilder("/v1/widget_group/$widgetGroupId", it).appendBasicParams().build()
            }.toString()

    // widget_group -> widgets -> result [ widget ]
    private fun JSONObject.toWidgetItems(): List<WidgetItem> =
            getJSONObject("widgets").getJSONArray("result")
                    .mapNonNull { WidgetItem.newInstanceByJson(it) }

    override suspend fun process(): List<WidgetItem> {
        return withContext(Dispatchers.IO) {
            JsonHttpClientFactory.getHrClient().also {
                it.injectCookies()
            }.suspendGet(path = getUri())
                    .toWidgetItems().also {
                        if (it.isEmpty()) throw IllegalArgumentException("server returns empty widgets for $widgetGroupId")
                    }.also {
                        // Caching comes after the empty check, so an empty response never replaces
                        // stored widgets; the provider gets its own ArrayList copy.
                        streamProvider.putWidgets(widgetGroupId, "stream", ArrayList(it))
                    }
        }
    }
}
