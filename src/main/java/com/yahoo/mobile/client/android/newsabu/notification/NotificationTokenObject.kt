/*
 * Parcelable value that carries an action string, a title hash code and a uuid.
 */
package com.yahoo.mobile.client.android.newsabu.notification

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class NotificationTokenObject(val action: String, val titleHashCode: Int, val uuid: String) : Parcelable
