/*
 * Holds a piece of display text and the URL it links to.
 */
package com.yahoo.mobile.common.util

data class LinkConfig(val text: String, val url: String)
