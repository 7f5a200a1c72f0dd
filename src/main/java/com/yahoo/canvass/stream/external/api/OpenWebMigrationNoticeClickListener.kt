package com.yahoo.canvass.stream.external.api

/**
 * Told when the user taps the migration notice.
 */
interface OpenWebMigrationNoticeClickListener {
    fun onOpenWebMigrationNoticeClicked()
}
