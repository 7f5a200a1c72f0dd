/*
 * Subscription record for a topic and guid, whose token and cookies can change.
 */
package com.yahoo.mobile.client.android.newsabu.notification

import java.net.HttpCookie

data class UserSubscription(val topicId: String, val guid: String, var token: String, var aCookies : List<HttpCookie>)
