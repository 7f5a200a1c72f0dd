/*
 * Wraps an A1 cookie string and an optional A3 cookie string, parsing each lazily into an
 * HttpCookie and deriving an A1S variant of the A1 cookie. The companion's string helpers split a
 * cookie on ';', match attribute names trimmed and case-insensitively, and rejoin the parts with
 * ';' without a trailing one. toStringSet and fromStringSet turn the pair into a set of raw
 * strings and back.
 */
package com.evnolin.mobile.acookieprovider

import com.evnolin.mobile.acookieprovider.annotation.OpenForTesting
import java.net.HttpCookie

/**
 * A data struct containing A1 and optionally A3 cookies.
 *
 * @param a1CookieString An A1 cookie string (Set-Cookie format), containing name-value pair plus
 * other attributes like Expire, Path, Domain, etc.
 * @param a3CookieString An optional A3 cookie string (Set-Cookie format), containing name-value
 * pair plus other attributes like Expire, Path, Domain, etc.
 */
@OpenForTesting
class ACookieData(val a1CookieString: String, val a3CookieString: String?) {
    /**
     * Prefixing "Set-Cookie: " makes HttpCookie.parse read the attributes as a header; only the
     * first parsed cookie is kept.
     */
    val a1CookieHttpCookie: HttpCookie by lazy { constructHttpCookieFromCookieString(a1CookieString) }

    /**
     * Recomputed on every read: HttpOnly and the A1 name-value part are stripped, then the A1
     * value is put under the A1S name, e.g. "A1=abc; Path=/; HttpOnly" becomes "A1S=abc; Path=/".
     */
    val a1sCookieString: String
        get() {
            val a1CookieStringWithoutHttpOnlyAttr =
                removeAttributeFromCookieString(a1CookieString, "HttpOnly")
            val a1CookieStringWithoutHttpOnlyAttrAndNewName =
                removeAttributeFromCookieString(a1CookieStringWithoutHttpOnlyAttr, A1_COOKIE_NAME)
            val a1sCookieStringRaw = "$A1S_COOKIE_NAME=${a1CookieHttpCookie.value}"
            // When no other attribute is left, the bare pair is returned so no trailing ';'
            // appears.
            return if (a1CookieStringWithoutHttpOnlyAttrAndNewName.isNotEmpty()) {
                "$a1sCookieStringRaw;$a1CookieStringWithoutHttpOnlyAttrAndNewName"
            } else {
                a1sCookieStringRaw
            }
        }

    val a3CookieHttpCookie: HttpCookie? by lazy {
        a3CookieString?.let { constructHttpCookieFromCookieString(it) }
    }

    internal fun toStringSet(): Set<String> {
        val serializableCookieData = HashSet<String>()
        serializableCookieData.add(a1CookieString)
        a3CookieString?.let { serializableCookieData.add(it) }
        return serializableCookieData
    }

    companion object {
        const val A1S_COOKIE_NAME = "A1S"
        const val A1_COOKIE_NAME = "A1"
        const val A3_COOKIE_NAME = "A3"

        private fun constructHttpCookieFromCookieString(cookieString: String): HttpCookie {
            return HttpCookie.parse("Set-Cookie: $cookieString")[0]
        }

        /**
         * Matching is by case-sensitive prefix; if several strings match, the one seen last in the
         * set's iteration order wins, and without an A1 match the result is null.
         */
        internal fun fromStringSet(cookieStringSet: Set<String>): ACookieData? {
            var a1CookieString: String? = null
            var a3CookieString: String? = null
            for (cookieString in cookieStringSet) {
                if (cookieString.startsWith(A1_COOKIE_NAME)) {
                    a1CookieString = cookieString
                } else if (cookieString.startsWith(A3_COOKIE_NAME)) {
                    a3CookieString = cookieString
                }
            }
            return a1CookieString?.let { ACookieData(it, a3CookieString) }
        }

        /**
         * Blank parts are dropped, kept parts keep their own spacing, and every part whose name
         * equals attributeNameToRemove is removed; an empty input gives an empty string.
         */
        internal fun removeAttributeFromCookieString(
            cookieString: String,
            attributeNameToRemove: String
        ): String {
            val stringBuilder = StringBuilder()
            cookieString.split(";").filter({ it.trim().isNotEmpty() }).forEach { cookiePart ->
                val attributeName = cookiePart.split("=")[0].trim()
                if (!attributeName.equals(attributeNameToRemove, ignoreCase = true)) {
                    stringBuilder.append(cookiePart).append(";")
                }
            }
            return stringBuilder.toString().removeSuffix(";")
        }

        /**
         * Every matching part gets the new value but keeps its original name spelling and spacing;
         * if none matches, " name=value" is appended, e.g. ["A1=x", " Path=/"] with Domain and d
         * gives "A1=x; Path=/; Domain=d".
         */
        internal fun updateAttributeInCookieString(
            currentCookieParts: List<String>,
            attributeName: String,
            attributeValue: String,
        ): String {
            val stringBuilder = StringBuilder()
            var attributeExists = false
            for (cookiePart in currentCookieParts) {
                val attributeNameCurrent = cookiePart.split("=")[0]
                if (attributeNameCurrent.trim().equals(attributeName, ignoreCase = true)) {
                    stringBuilder.append("$attributeNameCurrent" + "=" + attributeValue + ";")
                    attributeExists = true
                } else {
                    stringBuilder.append(cookiePart).append(";")
                }
            }
            if (!attributeExists) {
                stringBuilder.append(" $attributeName=$attributeValue;")
            }
            return stringBuilder.toString().removeSuffix(";")
        }
    }
}
