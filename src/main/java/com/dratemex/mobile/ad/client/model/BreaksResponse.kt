/*
 * Pairs a list of breaks with a status, naming the break types and offering a success check on
 * code 200.
 */
package com.dratemex.mobile.ad.client.model

/**
 * Contains a list of individual breaks
 */
data class BreaksResponse(
    val breaks: List<Break> = emptyList(),
    val status: Status = Status()
) {
    companion object {
        const val PREROLL: String = "preroll"
        const val BUMPER: String = "bumper"
        const val MIDROLL: String = "midroll"
        const val POSTROLL: String = "postroll"
    }

    val isSuccess get() = status.code == 200

    /**
     * Throws NoSuchElementException when breaks is empty.
     */
    val firstBreak get() = breaks.first()
}
