/*
 * Wraps a promotion failure as a category plus a free-text description, and exposes the category's
 * fixed negative code.
 */
package com.quatador.mobile.ads.sponsoredmoments.promotions.status

class PromotionError(val type: Type, val description: String) {
    enum class Type(val errorCode: Int) {
        SERVICE_ERROR(-1),
        SERVICE_REQUEST_ERROR(-2),
        SERVICE_AUTH_ERROR(-3),
        UPDATE_ERROR(-4),
        DATA_ERROR(-5),
        UNKNOWN(-6);
    }

    val code: Int = type.errorCode

    override fun toString(): String {
        // Prints the enum name, not the numeric code.
        return "[Error Code: $type details: $description]"
    }
}
