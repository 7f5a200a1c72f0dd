/*
 * Encrypts and decrypts strings with AES, using a key derived from the device's ANDROID_ID, and
 * carries ciphertext as hex text. The constructor prepares both ciphers once. encrypt turns UTF-8
 * text into lowercase hex ciphertext, and decrypt parses hex back and decodes UTF-8. On any
 * exception each method logs a warning and returns its own input instead of null.
 */
package com.quatador.mobile.analytics.partner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import com.yahoo.mobile.client.share.logging.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {
    public static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public Cipher encryptCipher;
    public Cipher decryptCipher;

    @SuppressLint("GetInstance")
    public CryptoUtil(final Context context) {
        final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The id is repeated before conversion, so a 16-character hex id becomes 32 hex
        // characters, which hexToBytes packs into 16 key bytes.
        final byte[] hexData = hexToBytes(androidId + androidId);

        final SecretKeySpec secretKeySpec = new SecretKeySpec(hexData, "AES");

        try {
            encryptCipher = Cipher.getInstance("AES");
            // If either init throws, only a warning is logged and a cipher field can stay null;
            // later encrypt or decrypt calls then land in their catch blocks and return the input
            // unchanged.
            encryptCipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, encryptCipher.getParameters());
            decryptCipher = Cipher.getInstance("AES");
            decryptCipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
        } catch (final Exception e) {
            Log.w("CryptoUtil", "Can not create the encryption objects");
        }
    }

    public final byte[] hexToBytes(final String hexData) {
        // Two characters make one byte, and the shift halves the length, so an odd trailing
        // character is ignored.
        final byte[] bytes = new byte[hexData.length() >> 1];
        for (int i = 0, k = 0; i < bytes.length; i++, k += 2) {
            final int high = hexCharToInt(hexData.charAt(k));
            final int low = hexCharToInt(hexData.charAt(k + 1));
            // The high nibble comes first: "1f" gives (1 << 4) | 15 = 31.
            bytes[i] = (byte) ((high << 4) | low);
        }

        return bytes;
    }

    public String decrypt(final String encrypted) {
        try {
            final byte[] result = decryptCipher.doFinal(hexToBytes(encrypted));
            return new String(result, "UTF-8");
        } catch (final Exception e) {
            Log.w("CryptoUtil", "Can not decrypt the data");
        }

        return encrypted;
    }

    public String encrypt(final String origin) {
        try {
            final byte[] bytes = encryptCipher.doFinal(origin.getBytes("UTF-8"));
            final int length = bytes.length;
            final char[] encrypted = new char[length * 2];
            for (int i = 0, j = 0; i < length; i++) {
                // Masking lifts the signed byte into 0..255 before it is split into two lowercase
                // digits, so byte -1 is written as "ff".
                final int unsignedValue = bytes[i] & 0xff;
                encrypted[j++] = HEX_DIGITS[(unsignedValue >> 4) & 0xf];
                encrypted[j++] = HEX_DIGITS[unsignedValue & 0xf];
            }

            return new String(encrypted);
        } catch (final Exception e) {
            Log.w("CryptoUtil", "Can not encrypt the data");
        }

        return origin;
    }

    public final int hexCharToInt(final int c) {
        if ((c >= '0') && (c <= '9')) return c - '0';
        if ((c >= 'a') && (c <= 'f')) return c - 'a' + 10;
        if ((c >= 'A') && (c <= 'F')) return c - 'A' + 10;

        return -1;
    }
}
