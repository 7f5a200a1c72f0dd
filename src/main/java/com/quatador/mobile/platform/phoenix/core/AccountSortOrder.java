package com.quatador.mobile.platform.phoenix.core;

import java.util.Comparator;

/**
 * The order accounts are listed in: by username, ignoring case.
 */
public final class AccountSortOrder {

    public static final Comparator<IAccount> COMPARATOR =
            (first, second) -> String.CASE_INSENSITIVE_ORDER.compare(
                    String.valueOf(first.getUserName()), String.valueOf(second.getUserName()));

    private AccountSortOrder() {
    }
}
