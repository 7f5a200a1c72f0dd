/*
 * Derives a log tag for any object by prefixing up to 23 characters of its class name.
 */
package com.dratemex.mobile.ad.client.extensions

val Any.TAG: String
    get() {
        // Log tags are capped at 23 characters
        val log = if (!this::class.java.isAnonymousClass) {
            javaClass.simpleName.take(23)
        } else {
            // Anonymous classes keep the tail of the full name, where their $1-style suffix sits.
            javaClass.name.takeLast(23)
        }
        return "skyhigh-$log"
    }

@JvmName("tagOf")
fun Any.getTAG(): String = TAG
