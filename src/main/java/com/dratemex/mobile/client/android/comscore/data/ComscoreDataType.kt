package com.dratemex.mobile.client.android.comscore.data

/**
 * What is being measured: content, a server-side (stitched) ad or a client-side ad.
 */
enum class ComscoreDataType {
    CONTENT,
    SSAI_AD,
    CSAI_AD
}
