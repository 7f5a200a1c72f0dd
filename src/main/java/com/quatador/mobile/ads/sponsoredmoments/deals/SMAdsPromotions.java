/*
 * Parses a JSON array of deal objects into SMAdDeal instances and filters them by the current
 * time. The constructor reads each element's dates, currency and nested value object, keeping at
 * most one deal per element. The getters then expose either the whole parsed list or only the
 * deals whose window covers the present, in array order.
 */
package com.quatador.mobile.ads.sponsoredmoments.deals;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SMAdsPromotions {
    public static final String TAG = "SMAdsPromotions";
    /**
     * Top-level keys of each array element; DEAL_TAG names the nested object that holds the deal
     * type keys below.
     */
    public static final String START_DATE = "startDate";
    public static final String END_DATE = "endDate";
    public static final String DEAL_TAG = "value";
    public static final String CURRENCY = "currency";


    public static final String MONEY_OFF = "MONEY_OFF";
    public static final String PERCENT_OFF = "PERCENT_OFF";
    public static final String STRIKE_PRICE = "STRIKE_PRICE";
    public static final String CUSTOM = "CUSTOM";
    /**
     * Fallback shown by SMAdDeal.getCurrencyDisplay when the currency code gives no usable symbol.
     */
    public static final String DEAL_CURRENCY = "US$";
    public static final String DEAL_PERCENT = "%";
    public static final String DEAL_OFF_SUFFIX = "OFF";
    public static final int ISO_4217_CURRENCY_CODE_SIZE = 3;


    public ArrayList<SMAdDeal> promotions = new ArrayList<>();

    public SMAdsPromotions(JSONArray deals) {
        try {
            for (int i = 0; i < deals.length(); i++) {
                SMAdDeal ad = null;
                JSONObject j = deals.getJSONObject(i);
                if (j.has(DEAL_TAG)) {
                    // Absent keys give an empty currency and dates of 0, and an end date of 0
                    // makes the deal never valid.
                    String currency = j.optString(CURRENCY);
                    long startDate = j.optLong(START_DATE);
                    long endDate = j.optLong(END_DATE);
                    // Throws if value is not a JSON object, which ends the whole loop at the outer
                    // catch; deals parsed from earlier elements are kept.
                    JSONObject data = j.getJSONObject(DEAL_TAG);
                    if (data != null) {
                        // Only the first matching key counts, in the order MONEY_OFF, PERCENT_OFF,
                        // STRIKE_PRICE, CUSTOM. A STRIKE_PRICE next to a money or percent key
                        // becomes the strike price: {MONEY_OFF: 5, STRIKE_PRICE: 20} gives a
                        // MONEY_OFF deal of "5" with strike price "20".
                        if (data.has(MONEY_OFF)) {
                            String price = data.optString(MONEY_OFF);
                            String strikePrice = null;
                            boolean strikePriceEnabled = false;
                            if (data.has(STRIKE_PRICE)) {
                                strikePrice = data.optString(STRIKE_PRICE);
                                strikePriceEnabled = true;
                            }
                            ad = new SMAdDeal(MONEY_OFF, price, startDate, endDate, strikePriceEnabled, strikePrice, currency);
                        } else if (data.has(PERCENT_OFF)) {
                            String price = data.optString(PERCENT_OFF);
                            String strikePrice = null;
                            boolean strikePriceEnabled = false;
                            if (data.has(STRIKE_PRICE)) {
                                strikePrice = data.optString(STRIKE_PRICE);
                                strikePriceEnabled = true;
                            }
                            ad = new SMAdDeal(PERCENT_OFF, price, startDate, endDate, strikePriceEnabled, strikePrice, currency);
                        } else if (data.has(STRIKE_PRICE)) {
                            String price = data.optString(STRIKE_PRICE);
                            ad = new SMAdDeal(STRIKE_PRICE, price, startDate, endDate, currency);
                        } else if (data.has(CUSTOM)) {
                            String price = data.optString(CUSTOM);
                            ad = new SMAdDeal(CUSTOM, price, startDate, endDate, currency);
                        }

                        // A value object with none of the four keys adds nothing.
                        if (ad != null) {
                            promotions.add(ad);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "Error parsing promotions array" + ex);
        }
    }

    /**
     * Returns the internal list itself, so changes made by callers affect later filtering.
     */
    public ArrayList<SMAdDeal> getSMAdPromotions() {
        return promotions;
    }

    public SMAdDeal getFirstValidAdPromotion() {
        ArrayList<SMAdDeal> al = getValidAdPromotions();
        SMAdDeal promo = null;
        // Null when no deal is valid right now.
        if (al != null && al.size() > 0) {
            promo = al.get(0);
        }
        return promo;
    }


    /**
     * Builds a new list on each call, testing every deal against the clock at that moment, so the
     * result can change between calls.
     */
    public ArrayList<SMAdDeal> getValidAdPromotions() {
        ArrayList<SMAdDeal> validPromos = new ArrayList<>();

        if (promotions != null && promotions.size() > 0) {
            for (int i = 0; i < promotions.size(); i++) {
                if (promotions.get(i).isValid()) {
                    validPromos.add(promotions.get(i));
                }
            }
        }
        return validPromos;
    }
}
