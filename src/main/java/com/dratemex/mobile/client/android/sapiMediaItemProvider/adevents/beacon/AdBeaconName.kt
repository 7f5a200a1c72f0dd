/*
 * Maps each ad step, from opportunity and ad call through play, progress and completion to clicks,
 * skips and errors, to the short beacon name string sent to BATS.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.beacon

/**
 * Names of the ad beacons sent to BATS.
 */
enum class AdBeaconName(val beaconName: String) {
    AD_OPPORTUNITY("adopp"),
    AD_CALL("adcall"),
    AD_CALL_FALLBACK("adcallfb"),
    AD_DELIVERED("addeliver"),
    AD_PLAY("adplay"),
    AD_VIEW("adview"),
    AD_PROGRESS("adprog"),
    AD_COMPLETED("adcomp"),
    AD_NOT_COMPLETED("adincomp"),
    AD_CLICK("adclick"),
    AD_SKIP_TAP("adskiptap"),
    AD_ERROR("aderror"),
    AD_RESOLVER_ERROR_EVENT("adresolvererr"),
    AD_LIFECYCLE_STAGE("adlifecyclestage")
}
