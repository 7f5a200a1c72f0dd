/*
 * Converts weather data into display resources. String condition codes become drawable IDs through
 * a fixed table, and four day icons can be swapped for night versions based on the device clock.
 * Rain-probability percentages fall into one of seven drawable buckets, Calendar day numbers
 * become localized short weekday names, and alert icon names are looked up as drawables at
 * runtime. The static icon table is filled once when the class loads and is only read by the
 * methods here. The String overloads parse to int and hand off to the int versions, so bad text
 * surfaces as NumberFormatException.
 */
package com.yahoo.mobile.common.util;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.seven.news.R;

import java.util.Calendar;
import java.util.List;

public class WeatherUiHelper {
    public static final String UNIT_CENTIGRADE = "°";
    public static final String UNIT_PERCENT = "%";
    // Maps weather condition codes to their icon drawables.
    public static final ArrayMap<String, Integer> WEATHER_ICON_MAP =
            new ArrayMap<String, Integer>() {
                {
                    // Keys are the exact strings "0" through "47", so a lookup such as "07" or "
                    // 7" misses the table and falls back to the not-available icon in
                    // getWeatherIconResource. Code "44" maps to that same icon explicitly.
                    put("0", R.drawable.ic_weather_thunder);
                    put("1", R.drawable.ic_weather_thunder);
                    put("2", R.drawable.ic_weather_thunder);
                    put("3", R.drawable.ic_weather_thunder);
                    put("4", R.drawable.ic_weather_thunder);
                    put("5", R.drawable.ic_weather_snow);
                    put("6", R.drawable.ic_weather_snow);
                    put("7", R.drawable.ic_weather_snow);
                    put("8", R.drawable.ic_weather_scatteredsnow);
                    put("9", R.drawable.ic_weather_scatteredsnow);
                    put("10", R.drawable.ic_weather_rain);
                    put("11", R.drawable.ic_weather_scatteredsnow);
                    put("12", R.drawable.ic_weather_rain);
                    put("13", R.drawable.ic_weather_snow);
                    put("14", R.drawable.ic_weather_snow);
                    put("15", R.drawable.ic_weather_heavysnow);
                    put("16", R.drawable.ic_weather_snow);
                    put("17", R.drawable.ic_weather_thunder);
                    put("18", R.drawable.ic_weather_snow);
                    put("19", R.drawable.ic_weather_fog_day);
                    put("20", R.drawable.ic_weather_fog_day);
                    put("21", R.drawable.ic_weather_fog_day);
                    put("22", R.drawable.ic_weather_fog_day);
                    put("23", R.drawable.ic_weather_partlycloudy_day);
                    put("24", R.drawable.ic_weather_partlycloudy_day);
                    put("25", R.drawable.ic_weather_heavysnow);
                    put("26", R.drawable.ic_weather_cloudy);
                    put("27", R.drawable.ic_weather_partlycloudy_day);
                    put("28", R.drawable.ic_weather_partlycloudy_day);
                    put("29", R.drawable.ic_weather_partlycloudy_day);
                    put("30", R.drawable.ic_weather_partlycloudy_day);
                    put("31", R.drawable.ic_weather_clear_day);
                    put("32", R.drawable.ic_weather_clear_day);
                    put("33", R.drawable.ic_weather_cloudy);
                    put("34", R.drawable.ic_weather_clear_day);
                    put("35", R.drawable.ic_weather_thunder);
                    put("36", R.drawable.ic_weather_clear_day);
                    put("37", R.drawable.ic_weather_scatteredthunder_day);
                    put("38", R.drawable.ic_weather_scatteredthunder_day);
                    put("39", R.drawable.ic_weather_scatteredsnow);
                    put("40", R.drawable.ic_weather_rain);
                    put("41", R.drawable.ic_weather_snow);
                    put("42", R.drawable.ic_weather_snow);
                    put("43", R.drawable.ic_weather_snow);
                    put("44", R.drawable.ic_weather_na);
                    put("45", R.drawable.ic_weather_scatteredsnow);
                    put("46", R.drawable.ic_weather_snow);
                    put("47", R.drawable.ic_weather_scatteredthunder_day);
                }
            };

    @DrawableRes
    @Nullable
    public static int[] getAlertIcons(Context context, List<String> alertIcons) {
        // Null or empty input yields null rather than an empty array, so callers must null-check
        // before iterating.
        if (alertIcons == null || alertIcons.isEmpty()) return null;

        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        int[] alertIconResIds = new int[alertIcons.size()];
        for (int i = 0, size = alertIcons.size(); i < size; i++) {
            // getIdentifier returns 0 when no drawable with that name exists in the app package.
            // The result keeps the input order, but it may contain 0 entries.
            alertIconResIds[i] = resources.getIdentifier(alertIcons.get(i), "drawable", packageName);
        }

        return alertIconResIds;
    }

