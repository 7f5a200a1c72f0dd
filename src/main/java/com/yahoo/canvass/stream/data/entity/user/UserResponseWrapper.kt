/*
 * Gson maps the JSON key userprofile onto an Author, which stays null when the key is missing.
 */
package com.yahoo.canvass.stream.data.entity.user

import com.google.gson.annotations.SerializedName
import com.yahoo.canvass.stream.data.entity.message.Author

data class UserResponseWrapper(@SerializedName("userprofile") val userResponse: Author? = null)
