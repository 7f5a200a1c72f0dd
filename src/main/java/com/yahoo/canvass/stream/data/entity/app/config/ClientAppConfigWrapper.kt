package com.yahoo.canvass.stream.data.entity.app.config

import com.google.gson.annotations.SerializedName

/**
 * Wrapper to get ClientAppConfig
 */
data class ClientAppConfigWrapper(@SerializedName("config") val clientAppConfig: ClientAppConfig? = null)
