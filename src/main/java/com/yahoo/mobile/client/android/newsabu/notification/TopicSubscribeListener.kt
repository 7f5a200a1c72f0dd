/*
 * Callback reporting whether a topic subscribe or unsubscribe succeeded.
 */
package com.yahoo.mobile.client.android.newsabu.notification

interface TopicSubscribeListener {
    fun onComplete(isSubscribe: Boolean, isSuccess: Boolean, exception: ShadowfaxException?)
}
