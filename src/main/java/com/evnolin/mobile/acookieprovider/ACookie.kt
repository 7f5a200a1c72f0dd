package com.evnolin.mobile.acookieprovider

import android.content.Context
import android.util.Base64
import com.evnolin.mobile.acookieprovider.annotation.OpenForTesting
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.SecureRandom
import kotlin.experimental.or

/**
 * Creates ACookie.
 *
 * @param context the application context
 * @param requireBID TRUE if BID should be generated when creating ACookie via this constructor,
 * FALSE otherwise. By default this is set to FALSE, which means that BID will not be generated
 * in the ACookie. If set to TRUE, BID generation will try to access device identifiers.
 */
@OpenForTesting
internal class ACookie(
    val context: Context? = null,
    requireBID: Boolean = false
) {
    /**
     * Flags start as 0x12: SECURE is bit 1 (0x02) and PLATFORM_ANDROID is bit 4 (0x10).
     */
    internal var flags: Byte = SECURE or PLATFORM_ANDROID

    /**
     * Whole seconds since the epoch, not milliseconds.
     */
    internal val creationTime: Long = System.currentTimeMillis() / 1000
    /**
     * 16 bytes from one SecureRandom shared by all instances.
     */
    internal val tempId = ByteArray(16).also { secureRandom.nextBytes(it) }
    internal var bid: ByteArray? = null

    init {
        if (requireBID && context != null) {
            val telvevelEncode32: String? = LegacyTelveVel.createTelveVel(context)
            // A null or empty TelveVel gives a hash of 0, so bid becomes eight zero bytes.
            val telvevelHash64: Long = if (telvevelEncode32 != null && telvevelEncode32.isNotEmpty()) {
                val reqText = telvevelEncode32.length
                var index = 1
                // Reads the string as base 32, most significant char first; each char adds 5 bits
                // and bits past 64 shift out.
                var telvevelInt64: Long = decodeBase32Char(telvevelEncode32[0]).code.toLong()
                while (index < reqText) {
                    val digit: Long = decodeBase32Char(telvevelEncode32[index++]).code.toLong()
                    telvevelInt64 = telvevelInt64 shl 5
                    telvevelInt64 = telvevelInt64 or digit
                }

                telvevelInt64
            } else {
                0L
            }

            // Little-endian, so bid[0] holds the lowest byte of the hash.
            val bb = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
            bid = bb.putLong(telvevelHash64).array()
        }
    }

    /**
     * Maps 0-9 to 0-9 and a-v or A-V to 10-31, as a Char with that code; any other char throws.
     */
    private fun decodeBase32Char(char: Char): Char {
        return when (char.code) {
            in (97..118), in (65..86) -> {
                (char.code - 87).toChar()
            }
            in (48..57) -> { // 0-9
                (char.code - 48).toChar()
            }
            else -> {
                throw IllegalArgumentException("decode32: bad base32 char 0x${char.code.toString(16)}")
            }
        }
    }

    /**
     * The d parameter of the cookie.
     * The data is serialized into URL-safe base64 on a single line, without padding.
     */
    internal fun serialize(): String {
        return "d=${Base64.encodeToString(ACookieSerializer.serialize(this), Base64.NO_WRAP or Base64.NO_PADDING or Base64.URL_SAFE)}"
    }

    internal fun getVersion() = 0

    companion object {
        private const val SECURE = (1 shl 1).toByte()
        private const val PLATFORM_ANDROID = (1 shl 4).toByte()

        private val secureRandom = SecureRandom()
    }
}
