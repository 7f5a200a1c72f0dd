package com.yahoo.mobile.client.android.newsabu.card.model;

public enum  CardType {
    OIL,
    LOTTERY,
    RECEIPT;

    /**
     * The lower-case constant name, e.g. LOTTERY gives "lottery". Subclasses return it as the card
     * type.
     */
    private String name = name().toLowerCase();

    public String getName() {
        return name;
    }
}
