/*
 * Decodes the payload of an ID token (a JWT) into a JSONObject and copies selected claims into
 * public fields, keeping the full object in claims for anything not copied. Fields start as null
 * (verifyPhone as false) and are filled by parseIdToken.
 */
package com.quatador.mobile.platform.phoenix.core;

import org.json.JSONException;
import org.json.JSONObject;

public class IdTokenClaims {
    public JSONObject claims;

    public String iss = null;
    public String sub = null;
    // exp and iat are not stored
    public String nonce = null;
    public boolean verifyPhone;

    public String name = null;
    public String email = null;
    public String givenName = null;
    public String familyName = null;
    public String alias = null;
    public String brand = null;
    public String elsid = null;
    public String esid = null;
    public String profileImageUrl = null;
    public String yid = null;
    public String reg = null;
    public String dsHash = null;
    public String attestationNonce = null;
    public String nickname = null;
    public String iaf = null;

    /**
     * Throws JSONException when the alias claim is missing, because that field alone uses
     * getString. Claims read with optString(key) become an empty string when absent. Those read
     * with a null fallback (nonce, elsid, esid, yid) stay null. Callers must therefore check for
     * both empty and null.
     */
    public static IdTokenClaims parseIdToken(String idToken) throws JSONException, IllegalArgumentException {
        IdTokenClaims claims = new IdTokenClaims();
        claims.claims = AppLinkChecker.JwtParser.decodePayload(idToken);
        claims.iss = claims.claims.optString("iss");
        claims.sub = claims.claims.optString("sub");
        claims.claims.optString("aud");
        claims.claims.optLong("exp");
        claims.claims.optLong("iat");
        claims.nonce = claims.claims.optString("nonce", null);
        claims.claims.optString("at_hash", null);
        claims.name = claims.claims.optString("name");
        claims.givenName = claims.claims.optString("given_name");
        claims.familyName = claims.claims.optString("family_name");
        claims.email = claims.claims.optString("email");
        claims.alias = claims.claims.getString("alias");
        claims.brand = claims.claims.optString("brand");
        claims.elsid = claims.claims.optString("elsid", null);
        claims.esid = claims.claims.optString("esid", null);
        claims.yid = claims.claims.optString("yid", null);
        JSONObject profileImages = claims.claims.optJSONObject("profile_images");
        // profileImageUrl stays null when profile_images is absent, but becomes an empty string
        // when the object exists without an image192 entry.
        if (profileImages != null) {
            claims.profileImageUrl = profileImages.optString("image192");
        }
        claims.reg = claims.claims.optString("reg");
        claims.dsHash = claims.claims.optString("ds_hash");
        claims.attestationNonce = claims.claims.optString("attestation_nonce");
        claims.verifyPhone = claims.claims.optBoolean("verify_phone");
        claims.nickname = claims.claims.optString("nickname");
        claims.iaf = claims.claims.optString("urn:x-vz:oidc:claim:iaf");

        return claims;
    }
}
