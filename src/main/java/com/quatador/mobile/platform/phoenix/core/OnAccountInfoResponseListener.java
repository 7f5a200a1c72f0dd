package com.quatador.mobile.platform.phoenix.core;

import java.util.List;

/**
 * Callback interface for fetching account info entries.
 */

public interface OnAccountInfoResponseListener {
    /**
     * reports success.
     *
     * @param menuEntries List of MenuEntry objects for the account.
     */
    void onSuccess(List<MenuEntry> menuEntries);

    /**
     * reports failure.
     *
     * @param errorCode Error code associated with the failure.
     */
    void onError(int errorCode);
}
