/*
 * Fixed string parameters, each read through its constant's value property.
 */
package com.dratemex.mobile.client.android.commondatautils

enum class PalConstants(val value: String) {
    DescURL("https://www.media.example"),
    PlType("vm-vsdk-android"),
}
