package com.dratemex.mobile.client.android.log

/** Something that can describe itself in one line for a crash report's breadcrumb trail. */
interface Breadcrumbing {
    fun getBreadcrumb(): String
}
