/*
 * Holds one feedback menu entry's id, resource and text, plus a mutable index and an optional
 * darkMenuResourceId.
 */
package com.quatador.mobile.ads.sponsoredmoments.adfeedback

data class AdFeedbackMenuItem internal constructor(val menuId: String,
                                                    val menuResourceId : Int,
                                                    val menuText : String,
                                                    var index: Int = -1,
                                                    var darkMenuResourceId : Int? = null) {

    /**
     * Public way to build an item, since the primary constructor is internal; index stays -1 and
     * darkMenuResourceId stays null.
     */
    constructor(menuId: String,
                menuResourceId: Int,
                menuText: String) : this(menuId, menuResourceId, menuText, -1, null)
}
