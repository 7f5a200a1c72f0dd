package com.dratemex.mobile.ad.client

/**
 * Which PAL loader wrapper produces the nonce string.
 */
enum class WrapperType {
    REAL_OP
}
