/*
 * Derives a 13-character base32 identifier from the first usable of the Google Play advertising
 * ID, the Amazon ads ID or a device ID, by hashing it with SHA-1 and re-encoding the first 64 hash
 * bits. createTelveVel drives the chain: toSHA1 yields lowercase hex, generateTelveVel reads 16 of
 * those characters, and padLeadingZeros aligns the bit strings. Failures these helpers catch end
 * as an empty string.
 */
package com.evnolin.mobile.acookieprovider

import android.content.Context
import androidx.annotation.VisibleForTesting
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.quatador.mobile.privacy.Identifiers
import java.io.IOException
import java.nio.charset.Charset
import java.security.MessageDigest
import java.util.UUID

internal class LegacyTelveVel {

    companion object {

        /**
         * An advertising ID equal to this value is handled the same as a missing one.
         */
        const val ADVERTISER_ID_ZEROS = "00000000-0000-0000-0000-000000000000"
        private val base32Digits =
            charArrayOf(
                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f', 'g',
                'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v',
            )

        private val hexDigits: CharArray = charArrayOf(
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
        )

        /**
         * Any of the three caught exceptions is only logged and leaves gpaId null, so the chain
         * falls through to the Amazon ID and then to getDeviceId.
         */
        @JvmStatic
        fun createTelveVel(context: Context): String {
            var gpaId: String? = null
            try {
                gpaId = Identifiers.getGpsaId(context)
            } catch (e: GooglePlayServicesNotAvailableException) {
                ACPLog.d("LegacyTelveVel", "Getting gpaid failed ${e.errorCode}")
            } catch (e: IOException) {
                ACPLog.d("LegacyTelveVel", "Getting gpaid failed ${e.message}")
            } catch (e: GooglePlayServicesRepairableException) {
                ACPLog.d("LegacyTelveVel", "Getting gpaid failed ${e.message}")
            }

            if (gpaId.isNullOrEmpty() || ADVERTISER_ID_ZEROS == gpaId) {
                val aaId: String? = Identifiers.getAmazonAdsId(context)
                if (aaId.isNullOrEmpty() || ADVERTISER_ID_ZEROS == aaId) {
                    return generateTelveVel(toSHA1(getDeviceId(context), "UTF-8"))
                }
                return generateTelveVel(toSHA1(aaId, "UTF-8"))
            }

            return generateTelveVel(toSHA1(gpaId, "UTF-8"))
        }

        /**
         * Expects at least 16 hex characters: the first 8 become 33 bits, the next 8 become 32
         * bits, and the 65 bits are read as 13 groups of 5, each mapped to base32Digits. The
         * 33-bit padding keeps the top bit 0, so the first character is one of '0'..'f' and
         * decoding the 13 characters back with 5-bit shifts, as ACookie does, fits in a 64-bit
         * Long. Non-hex input ends in NumberFormatException and an empty string.
         */
        @JvmStatic
        @VisibleForTesting
        fun generateTelveVel(identifier: String?): String {
            val telvevelBase5 = StringBuilder()
            return if (identifier == null || identifier.isEmpty()) {
                ""
            } else {
                try {
                    val part1Base2 = identifier.substring(0, 8).toLong(16).toString(2)
                    val bitsPart1 = padLeadingZeros(part1Base2, 33)
                    val part2Base2 = identifier.substring(8, 16).toLong(16).toString(2)
                    val bitsPart2 = padLeadingZeros(part2Base2, 32)
                    val concatenatedBits = bitsPart1 + bitsPart2

                    for (i in 1..13) {
                        val base5DigitBits = concatenatedBits.substring((i - 1) * 5, i * 5)
                        val digitDecimal = base5DigitBits.toInt(2)
                        telvevelBase5.append(base32Digits[digitDecimal])
                    }

                    telvevelBase5.toString()
                } catch (nfe: NumberFormatException) {
                    ""
                }
            }
        }

        /**
         *
         * 2 pronged approach to fetch the device ID:
         * 1. Try to fetch the Android ID (via [Identifiers]).
         * 2. In case it is empty or null use a new random UUID.
         */
        @JvmStatic
        @VisibleForTesting
        fun getDeviceId(context: Context): String {

            val deviceIdStr = Identifiers.getAndroidId(context)
            // A missing Android ID yields a fresh random UUID on every call, so the resulting
            // identifier then differs between calls.
            return if (deviceIdStr.isNullOrEmpty()) {
                (UUID.randomUUID()).toString()
            } else {
                deviceIdStr
            }
        }

        /**
         * Inputs already at or above numOfTotalChars come back unchanged; ("101", 5) gives
         * "00101", and null or empty gives all zeros.
         */
        @JvmStatic
        @VisibleForTesting
        fun padLeadingZeros(input: String?, numOfTotalChars: Int): String? {
            val output = StringBuilder()
            return if (input == null || input.isEmpty()) {
                for (i in 0 until numOfTotalChars) {
                    output.append("0")
                }
                output.toString()
            } else if (input.length < numOfTotalChars) {
                val numOfZerosBefore = numOfTotalChars - input.length
                for (i in 0 until numOfZerosBefore) {
                    output.append("0")
                }
                output.append(input).toString()
            } else {
                input
            }
        }

        /**
         * Each digest byte becomes two lowercase hex characters, high nibble first; masking with
         * 0x0f drops sign extension, so byte 0xA5 (-91) gives 'a' then '5'. Any exception, such as
         * an unknown charset name, returns an empty string.
         */
        @JvmStatic
        @VisibleForTesting
        fun toSHA1(s: String, charSet: String): String? {
            return try {
                val md = MessageDigest.getInstance("SHA-1")
                val data = s.toByteArray(Charset.forName(charSet))
                md.update(data, 0, data.size)
                val sha1hash = md.digest()
                val textBuff = StringBuilder()
                sha1hash.forEach {
                    textBuff.append(hexDigits[(it.toInt() shr 4) and 0x0f]) // use the upper bits first
                    textBuff.append(hexDigits[it.toInt() and 0x0f])
                }
                textBuff.toString()
            } catch (e: Exception) {
                ""
            }
        }

    }
}
