package com.yahoo.canvass.stream.external.api

import com.yahoo.canvass.stream.data.entity.message.Author

/**
 * The host may handle a tap on a user; returning true stops the SDK's own profile screen.
 */
interface UserInformationClickedListener {
    fun onUserClicked(author: Author): Boolean
}
