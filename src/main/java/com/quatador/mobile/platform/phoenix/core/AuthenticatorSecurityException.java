/*
 * Wraps a SecurityException so that its message ends with a hint built from the authenticators
 * registered with the AccountManager. getMessage adds getAuthenticatorPrompt to the wrapped
 * message on each call, so the text reflects the registrations at that moment.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;

/**
 * Security exception whose message lists the authenticators registered with the AccountManager.
 * <p>
 * If you need to differentiate between this exception and another security exception:
 * (e instanceof AuthenticatorSecurityException && e instanceof SecurityException)
 **/
public class AuthenticatorSecurityException extends SecurityException {

    /**
     * Used only to list the authenticator types when the message is built.
     */
    private final AccountManager mAccountManager;

    public AuthenticatorSecurityException(SecurityException throwable,
                                   AccountManager accountManager) {
        super(throwable);
        mAccountManager = accountManager;
    }

    public String getAuthenticatorPrompt() {
        AuthenticatorDescription[] authenticators = mAccountManager.getAuthenticatorTypes();
        StringBuilder builder = new StringBuilder();
        builder.append("Other authenticators registered with AccountManager are: \n");
        for (AuthenticatorDescription authenticatorDescription : authenticators) {
            String authType = authenticatorDescription.type;
            // The first authenticator whose type starts with either prefix returns the
            // signing-certificate hint naming its package, and the list built so far is dropped.
            // If none matches, every type is listed under a not-found line, one per tab-indented
            // line.
            if (authType.startsWith("com.yahoo.mobile.client.share.account") || authType.startsWith("com.quatador.mobile.phoenix")) {
                // The escapes \\' and \\n put a literal backslash before each quote and before
                // each real newline in the output.
                return "If seeing error message \\'caller uid is different than the authenticator\\'s uid\\'," +
                        "\\n\n" +
                        "        compare current application\\'s signing certificate against " + authenticatorDescription.packageName + "\\'s signing certificate" +
                        "\\n\n" +
                        "        If they are different, try uninstalling " + authenticatorDescription.packageName + " and running your application again." +
                        "\\n\n" +
                        "        You cannot have two apps on the device signed with different certificates.\\n See \n" +
                        "https://git.example/mobile-platforms/sdk-android#securityexception-on-debug-builds \n" +
                        "for more information";
            }
            builder.append("\t").append(authType).append("\n");
        }
        return "Authenticator for account type " + "'com.yahoo.mobile.client.share.account'" + " or " + "'com.quatador.mobile.phoenix'" + " not found.\n" + builder.toString();
    }

    @Override
    public String getMessage() {
        // Rebuilt on every call, so AccountManager is queried each time the message is read.
        return super.getMessage() + "\n" + getAuthenticatorPrompt();
    }
}
