/*
 * Holds the text used to share a discussion context: its title, share body, email subject and URL.
 * Values are set on the mutable Builder and copied into read-only properties when build() runs, so
 * any field that was never set stays null.
 */
package com.yahoo.canvass.stream.external.api

/**
 * Canvass share content, created through [Builder].
 */

class CanvassShareContent private constructor(builder: Builder) {
    val contextTitle: String? = builder.contextTitle
    val shareContent: String? = builder.shareContent
    val emailSubject: String? = builder.emailSubject
    val contextUrl: String? = builder.contextUrl

    /** Builder class to enable step-by-step object creation. */
    class Builder {
        var contextTitle: String? = null
        var shareContent: String? = null
        var emailSubject: String? = null
        var contextUrl: String? = null


        /**
         * Each setter returns the same Builder through apply, so calls can be chained before
         * build().
         */
        fun contextTitle(contextTitle: String) = apply { this.contextTitle = contextTitle }
        fun contextUrl(contextUrl: String) = apply { this.contextUrl = contextUrl }

        fun shareContent(shareContent: String) = apply { this.shareContent = shareContent }

        fun emailSubject(emailSubject: String) = apply { this.emailSubject = emailSubject }

        fun build() = CanvassShareContent(this)
    }
}
