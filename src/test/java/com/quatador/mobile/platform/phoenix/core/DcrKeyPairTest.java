/*
 * Tests the client-registration key pair in KeyStoreUtils. Generation returns the public key,
 * which must equal the public half of the stored pair read back afterwards. The JWK made from an
 * EC public key must give x as 43 base64url characters that decode to the key's affine x.
 */
package com.quatador.mobile.platform.phoenix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import com.yahoo.mobile.client.android.newsabu.activity.ServerScreenTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;

/** Client registration's key pair, kept in the preferences that the device keystore's master key encrypts. */
@RunWith(RobolectricTestRunner.class)
public class DcrKeyPairTest extends ServerScreenTestBase {
    @Test
    public void theKeyPairIsKeptEncryptedAndReadBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The returned public key is compared with the public half of the pair read back from
        // storage.
        PublicKey key = KeyStoreUtils.generateDCRKeyPair(app);
        assertTrue(KeyStoreUtils.isBouncyCastleDcrKeyPairAvailable(app));
        assertEquals(key, KeyStoreUtils.getDcrKeyPair(app).getPublic());
    }

    /** The registration's JWK gives each coordinate as 32 unsigned bytes, base64url without padding (RFC 7518 6.2.1). */
    @Test
    public void theJwkCoordinatesAreFixedLengthUnpadded() throws Exception {
        ECPublicKey key = (ECPublicKey) KeyStoreUtils.generateDCRKeyPair(RuntimeEnvironment.getApplication());
        String x = KeyStoreUtils.generateJwkFromPublicKey(key).get("x").getAsString();
        // 32 bytes in base64 without padding take ceil(32 × 4 / 3) = 43 characters; with padding
        // they would take 44.
        assertEquals(43, x.length());
        // Signum 1 reads the decoded bytes as an unsigned number, so a high first bit does not
        // make x negative.
        assertEquals(key.getW().getAffineX(), new BigInteger(1, Base64.decode(x, Base64.URL_SAFE)));
    }
}
