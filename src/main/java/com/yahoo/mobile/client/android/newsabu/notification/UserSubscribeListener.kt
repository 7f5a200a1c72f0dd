/*
 * Callback for a user subscribe or unsubscribe result, including the subscription.
 */
package com.yahoo.mobile.client.android.newsabu.notification

interface UserSubscribeListener {
    fun onComplete(isSubscribe: Boolean, isSuccess: Boolean, userSubscription: UserSubscription, exception: ShadowfaxException?)
}
