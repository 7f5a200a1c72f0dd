package com.quatador.mobile.privacy;

/** Base of the listeners told of one account's consent record changes. */
public interface AccountConsentListener {
}
