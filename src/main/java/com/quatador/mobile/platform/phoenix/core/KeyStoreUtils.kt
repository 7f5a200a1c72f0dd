/*
 * Keeps a secp256r1 EC key pair for DCR and uses it to sign, encrypt and decrypt strings.
 * generateDCRKeyPair creates the pair with the BouncyCastle provider and stores both keys as
 * Base64 in encrypted shared preferences. getDcrKeyPair rebuilds the keys from those preferences,
 * or falls back to an AndroidKeyStore entry when the stored strings are missing. Each crypto
 * method first runs an availability check; with no pair, it returns its input unchanged, or an
 * empty string in the case of sign. generateJwkFromPublicKey exports the public half as a JWK JSON
 * object.
 */
package com.quatador.mobile.platform.phoenix.core

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.security.keystore.KeyProperties
import android.util.Base64
import androidx.annotation.RequiresApi
import com.google.gson.JsonObject
import org.bouncycastle.crypto.agreement.ECDHBasicAgreement
import org.bouncycastle.crypto.digests.SHA256Digest
import org.bouncycastle.crypto.generators.KDF2BytesGenerator
import org.bouncycastle.jce.spec.IESParameterSpec
import java.io.IOException
import java.math.BigInteger
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.security.GeneralSecurityException
import java.security.KeyPair
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.PrivateKey
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Security
import java.security.Signature
import java.security.SignatureException
import java.security.cert.CertificateException
import java.security.interfaces.ECPublicKey
import java.security.spec.ECGenParameterSpec
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import javax.crypto.Cipher

@RequiresApi(Build.VERSION_CODES.M)
object KeyStoreUtils {
    /**
     * Preference keys for the stored public and private key strings; the pair counts as present
     * only when both are stored.
     */
    private const val KEY_PUBLIC_NAME = "dcrPublicKey"
    /**
     * Alias of the fallback AndroidKeyStore entry; nothing in this object creates it.
     */
    private const val KEY_NAME = "dcrKey"
    private const val KEY_PRIVATE_NAME = "dcrPrivateKey"
    private const val ELLIPTIC_CURVE_PARAMETER_SPEC = "secp256r1"

    /**
     * Runs once, on first use of the object: any provider registered as "BC" is removed and a new
     * BouncyCastleProvider is inserted, so later "BC" lookups here use the bundled classes.
     */
    init {
        Security.removeProvider("BC")
        Security.insertProviderAt(org.bouncycastle.jce.provider.BouncyCastleProvider(), 0)
    }

    /**
     * Generate an EC key pair and store it in encrypted shared preferences.
     * @param context
     *
     * @return [PublicKey]
     */
    @JvmStatic
    @Throws(
        NoSuchProviderException::class, NoSuchAlgorithmException::class,
        InvalidAlgorithmParameterException::class, InvalidKeyException::class,
        IOException::class, GeneralSecurityException::class
    )
    /**
     * Each call creates a new pair and overwrites both stored strings. Because getDcrKeyPair
     * prefers the stored pair, the new pair then takes precedence over any dcrKey entry.
     */
    fun generateDCRKeyPair(context: Context): PublicKey {
        val keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "BC")

        keyPairGenerator.initialize(
            ECGenParameterSpec(ELLIPTIC_CURVE_PARAMETER_SPEC)
        )

        val keyPair = keyPairGenerator.generateKeyPair()

        //store base64 encoded version of key pair in shared prefs
        val encodedPublicKey = Base64.encode(keyPair.public.encoded, Base64.URL_SAFE).toString(Charsets.UTF_8)
        // The public key is stored in its X.509 encoding and the private key in PKCS#8, both as
        // URL-safe Base64, matching how getDcrKeyPair decodes them.
        val encodedPrivateKey = Base64.encode(keyPair.private.encoded, Base64.URL_SAFE).toString(Charsets.UTF_8)
        val editor = EncryptedSharedPreferencesImpl.getEncryptedSharedPreferences(context).edit()
        editor.putString(KEY_PUBLIC_NAME, encodedPublicKey)
        editor.putString(KEY_PRIVATE_NAME, encodedPrivateKey)
        editor.apply()

