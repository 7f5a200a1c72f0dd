/*
 * Exposes one top-level ARAdManager instance, reachable from Java through the ARAdManagerKt class.
 */
@file:JvmName("ARAdManagerKt")

package com.mellabex.arsdkadintegration

val adManager = ARAdManager()