    @DrawableRes
    public static int getRainProbabilityIcon(Context ctx, String pop) throws NumberFormatException {
        // Parses pop as a decimal integer, so "45" becomes 45 and then the rain_30 icon;
        // non-numeric text throws before any lookup.
        return getRainProbabilityIcon(ctx, Integer.parseInt(pop));
    }

    @DrawableRes
    public static int getWeatherIconResource(Context context, String iconCode, boolean isDayTime) {
        int weatherIconResId;
        // Checking containsKey first avoids unboxing a null Integer for an unknown code; for
        // example, "99" resolves to the not-available icon.
        if (WEATHER_ICON_MAP.containsKey(iconCode)) {
            weatherIconResId = WEATHER_ICON_MAP.get(iconCode);
        } else {
            weatherIconResId = R.drawable.ic_weather_na;
        }

        // The clock is consulted only when isDayTime is true, and then only for the four day icons
        // below. When the flag is false, the mapped icon is returned unchanged.
        if (isDayTime) {
            switch (weatherIconResId) {
                case R.drawable.ic_weather_clear_day:
                    return isNight() ? R.drawable.ic_weather_clear_night : weatherIconResId;
                case R.drawable.ic_weather_fog_day:
                    return isNight() ? R.drawable.ic_weather_fog_night : weatherIconResId;
                case R.drawable.ic_weather_partlycloudy_day:
                    return isNight() ? R.drawable.ic_weather_partlycloudy_night
                            : weatherIconResId;
                case R.drawable.ic_weather_scatteredthunder_day:
                    return isNight() ? R.drawable.ic_weather_scatteredthunder_night
                            : weatherIconResId;
                default:
                    return weatherIconResId;
            }
        }

        return weatherIconResId;
    }

    public static String getWeekDayShort(Context context, int day) {
        // The array is reloaded on every call and must hold at least seven entries, ordered Sunday
        // first, to match Calendar.SUNDAY (1) through Calendar.SATURDAY (7). For example,
        // Calendar.WEDNESDAY (4) reads index 3.
        String[] shortWeekdayNames = context.getResources().getStringArray(R.array.weekday_short);
        switch (day) {
            case Calendar.SUNDAY:
                return shortWeekdayNames[0];
            case Calendar.MONDAY:
                return shortWeekdayNames[1];
            case Calendar.TUESDAY:
                return shortWeekdayNames[2];
            case Calendar.WEDNESDAY:
                return shortWeekdayNames[3];
            case Calendar.THURSDAY:
                return shortWeekdayNames[4];
            case Calendar.FRIDAY:
                return shortWeekdayNames[5];
            case Calendar.SATURDAY:
                return shortWeekdayNames[6];
            // Values outside 1 to 7 return an empty string instead of throwing.
            default:
                return "";
        }
    }

    public static boolean isNight() {
        // Reads the hour in the device's default time zone. Night spans 18:00 through 05:59, so
        // hour 17 counts as day, 18 as night, 5 as night and 6 as day.
        int hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hourOfDay < 6 || hourOfDay >= 18;
    }

    public static String getWeekDayShort(Context context, String dayString)
            throws NumberFormatException {
        // dayString must be a Calendar day number in decimal, such as "2" for Monday; other
        // numbers yield an empty string through the int overload.
        return getWeekDayShort(context, Integer.parseInt(dayString));
    }

    @DrawableRes
    public static int getRainProbabilityIcon(Context ctx, int pop) {
        // Buckets run as follows: 0 gives rain_0, 1–9 gives rain_10, 10–29 gives rain_20, 30–49
        // gives rain_30, 50–69 gives rain_40 and 70–99 gives rain_70.
        if (pop == 0) {
            return R.drawable.ic_weather_rain_0;
        }
        if (pop >= 1 && pop < 10) {
            return R.drawable.ic_weather_rain_10;
        }
        if (pop >= 10 && pop < 30) {
            return R.drawable.ic_weather_rain_20;
        }
        if (pop >= 30 && pop < 50) {
            return R.drawable.ic_weather_rain_30;
        }
        if (pop >= 50 && pop < 70) {
            return R.drawable.ic_weather_rain_40;
        }
        if (pop >= 70 && pop < 100) {
            return R.drawable.ic_weather_rain_70;
        }

        // Any value not matched above reaches this line, which covers 100 and greater and also
        // every negative number.
        return R.drawable.ic_weather_rain_100;
    }
}
