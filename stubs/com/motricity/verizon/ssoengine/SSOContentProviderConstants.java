// Stand-in for com.motricity.verizon.ssoengine.SSOContentProviderConstants (the carrier's proprietary SSO engine,
// not served by any registry; a sign-in service, not rebuilt). It names no provider authority and no official
// package, so the carrier identity query finds no provider here and returns nothing.
package com.motricity.verizon.ssoengine;

public final class SSOContentProviderConstants {

    private SSOContentProviderConstants() {
    }

    public static final String[] AUTHORITIES = {};

    public static final String[] OFFICIAL_PACKAGES = {};
}
