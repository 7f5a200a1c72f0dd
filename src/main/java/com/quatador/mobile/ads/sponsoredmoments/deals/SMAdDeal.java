/*
 * Holds one promotional deal built by SMAdsPromotions: its type, value, validity window in epoch
 * milliseconds, optional strike price and currency code. The constructors turn the raw type string
 * into an SMAdDealType through parseDealType. isValid combines that type with the current clock,
 * and getCurrencyDisplay turns the stored code into a short prefix for showing prices.
 */
package com.quatador.mobile.ads.sponsoredmoments.deals;

import android.text.TextUtils;

import java.util.Currency;

public class SMAdDeal {

    /**
     * Each constant carries the same string as the matching SMAdsPromotions key, and
     * isKnownDealType compares these carried strings.
     */
    public enum SMAdDealType {
        AD_DEAL_MONEY_OFF("MONEY_OFF"),
        AD_DEAL_PERCENT_OFF("PERCENT_OFF"),
        AD_DEAL_STRIKE_PRICE("STRIKE_PRICE"),
        AD_DEAL_CUSTOM("CUSTOM"),
        AD_DEAL_UNKNOWN("UNKNOWN");

        private final String mName;

        SMAdDealType(final String name) {
            mName = name;
        }

        public String getAdDealType() {
            return mName;
        }
    }

    public SMAdDealType dealType;
    public String dealValue;
    public long startDate;
    public long endDate;
    public String currency;
    public boolean strikePriceEnabled;
    public String strikePrice;

    /**
     * Leaves strikePriceEnabled false and strikePrice null, so getStrikePrice falls back to
     * dealValue.
     */
    public SMAdDeal(String dealType, String dealValue, long startDate, long endDate, String currency) {
        this.dealType = parseDealType(dealType);
        this.dealValue = dealValue;
        this.startDate = startDate;
        this.endDate = endDate;
        this.currency = currency;
    }

    public SMAdDeal(String dealType, String dealValue, long startDate, long endDate, boolean strikePrice, String strikePriceValue, String currency) {
        this.dealType = parseDealType(dealType);
        this.dealValue = dealValue;
        this.startDate = startDate;
        this.endDate = endDate;
        this.strikePriceEnabled = strikePrice;
        this.strikePrice = strikePriceValue;
        this.currency = currency;
    }

    public String getDealValue() {
        return dealValue;
    }

    /**
     * Start is inclusive and end exclusive against the current epoch-millisecond clock: with start
     * 1000 and end 2000, the deal is valid from 1000 through 1999 but not at 2000; an unknown type
     * is never valid.
     */
    public boolean isValid() {
        if (isKnownDealType() && startDate <= System.currentTimeMillis() && endDate > System.currentTimeMillis()) {
            return true;
        }
        return false;
    }

    public SMAdDealType getSMAdDealType() {
        return dealType;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    /**
     * True for every constant except AD_DEAL_UNKNOWN.
     */
    public boolean isKnownDealType() {
        if ( dealType.getAdDealType().equals(SMAdDealType.AD_DEAL_MONEY_OFF.getAdDealType()) ||
             dealType.getAdDealType().equals(SMAdDealType.AD_DEAL_PERCENT_OFF.getAdDealType()) ||
             dealType.getAdDealType().equals(SMAdDealType.AD_DEAL_STRIKE_PRICE.getAdDealType()) ||
             dealType.getAdDealType().equals(SMAdDealType.AD_DEAL_CUSTOM.getAdDealType())) {
            return true;
        }
        return false;
    }

    public boolean hasStrikePrice(){
        return strikePriceEnabled;
    }

    public String getStrikePrice() {
        // Without a strike price, the deal's own value is returned instead.
        return hasStrikePrice() ? strikePrice : dealValue;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * Matching is exact and case-sensitive; any other string yields AD_DEAL_UNKNOWN, and a null
     * argument throws NullPointerException from equals.
     */
    public final SMAdDealType parseDealType(String dealType) {
        SMAdDealType adDealType = SMAdDealType.AD_DEAL_UNKNOWN;

        if (dealType.equals(SMAdsPromotions.MONEY_OFF)) {
            adDealType = SMAdDealType.AD_DEAL_MONEY_OFF;
        } else if (dealType.equals(SMAdsPromotions.PERCENT_OFF)) {
            adDealType = SMAdDealType.AD_DEAL_PERCENT_OFF;
        } else if (dealType.equals(SMAdsPromotions.STRIKE_PRICE)) {
            adDealType = SMAdDealType.AD_DEAL_STRIKE_PRICE;
        } else if (dealType.equals(SMAdsPromotions.CUSTOM)) {
            adDealType = SMAdDealType.AD_DEAL_CUSTOM;
        }

        return adDealType;
    }

    public String getCurrencyDisplay() {
        // US$ is kept when the code is empty, is rejected by Currency, or gives an empty symbol.
        String cur = SMAdsPromotions.DEAL_CURRENCY;
        try {
            if (!TextUtils.isEmpty(currency)) {
                Currency curInfo = Currency.getInstance(currency);
                String symbol = curInfo.getSymbol();
                // A symbol that differs from a three-letter code gets the code's first two letters
                // in front: for code AUD and symbol $, the result is AU$. A symbol equal to the
                // code is used as it is.
                if (!TextUtils.isEmpty(symbol) && !symbol.equals(currency) && currency.length() == SMAdsPromotions.ISO_4217_CURRENCY_CODE_SIZE) {
                    cur = currency.substring(0, 2) + symbol;
                } else if (!TextUtils.isEmpty(symbol)) {
                    cur = symbol;
                }
            }
        } catch (Exception ex) {
            // unknown currency code: keep the default display
        }
        return cur;
    }
}
