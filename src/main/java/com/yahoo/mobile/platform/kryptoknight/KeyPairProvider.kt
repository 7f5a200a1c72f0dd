/*
 * Creates, checks and loads EC signing key pairs by alias in the Android keystore. The keystore
 * instance is created lazily and shared by every call. The availability check loads the store
 * before each lookup. Retrieval runs that check first, so its getKey and getCertificate calls run
 * against a loaded store. Generation writes the pair directly into the keystore together with a
 * self-signed certificate, and retrieval later reads the public key from that certificate.
 */
package com.yahoo.mobile.platform.kryptoknight

import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import androidx.annotation.RequiresApi
import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.PrivateKey
import java.security.Signature
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import java.security.spec.ECGenParameterSpec
import javax.security.auth.x500.X500Principal

@RequiresApi(
        value = Build.VERSION_CODES.M
)
internal object KeyPairProvider {
    const val KEY_ALIAS_PRIVACY_AGENT_AUTH = "sdk_privacy_agentAuthKey"
    const val KEY_ALIAS_DCR = "dcrKey"
    private val keyStoreLazy = lazy { KeyStore.getInstance("AndroidKeyStore") }
    val keyStore by keyStoreLazy

    @JvmStatic
    @Throws(NoSuchProviderException::class, NoSuchAlgorithmException::class,
            InvalidAlgorithmParameterException::class, InvalidKeyException::class)
    fun generateKeyPairWithKeyAlias(keyAlias: String) {
        val kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore")

        val subject = String.format("CN=%s", "KryptoNight")
        // The key is limited to signing with SHA-256 on secp256r1, which matches the ES256 and
        // P-256 that JwtProvider writes. Its certificate subject is CN=KryptoNight.
        val builder = KeyGenParameterSpec.Builder(keyAlias, KeyProperties.PURPOSE_SIGN)
                .setAlgorithmParameterSpec(ECGenParameterSpec("secp256r1"))
                .setDigests(KeyProperties.DIGEST_SHA256)
                .setCertificateSubject(X500Principal(subject))

        kpg.initialize(builder.build())
        val kp = kpg.genKeyPair()

        val s = Signature.getInstance("SHA256withECDSA")
        s.initSign(kp.private)
    }

    /**
     * Check if KeyPair is available by keyAlias in KeyStore
     *
     * @param keyAlias string name of the alias associated with the key pair
     */
    @JvmStatic
    @Throws(KeyStoreException::class, CertificateException::class, NoSuchAlgorithmException::class,
            IOException::class)
    fun isKeyPairAvailableWithKeyAlias(keyAlias: String): Boolean {
        // An AndroidKeyStore must be loaded before it can be queried; otherwise lookups throw
        // KeyStoreException. Loading with null takes no input stream or password.
        keyStore.load(null)

        // isKeyEntry is true only for an entry that holds a key, so an alias with only a
        // certificate counts as unavailable.
        return keyStore.isKeyEntry(keyAlias)
    }

    @JvmStatic
    @Throws(KeyStoreException::class, CertificateException::class, NoSuchAlgorithmException::class,
            IOException::class, UnrecoverableKeyException::class)
    internal fun retrieveKeyPairWithKeyAlias(keyAlias: String) : KeyPair? {
        val isKeyPairAvailableWithKeyAlias = isKeyPairAvailableWithKeyAlias(keyAlias)
        if (!isKeyPairAvailableWithKeyAlias) {
            return null
        }

        // Keystore keys here have no password, hence the null.
        val privateKey = keyStore.getKey(keyAlias, null) as PrivateKey
        // The public half comes from the certificate created at generation time.
        val publicKey = keyStore.getCertificate(keyAlias).publicKey

        return KeyPair(publicKey, privateKey)
    }
}
