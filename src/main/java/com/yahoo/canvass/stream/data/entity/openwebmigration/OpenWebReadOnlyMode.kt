/*
 * Holds a read-only mode message and whether that mode is enabled.
 */
package com.yahoo.canvass.stream.data.entity.openwebmigration

data class OpenWebReadOnlyMode(
        val message: String,
        val isEnabled: Boolean
)
