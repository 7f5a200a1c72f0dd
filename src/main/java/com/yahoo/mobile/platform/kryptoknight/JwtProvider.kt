/*
 * Builds signed JWT assertions from an EC key pair stored in the Android keystore under an alias.
 * Each builder loads the pair through KeyPairProvider and throws IllegalArgumentException when the
 * alias has no key entry. It then sets the standard claims, merges in the caller's claims and
 * signs with the private key. The DPoP assertion also puts the public key into its header as a
 * JWK. That JWK loads the pair a second time and encodes the curve point's x and y as
 * fixed-length, unpadded base64url strings. The key must already exist, because nothing here
 * creates one.
 */
package com.yahoo.mobile.platform.kryptoknight

import android.net.Uri
import android.os.Build
import android.util.Base64
import androidx.annotation.RequiresApi
import androidx.annotation.VisibleForTesting
import io.jsonwebtoken.Jwts
import java.io.IOException
import java.math.BigInteger
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import java.security.interfaces.ECPublicKey
import java.util.Date
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject

object JwtProvider {
    /**
     * Generates the JWK for the public key
     *
     * @param keyAlias string name of the alias associated with the key pair
     */
    @JvmStatic @RequiresApi(Build.VERSION_CODES.M)
    @Throws(IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class,
            UnrecoverableKeyException::class, CertificateException::class, JSONException::class)
    fun generateJwkFromPublicKeyWithKeyAlias(keyAlias: String) : JSONObject {
        // A missing alias surfaces as an unchecked IllegalArgumentException, not as one of the
        // declared exceptions.
        val keyPair = KeyPairProvider.retrieveKeyPairWithKeyAlias(keyAlias) ?: throw IllegalArgumentException("KeyPair data cannot be retrieved")

        return JSONObject().apply {
            put("kty", keyPair.public.algorithm)
            put("use", "sig")

            // A key that is not EC fails this cast with ClassCastException.
            val publicKey = keyPair.public as ECPublicKey
            // For a secp256r1 key the field size is 256, which gives "P-256".
            put("crv", "P-" + "${publicKey.params.curve.field.fieldSize}")
            put("x" ,getEncodedXCoordinate(publicKey).trim().toString())
            put("y", getEncodedYCoordinate(publicKey).trim().toString())
        }
    }
    /**
     * Create a DPoP JWT Assertion
     *
     * @param httpMethod the string method of the http request
     * @param httpUri the uri for this request
     */
    @RequiresApi(Build.VERSION_CODES.M)
    fun createDPoPJWTAssertionWithKeyAlias(
            keyAlias: String,
            httpMethod: String,
            httpUri: Uri,
            additionalClaims: MutableMap<String, String>?
    ) : String {
        val keyPair = KeyPairProvider.retrieveKeyPairWithKeyAlias(keyAlias) ?: throw IllegalArgumentException("KeyPair data cannot be retrieved")

        // The public JWK in the header lets a verifier check the proof without a prior key
        // exchange. A fresh random UUID as jti makes each proof unique, and htm and htu tie it to
        // one method and one URI.
        val builder = Jwts.builder()
                .setHeaderParam("typ", "dpop+jwt")
                .setHeaderParam("alg", "ES256")
                .setHeaderParam("jwk", generateJwkFromPublicKeyWithKeyAlias(keyAlias))
                .setId(UUID.randomUUID().toString())
                .claim("htm", httpMethod)
                .claim("htu", httpUri.toString())

        // Caller claims named htm or htu are dropped, so they cannot replace the method and URI
        // bound above. Every other key is added as given.
        additionalClaims?.let {
            for (each in it.keys) {
                if (each != "htm" && each != "htu") {
                    builder.claim(each, additionalClaims[each])
                }
            }
        }

        // iat is stamped at signing time, after all claims are in place.
        return builder.setIssuedAt(Date())
                .signWith(keyPair.private)
                .compact()
    }

    @RequiresApi(Build.VERSION_CODES.M)
    @Throws(IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class,
            UnrecoverableKeyException::class, CertificateException::class)
    /**
     * The token names the client as both issuer and subject, with the request URI as audience. The
     * expiry is 5 * 60000 = 300000 ms, or five minutes, after creation. iat and nbf each take
     * their own Date(), so they can differ by a few milliseconds.
     */
    fun createPrivateKeyJWTAssertionWithKeyAlias(
            keyAlias: String,
            clientId: String,
            requestUri: Uri,
            additionalClaims: MutableMap<String, String>?
    ) : String {
        val keyPair = KeyPairProvider.retrieveKeyPairWithKeyAlias(keyAlias) ?: throw IllegalArgumentException("KeyPair data cannot be retrieved")

        val builder = Jwts.builder()
                .setAudience(requestUri.toString())
                .setHeaderParam("typ", "JWT")
                .setIssuer(clientId)
                .setSubject(clientId)
                .setIssuedAt(Date())
                .setNotBefore(Date())
                .setId(UUID.randomUUID().toString())
                .setExpiration(Date(System.currentTimeMillis() + 5 * (1000 * 60)))

        // Unlike the DPoP builder, no keys are filtered here. A caller key such as aud or exp
        // replaces the value set above.
        additionalClaims?.let {
            for (each in it.keys) {
                builder.claim(each, additionalClaims[each])
            }
        }

        return builder.signWith(keyPair.private).compact()
    }

    @VisibleForTesting
    internal fun getEncodedXCoordinate(ecPublicKey: ECPublicKey) : CharSequence {
        return Base64.encodeToString(toCoordinateBytes(ecPublicKey.w.affineX, ecPublicKey), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
    }

    @VisibleForTesting
    internal fun getEncodedYCoordinate(ecPublicKey: ECPublicKey) : CharSequence {
        return Base64.encodeToString(toCoordinateBytes(ecPublicKey.w.affineY, ecPublicKey), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
    }

    // A JWK coordinate is the field size in bytes, unsigned and left-padded with zeros.
    private fun toCoordinateBytes(value: BigInteger, ecPublicKey: ECPublicKey): ByteArray {
        // toByteArray gives the shortest big-endian two's-complement form. A 256-bit value with
        // its top bit set comes out as 33 bytes with a leading zero sign byte, and a value with
        // leading zero bytes comes out shorter than 32 bytes.
        val bytes = value.toByteArray()
        // The ceiling of bits over 8, so a 256-bit field needs (256 + 7) / 8 = 32 bytes.
        val length = (ecPublicKey.params.curve.field.fieldSize + 7) / 8
        val copyLen = minOf(bytes.size, length)
        // The low copyLen bytes are copied right-aligned. A 33-byte input loses its sign byte, and
        // a 31-byte input lands at offset 1 with a zero byte in front.
        return ByteArray(length).also { System.arraycopy(bytes, bytes.size - copyLen, it, length - copyLen, copyLen) }
    }
}
