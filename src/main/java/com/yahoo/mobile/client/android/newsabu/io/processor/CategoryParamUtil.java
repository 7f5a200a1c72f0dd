/*
 * Turns a JSON array of card field descriptors into one JSON-object string of the user's current
 * everyday-card settings. Each descriptor's name selects a value from SharedStore, falling back to
 * a default, and its type decides whether the value is quoted. Extra fields are appended unquoted,
 * and the result is URL-encoded unless the caller asks otherwise. Null comes back for empty input,
 * an empty array, no recognised fields, or a JSON or encoding error.
 */
package com.yahoo.mobile.client.android.newsabu.io.processor;

import androidx.annotation.Nullable;

import com.yahoo.mobile.common.store.SharedStore;
import com.yahoo.mobile.common.util.CalcCurrentHoroscope;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryParamUtil {

    /**
     * Fallbacks used when SharedStore holds no saved value for the matching key.
     */
    public static final String EVERYDAY_CARD_DEFAULT_WEATHER_WOEID = "1105779";
    public static final String EVERYDAY_CARD_DEFAULT_HOROSCOPE = "aquarius";
    public static final String EVERYDAY_CARD_DEFAULT_AQ_LOCATION = "\u5317\u90e8";

    /**
     * Shorthand that URL-encodes the result and adds no extra fields.
     */
    public static String create(String customFields) {
        return create(customFields, true, null);
    }

    public static String create(String customFields, boolean encode,
            @Nullable Map<String, String> extraFields) {
        if (StringUtils.isEmpty(customFields)) {
            return null;
        }

        try {
            JSONArray modularCardPropertiesList = new JSONArray(customFields);
            int length = modularCardPropertiesList.length();
            if (length == 0) {
                return null;
            }

            SharedStore sharedStore = SharedStore.getInstance();
            List<String> items = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                JSONObject item = modularCardPropertiesList.getJSONObject(i);
                // Entries without a name are skipped. A non-object element makes getJSONObject
                // throw, which ends the whole call in the catch with null.
                String fieldName = item.optString("name");
                if (StringUtils.isEmpty(fieldName)) {
                    continue;
                }

                String fieldValue = null;
                // Only zodiac, woeid and aq_location are recognised; any other name is skipped by
                // the final else.
                if ("zodiac".equals(fieldName)) {
                    fieldValue = sharedStore.getString(
                            "everyday_horoscope_location",
                            CalcCurrentHoroscope.getCurrentHoroscope());
                } else if ("woeid".equals(fieldName)) {
                    fieldValue = sharedStore.getString("everyday_weather_location",
                            EVERYDAY_CARD_DEFAULT_WEATHER_WOEID);
                } else if ("aq_location".equals(fieldName)) {
                    fieldValue = sharedStore.getString("everyday_air_location",
                            EVERYDAY_CARD_DEFAULT_AQ_LOCATION);
                } else {
                    continue;
                }

                // A missing type counts as string, so the value is wrapped in quotes; any other
                // type inserts it raw. For example, name woeid with no type and nothing stored
                // gives "woeid":"1105779".
                if (item.optString("type", "string").equals("string")) {
                    items.add("\"" + fieldName + "\":\"" + fieldValue + "\"");
                } else {
                    items.add("\"" + fieldName + "\":" + fieldValue);
                }
            }

            // Keys are quoted but values go in raw, so callers must pass values already written as
            // JSON, such as a quoted string or a number.
            if (extraFields != null && !extraFields.isEmpty()) {
                for (Map.Entry<String, String> field : extraFields.entrySet()) {
                    items.add("\"" + field.getKey() + "\":" + field.getValue());
                }
            }

            // Stays empty when no name matched and no extras were given, which falls through to
            // return null.
            if (!items.isEmpty()) {
                // With encode true, the braces become %7B and %7D, the quotes become %22 and the
                // colons become %3A under UTF-8 form encoding. For example, {"a":1} turns into
                // %7B%22a%22%3A1%7D.
                return encode ? URLEncoder
                        .encode("{" + StringUtils.join(items, ",") + "}", "UTF-8")
                        : "{" + StringUtils.join(items, ",") + "}";
            }
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

}
