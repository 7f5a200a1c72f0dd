package com.dratemex.mobile.ad.client

/**
 * [NonceString] Nonce identifier string encapsulation
 * @property nonceString: String identifier
 */
data class NonceString (val nonceString: String) {
    companion object {
        /**
         * [Not_Available] instance for empty nonce.
         */
        val Not_Available = NonceString("")
        /**
         * Shared by every NonceString, so reassigning it affects all callers.
         */
        var palManagerWrapperType: WrapperType = WrapperType.REAL_OP
    }
}
