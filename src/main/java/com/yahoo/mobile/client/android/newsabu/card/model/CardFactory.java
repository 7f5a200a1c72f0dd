package com.yahoo.mobile.client.android.newsabu.card.model;

/**
 * Makes an empty card for a CardType name ("lottery", "receipt"), for BackendClientListener to
 * parse the response into. Other names, oil among them, have no card model and give null.
 */
public class CardFactory {
    public static Card getCard(String key) {
        if (CardType.LOTTERY.getName().equals(key)) {
            return new LotteryCard();
        } else if (CardType.RECEIPT.getName().equals(key)) {
            return new ReceiptCard();
        }
        return null;
    }
}
