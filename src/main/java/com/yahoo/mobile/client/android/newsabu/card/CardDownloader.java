/*
 * Downloads one card type by giving CardRequest the endpoint for that type. Addresses come from a
 * static table keyed by CardType name. Only the lottery, oil and receipt types are registered, and
 * any other type yields a null URI.
 */
package com.yahoo.mobile.client.android.newsabu.card;

import android.content.Context;

import com.yahoo.mobile.client.android.newsabu.card.model.CardType;

import java.util.Hashtable;
import java.util.Map;

public class CardDownloader extends CardRequest {
    public static final String LOTTERY_URI = "http://backend.example:4080/v1/infocenter/lottery?type=dynamic649";
    public static final String OIL_URI = "http://backend.example:4080/v1/infocenter/oil_price";
    public static final String RECEIPT_URI = "http://backend.example:4080/v1/infocenter/invoice";

    private static Map<String, String> URIMap = new Hashtable<String, String>();
    static {
        URIMap.put(CardType.LOTTERY.getName(), LOTTERY_URI);
        URIMap.put(CardType.OIL.getName(), OIL_URI);
        URIMap.put(CardType.RECEIPT.getName(), RECEIPT_URI);
    }

    public CardDownloader(BackendClientListener listener, Context context, CardType cardType) {
        super(context, cardType.getName(), listener);
    }

    /**
     * getCardType() returns the cardType.getName() value passed to the constructor, so it matches
     * the table keys.
     */
    @Override
    public String getURI() {
        return URIMap.get(getCardType());
    }
}
