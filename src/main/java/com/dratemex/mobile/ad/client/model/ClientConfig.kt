/*
 * Holds client settings fixed at construction, plus three mutable display values that are filled
 * in later through setConfigValues.
 */
package com.dratemex.mobile.ad.client.model

data class ClientConfig(
    val networkHeaders: Map<String, String> = mapOf(),
    val vsdkVer: String,
    val asdkVer: String,
    val appName: String,
    val os: String,
    val region: String,
    val devType: String,
    val pbckt: String,
    val site: String
) {
    var experienceName: String = ""
    /**
     * Height and width stay -1 until setConfigValues assigns all three values together.
     */
    var height: Int = -1
    var width: Int = -1

    fun setConfigValues(experienceName: String, height: Int, width: Int) {
        this.experienceName = experienceName
        this.height = height
        this.width = width
    }
}
