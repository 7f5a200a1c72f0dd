package com.quatador.mobile.shadowfax

import androidx.annotation.StringDef

/** The format a notification is shown in, as logged with notification events. */
@Retention(AnnotationRetention.SOURCE)
@StringDef(NotificationFormat.TEXT, NotificationFormat.IMAGE, NotificationFormat.CUSTOM)
annotation class NotificationFormat {
    companion object {
        const val TEXT = "text"
        const val IMAGE = "image"
        const val CUSTOM = "custom"
    }
}
