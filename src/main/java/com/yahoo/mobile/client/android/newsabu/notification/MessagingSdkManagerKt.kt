/*
 * File-private constants: a 300 ms registration delay and a log tag.
 */
@file:JvmName("MessagingSdkManagerKt")

package com.yahoo.mobile.client.android.newsabu.notification

private const val REGISTER_DELAY_MS = 300L

private const val TAG = "MessagingSdkManager"
