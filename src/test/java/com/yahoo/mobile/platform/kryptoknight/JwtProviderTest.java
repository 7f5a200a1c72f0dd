/*
 * These tests cover the builder for DPoP proof JWTs, whose keys KeyPairProvider keeps under an
 * alias in the "AndroidKeyStore" provider; AndroidKeyStoreStandIn.install runs once before any
 * test. One test generates a key pair, builds a proof, and verifies it with the public key from
 * that key store's certificate through the jjwt parser, then checks the header and claims. The
 * other test expects a proof request for an alias with no key pair to be refused.
 */
package com.yahoo.mobile.platform.kryptoknight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jws;
import io.jsonwebtoken.Jwts;

import java.security.KeyStore;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.Map;

import keystore.AndroidKeyStoreStandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JwtProviderTest {

    @BeforeClass
    public static void installKeyStore() {
        AndroidKeyStoreStandIn.install();
    }

    /** A DPoP proof is an ES256 JWT signed by the alias's key, with htm/htu that extra claims can't replace. */
    @Test
    public void dpopAssertionIsSignedByTheAliasKey() throws Exception {
        String alias = "dpop-test";
        // The alias must start without a key pair so the test can show generation creating it; a
        // key left under this alias in the same store would fail here.
        assertFalse(KeyPairProvider.isKeyPairAvailableWithKeyAlias(alias));
        KeyPairProvider.generateKeyPairWithKeyAlias(alias);
        assertTrue(KeyPairProvider.isKeyPairAvailableWithKeyAlias(alias));

        Map<String, String> extra = new HashMap<>();
        // The extra "htm" of DELETE tries to override the method; the assertions require the
        // passed "POST" to win, while the unreserved "nonce" is carried into the claims.
        extra.put("htm", "DELETE");
        extra.put("nonce", "n-1");
        String jwt = JwtProvider.INSTANCE.createDPoPJWTAssertionWithKeyAlias(alias, "POST",
                Uri.parse("https://localhost/token"), extra);

        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        PublicKey publicKey = keyStore.getCertificate(alias).getPublicKey();
        // parseClaimsJws throws if the signature does not match this public key, so reaching the
        // assertions proves that the alias's own key signed the token.
        Jws<Claims> parsed = Jwts.parserBuilder().setSigningKey(publicKey).build().parseClaimsJws(jwt);

        assertEquals("ES256", parsed.getHeader().getAlgorithm());
        assertEquals("dpop+jwt", parsed.getHeader().getType());
        assertEquals("POST", parsed.getBody().get("htm"));
        assertEquals("https://localhost/token", parsed.getBody().get("htu"));
        assertEquals("n-1", parsed.getBody().get("nonce"));
        // The header embeds the signing key as a JWK map, whose curve must be P-256 to match
        // ES256.
        Map<?, ?> jwk = (Map<?, ?>) parsed.getHeader().get("jwk");
        assertEquals("P-256", jwk.get("crv"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownAliasIsRefused() throws Exception {
        // A call for an alias with no key pair must throw IllegalArgumentException; no extra
        // claims are passed.
        JwtProvider.INSTANCE.createDPoPJWTAssertionWithKeyAlias("no-such-alias", "GET",
                Uri.parse("https://localhost/"), null);
    }
}
