package com.yahoo.canvass.stream.ui.view.listener

import com.yahoo.canvass.stream.data.entity.message.Message

/**
 * Receives the choices made in the message options dialog.
 */
interface OptionsMenuItemClickListener {
    fun onDeleteClicked(message: Message)

    fun onReportAbuseClicked(message: Message, reason: String)

    fun onMuteUserClicked(message: Message)

    fun onUserSignInRequired()
}
