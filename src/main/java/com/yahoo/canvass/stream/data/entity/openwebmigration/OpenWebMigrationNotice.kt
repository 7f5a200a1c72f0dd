/*
 * Holds a notice's title and body, an optional learn-more link with its span, a dismissal cap and
 * an enabled flag, while a privately set counter tracks dismissals.
 */
package com.yahoo.canvass.stream.data.entity.openwebmigration

data class OpenWebMigrationNotice(
        val messageTitle: String,
        val messageBody: String,
        var learnMoreData: LearnMoreData? = null,
        val maxNumberOfMessageDismisses: Int,
        var isEnabled: Boolean = false
) {

    data class LearnMoreData(
            var url: String,
            val urlSpan: List<Int>
    )

    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it and copies start at
     * 0.
     */
    var numberOfMessageDismisses: Int = 0
        private set

    // Valid only when both the title and the body are non-empty
    private val validateData: Boolean
        get() = messageTitle.isNotEmpty() && messageBody.isNotEmpty()

    internal fun dataIsValid(): Boolean {
        return validateData
    }

    fun incrementMessageClickCount() {
        numberOfMessageDismisses++
    }
}