        // Initialize an ECDSA signature with the private key
        val signature = Signature.getInstance("SHA256withECDSA")
        signature.initSign(keyPair.private)
        return keyPair.public
    }

    /**
     * Decrypt the data, throw exception if it fails to decrypt.
     * @param context
     * @param data
     * @return [String]
     */
    @JvmStatic
    @Throws(IOException::class, GeneralSecurityException::class)
    fun decrypt(context: Context, data: String): String {
        // Without any key pair, the data comes back untouched rather than raising an exception.
        if (!isDcrKeyPairAvailable(context)) {
            return data
        }

        val keyPairToDecrypt = getDcrKeyPair(context)
        if (keyPairToDecrypt != null) {
            val privateKey = keyPairToDecrypt.private
            // The cipher is chosen by the key's own algorithm name. The input must be standard
            // Base64, the form encrypt produces.
            val cipher = Cipher.getInstance(privateKey.algorithm)
            cipher.init(Cipher.DECRYPT_MODE, privateKey)
            return String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), charset = StandardCharsets.UTF_8)
        }
        // Reached when the availability check passed but no pair could be rebuilt, for example
        // when the stored strings are blank and there is no AndroidKeyStore entry.
        return ""
    }

    @JvmStatic
    @Throws(IOException::class, GeneralSecurityException::class)
    fun decryptWithECIESEncryptionCofactorVariableIVX963SHA256AESGCM(context: Context, data: String): String {
        // Only the pair stored in preferences enables this path; an AndroidKeyStore entry on its
        // own leaves the data unchanged.
        if (!isBouncyCastleDcrKeyPairAvailable(context)) {
            return data
        }

        val keyPairToDecrypt = getDcrKeyPair(context)
        if (keyPairToDecrypt != null) {
            val privateKey = keyPairToDecrypt.private
            // Unlike decrypt, this input is URL-safe Base64.
            val decodedData = Base64.decode(data, Base64.URL_SAFE)
            // No derivation or encoding vectors and no nonce, with 128-bit MAC and cipher key
            // sizes.
            val iesSpec = IESParameterSpec(null, null, 128, 128, null)
            val cipher = IESCipherGCM(
                IESEngineGCM(
                    ECDHBasicAgreement(),
                    KDF2BytesGenerator(SHA256Digest()), IesMacAdapter()
                ), 16
            )

            cipher.engineInit(
                Cipher.DECRYPT_MODE, privateKey, iesSpec, SecureRandom()
            )
            return String(
                cipher.engineDoFinal(decodedData, 0, decodedData.size),
                Charsets.UTF_8
            )
        }
        return ""
    }

    /**
     * Encrypt the data, throw exception if it fails to encrypt.
     * @param context
     * @param data
     * @return [String]
     */
    @JvmStatic
    @Throws(IOException::class, GeneralSecurityException::class)
    fun encrypt(context: Context, data: String): String {
        if (!isDcrKeyPairAvailable(context)) {
            return data
        }

        val keyPair = getDcrKeyPair(context)
        if (keyPair != null) {
            val publicKey = keyPair.public
            val cipher = Cipher.getInstance(publicKey.algorithm)
            cipher.init(Cipher.ENCRYPT_MODE, publicKey)
            // Plaintext bytes use the default charset, and Base64.DEFAULT output may contain line
            // breaks.
            return Base64.encodeToString(cipher.doFinal(data.toByteArray()), Base64.DEFAULT)
        }
        return ""
    }

    /**
     * Sign the data, throw exception if it fails to sign.
     * @param context
     * @param input
     * @return [String]
     */
    @JvmStatic
    @Throws(
        KeyStoreException::class, CertificateException::class, NoSuchAlgorithmException::class,
        IOException::class, SignatureException::class, InvalidKeyException::class,
        GeneralSecurityException::class
    )
    fun sign(context: Context, input: String): String {
        // Unlike encrypt and decrypt, a missing key yields an empty string rather than the input.
        if (!isDcrKeyPairAvailable(context)) {
            return ""
        }

        val keyPair = getDcrKeyPair(context)
        if (keyPair != null) {
            val privateKey = keyPair.private
            val inputBytes = input.toByteArray(Charset.forName("UTF8"))

            // The UTF-8 bytes are hashed with SHA-256 and signed. The trim removes the trailing
            // newline that URL_SAFE encoding without NO_WRAP appends.
            val signature = Signature.getInstance("SHA256withECDSA")
            signature.initSign(privateKey)
            signature.update(inputBytes)
            return Base64.encodeToString(
                signature.sign(),
                Base64.URL_SAFE
            ).trim()
        }
        return ""
    }

    /**
     * Check if DCR Key Pair is available to decrypt.
     * @param context
     * @return [Boolean]
     */
    @JvmStatic
    @Throws(IOException::class, GeneralSecurityException::class)
    fun isDcrKeyPairAvailable(context: Context): Boolean {
        // AndroidKeyStore must be loaded with a null parameter before it can be queried. It is
        // loaded even when the preferences check alone decides the result.
        val keyStore: KeyStore =
            KeyStore.getInstance("AndroidKeyStore")
        keyStore.load(null)
        return isBouncyCastleDcrKeyPairAvailable(context) || keyStore.isKeyEntry(KEY_NAME)
    }

    @JvmStatic
    @Throws(IOException::class, GeneralSecurityException::class)
    fun isBouncyCastleDcrKeyPairAvailable(context: Context): Boolean {
        //check if bouncycastle keypair is available
        val encryptedSharedPreferences = EncryptedSharedPreferencesImpl.getEncryptedSharedPreferences(context)
        // Only null counts as missing here, so blank strings still report the pair as available.
        return encryptedSharedPreferences.getString(KEY_PUBLIC_NAME, null) != null &&
            encryptedSharedPreferences.getString(KEY_PRIVATE_NAME, null) != null
    }

    /**
     * Create JWK from public key.
     * @param publicKey
     * @return [JsonObject]
     */
    @JvmStatic
    fun generateJwkFromPublicKey(publicKey: PublicKey): JsonObject {
        val jwk = JsonObject()
        jwk.addProperty("kty", publicKey.algorithm)
        jwk.addProperty("use", "sig")
        // The cast fails for a non-EC key. For secp256r1 the field size is 256, so crv becomes
        // P-256 and each coordinate is (256 + 7) / 8 = 32 bytes long.
        val crv = "P-" + (publicKey as ECPublicKey).params.curve.field.fieldSize
        jwk.addProperty("crv", crv)
        val coordinateLength = (publicKey.params.curve.field.fieldSize + 7) / 8
        // Coordinates are written as fixed-width, unpadded, single-line URL-safe Base64, so a
        // 32-byte coordinate gives 43 characters.
        val xx = Base64.encodeToString(toFixedLengthBytes(publicKey.w.affineX, coordinateLength), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP).trim()
        jwk.addProperty("x", xx)
        val xy = Base64.encodeToString(toFixedLengthBytes(publicKey.w.affineY, coordinateLength), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP).trim()
        jwk.addProperty("y", xy)
        return jwk
    }

    /**
     * BigInteger.toByteArray is two's-complement. A 32-byte value with its top bit set comes back
     * as 33 bytes with a leading 0x00, and only the last 32 bytes are kept. A value needing 31
     * bytes is copied to offset 1, with a zero byte in front.
     */
    private fun toFixedLengthBytes(value: BigInteger, length: Int): ByteArray {
        val bytes = value.toByteArray()
        val out = ByteArray(length)
        val copyLen = minOf(bytes.size, length)
        System.arraycopy(bytes, bytes.size - copyLen, out, length - copyLen, copyLen)
        return out
    }

    @JvmStatic
    @Throws(
        IOException::class,
        GeneralSecurityException::class
    )
    /**
     * Stored preference strings take priority over the AndroidKeyStore entry, and blank strings
     * count as absent. Null is returned when neither source has a key.
     */
    fun getDcrKeyPair(context: Context): KeyPair? {
        //get the keypair from shared pref
        val encryptedSharedPreferences: SharedPreferences =
            EncryptedSharedPreferencesImpl.getEncryptedSharedPreferences(context)
        val localBasedPublicKey = encryptedSharedPreferences.getString(KEY_PUBLIC_NAME, null)
        val localBasedPrivateKey = encryptedSharedPreferences.getString(KEY_PRIVATE_NAME, null)

        val keyStore: KeyStore =
            KeyStore.getInstance("AndroidKeyStore")
        keyStore.load(null)
        if (!localBasedPublicKey.isNullOrBlank() && !localBasedPrivateKey.isNullOrBlank()) {
            // Keys are rebuilt through the BC provider from the bytes written by
            // generateDCRKeyPair; corrupt strings make the decode or generate step throw.
            val keyFactory = KeyFactory.getInstance("EC", "BC")
            val publicKey: PublicKey =
                keyFactory.generatePublic(
                    X509EncodedKeySpec(
                        Base64.decode(
                            localBasedPublicKey,
                            Base64.URL_SAFE
                        )
                    )
                )
            val privateKey: PrivateKey =
                keyFactory.generatePrivate(
                    PKCS8EncodedKeySpec(
                        Base64.decode(
                            localBasedPrivateKey,
                            Base64.URL_SAFE
                        )
                    )
                )
            return KeyPair(publicKey, privateKey)
        } else {
            if (keyStore.isKeyEntry(KEY_NAME)) {
                // The private key comes from the entry itself and the public key from the entry's
                // certificate.
                val privateKey = keyStore.getKey(KEY_NAME, null) as PrivateKey
                val publicKey = keyStore.getCertificate(KEY_NAME).publicKey
                return KeyPair(publicKey, privateKey)
            }
        }
        return null
    }
}
