/*
 * Starts a CanvassActivity subclass for one deep-linked message: the params returned by
 * CanvassParams.clone are pointed at the message and stored in CanvassCache, and only the returned
 * key travels in the intent.
 */
package com.yahoo.canvass.stream.ui.view.activity

import android.content.Context
import android.content.Intent

import com.yahoo.canvass.stream.cache.CanvassCache
import com.yahoo.canvass.stream.data.entity.message.Message
import com.yahoo.canvass.stream.external.api.CanvassParams
import com.yahoo.canvass.stream.ui.view.enums.ScreenName

internal class DeepLinkActivity : CanvassActivity() {

    companion object {
        fun start(
            context: Context,
            message: Message,
            canvassParams: CanvassParams?,
            canvassCache: CanvassCache
        ) {
            // Null params mean nothing is started.
            canvassParams ?: return

            val intent = Intent(context, DeepLinkActivity::class.java)

            val clonedCanvassParams = CanvassParams.clone(canvassParams).apply {
                namespace = message.getNamespace()
                deepLinkMessageId = message.getMessageId()
                contextId = message.getContextId()
                replyToMessage = message

                // A non-blank reply id opens the reply deep link with the message as reply target;
                // otherwise the message deep link opens and replyToMessage is cleared.
                if (!message.getReplyId().isNullOrBlank()) {
                    screenName = ScreenName.REPLY_DEEPLINK
                    deepLinkReplyId = message.getReplyId()
                } else {
                    screenName = ScreenName.DEEPLINK
                    replyToMessage = null
                }
            }

            val cacheKey = canvassCache.put(clonedCanvassParams)
            intent.putExtra("canvass_cache_key", cacheKey)
            context.startActivity(intent)
        }
    }
}
