/*
 * Pairs a fixed list of feedback menu items with a replaceable, nullable listener.
 */
package com.quatador.mobile.ads.sponsoredmoments.adfeedback

data class AdFeedbackMenuConfig internal constructor(val menuItems: List<AdFeedbackMenuItem>,
                                                     var  menuListener: AdFeedbackManager.IAdFeedbackMenuListener?)
