/*
 * Maps each playlist instrumentation field to its short attribute key, for example PLAYLIST_BUCKET
 * to "pl_bckt".
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data

enum class RecomondedChannelInstrumentsFields(val attributeName: String) {
    ALGO("algo"),
    PLAYLIST_ID("id"),
    PLAYLIST_BUCKET("pl_bckt"),
    PLAYLIST_POSITION("pl_pos"),
    PLAYLIST_SEED("pl_seed"),
    PLAYLIST_CONTEXT("pl_ctx")
}
