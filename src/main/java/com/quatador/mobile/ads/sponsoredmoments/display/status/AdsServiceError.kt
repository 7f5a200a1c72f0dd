/*
 * Pairs an error category with a description; each category fixes a negative code, though toString
 * prints the category name, not the code.
 */
package com.quatador.mobile.ads.sponsoredmoments.display.status

class AdsServiceError(val type: Type, val description: String) {

    val code: Int = type.errorCode

    enum class Type private constructor(val errorCode: Int) {
        SERVICE_CONNECTION_ERROR(-1),
        SERVICE_REQUEST_ERROR(-2),
        SERVICE_INTERNAL_ERROR(-3),
        OTHER_ERROR(-4)
    }

    override fun toString(): String {
        return "[Error Code: $type details: $description]"
    }

}
