/*
 * Describes a promotion service failure as a category and a description. Each category maps to a
 * distinct negative code from -1 to -6.
 */
package com.quatador.mobile.ads.sponsoredmoments.promotions.status

class PromotionServiceError(val type: Type, val description: String) {
    enum class Type(val errorCode: Int) {
        SERVICE_CONNECTION_ERROR(-1),
        SERVICE_REQUEST_ERROR(-2),
        SERVICE_AUTH_ERROR(-3),
        SERVICE_INTERNAL_ERROR(-4),
        SERVICE_EMPTY_RESPONSE_ERROR(-5),
        OTHER_ERROR(-6)
    }

    val code: Int = type.errorCode

    override fun toString(): String {
        return "[Error Code: $type details: $description]"
    }
}
