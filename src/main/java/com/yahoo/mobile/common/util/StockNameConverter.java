package com.yahoo.mobile.common.util;

import android.text.TextUtils;

/**
 * The name shown for a stock: its given name, or its symbol (without the exchange suffix, as
 * in "2330.TW") when it has none.
 */
public class StockNameConverter {

    public static String convert(String symbol, String name) {
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        if (symbol == null) {
            return null;
        }
        int dot = symbol.indexOf('.');
        return dot > 0 ? symbol.substring(0, dot) : symbol;
    }
}
