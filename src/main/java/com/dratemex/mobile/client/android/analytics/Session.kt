package com.dratemex.mobile.client.android.analytics

/**
 * Base of the player and video sessions.
 */
abstract class Session
