/*
 * Maps today's date, as the default formatters see it, to a lowercase zodiac sign name. The month
 * and day are formatted from the current Date. Each month's cutoff day then picks between the sign
 * that ends in that month and the one that starts in it. The resulting index selects from
 * ZODIAC_SIGNS.
 */
package com.yahoo.mobile.common.util;

import androidx.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CalcCurrentHoroscope {
    // Signs in order, starting with the one that begins in January
    @NonNull
    public static final String[] ZODIAC_SIGNS = {
            "aquarius",
            "pisces",
            "aries",
            "taurus",
            "gemini",
            "cancer",
            "leo",
            "virgo",
            "libra",
            "scorpio",
            "sagittarius",
            "capricorn",
    };

    @NonNull
    public static String getCurrentHoroscope() {
        // Pattern "M" gives the month with no leading zero, so the switch cases are "1" to "12"
        // rather than "01".
        SimpleDateFormat monthDate = new SimpleDateFormat("M");
        SimpleDateFormat dayDate = new SimpleDateFormat("d");

        Date date = new Date();
        String month = monthDate.format(date);
        int day = Integer.parseInt(dayDate.format(date));
        // Each of the twelve month cases sets this index, so the starting value of 0 stays only if
        // the formatted month matches none of them.
        int absoluteIndex = 0;

        // Each case tests the last day of the earlier sign. For 20 March, day <= 20 gives 1
        // (pisces), and 21 March gives 2 (aries). January wraps back to 11 (capricorn) up to the
        // 19th.
        switch (month) {
            case "1":
                absoluteIndex = (day <= 19) ? 11 : 0;
                break;
            case "2":
                absoluteIndex = (day <= 18) ? 0 : 1;
                break;
            case "3":
                absoluteIndex = (day <= 20) ? 1 : 2;
                break;
            case "4":
                absoluteIndex = (day <= 19) ? 2 : 3;
                break;
            case "5":
                absoluteIndex = (day <= 20) ? 3 : 4;
                break;
            case "6":
                absoluteIndex = (day <= 21) ? 4 : 5;
                break;
            case "7":
                absoluteIndex = (day <= 22) ? 5 : 6;
                break;
            case "8":
                absoluteIndex = (day <= 22) ? 6 : 7;
                break;
            case "9":
                absoluteIndex = (day <= 22) ? 7 : 8;
                break;
            case "10":
                absoluteIndex = (day <= 22) ? 8 : 9;
                break;
            case "11":
                absoluteIndex = (day <= 21) ? 9 : 10;
                break;
            case "12":
                absoluteIndex = (day <= 21) ? 10 : 11;
                break;
        }

        return ZODIAC_SIGNS[absoluteIndex];
    }
}
