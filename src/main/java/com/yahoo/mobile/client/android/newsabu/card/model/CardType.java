/*
 * Enumerates card kinds; getName gives the constant in lower case using Locale.ROOT, e.g. RECEIPT
 * yields "receipt".
 */
package com.yahoo.mobile.client.android.newsabu.card.model;

import java.util.Locale;

public enum  CardType {
    OIL,
    LOTTERY,
    RECEIPT;

    private String name = name().toLowerCase(Locale.ROOT);

    public String getName() {
        return name;
    }
}
