package com.dratemex.mobile.client.android.log

/** Where the logger's crash tags and breadcrumbs go (a crash reporter). */
interface CrashTagManager {
    fun addTags(tags: Map<String, String>)

    fun leaveBreadcrumb(breadcrumb: String?)

    fun leaveBreadcrumb2(breadcrumb: String?)

    fun clearTags()
}
