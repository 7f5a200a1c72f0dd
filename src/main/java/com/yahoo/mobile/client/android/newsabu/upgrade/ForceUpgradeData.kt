/*
 * Holds one parsed force_upgrade config entry, which UpgradeHelper keeps and copies into
 * ForceUpgradeActivity's intent extras.
 */
package com.yahoo.mobile.client.android.newsabu.upgrade

data class ForceUpgradeData(val title: String,
                            val message: String,
                            val confirm: String,
                            val ignorable: Boolean,
                            val takeOverApplicationId: String? = null,
                            val takeOverDeepLink: String? = null)
