package com.quatador.mobile.platform.phoenix.delight;

/**
 * The moments a delight screen can be shown for. The name is also the key of the account's
 * recovery channel flag that says whether it is still due.
 */
public enum DelightEvent {
    MEMBER_CENTER_TENURE,
    ACCOUNT_TOGGLE_ON
}
