/*
 * Stores the recommended cap terms as one delimited string in SharedStore and rebuilds a CapTerms
 * from it. Each item is written as id, comma, term, semicolon. Any non-empty stored string counts
 * as data ready.
 */
package com.yahoo.mobile.client.android.newsabu.onboarding.myfollow;

import com.yahoo.mobile.client.android.newsabu.model.content.CapTerms;
import com.yahoo.mobile.common.store.SharedStore;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

class DataCache {
    private static final String FIELDS_DELIMITER = ",";
    private static final String ITEM_DELIMITER = ";";

    public static CapTerms get() {
        String raw = getRawData();
        if (StringUtils.isEmpty(raw)) {
            return null;
        }

        ArrayList<CapTerms.Item> items = new ArrayList<>();
        String[] entries = raw.split(ITEM_DELIMITER);

        for (int i = 0; i < entries.length; i++) {
            String[] fields = entries[i].split(FIELDS_DELIMITER);
            // Entries with fewer than two fields are skipped. For example, "12,Sports;" splits
            // into the single entry "12,Sports", giving id 12 and term Sports, because split drops
            // the trailing empty entry.
            if (fields.length < 2) {
                continue;
            }
            items.add(CapTerms.createItem(fields[0], fields[1], "cap-term", -1));
        }

        return new CapTerms(items);
    }

    private static String getRawData() {
        return SharedStore.getInstance().getString("onboarding_myfollow_data", null);
    }

    public static boolean isDataReady() {
        return StringUtils.isNotEmpty(getRawData());
    }

    public static void save(CapTerms capTerms) {
        // Null or empty input leaves the previously stored value untouched.
        if (capTerms == null || capTerms.isEmpty()) {
            return;
        }

        StringBuilder builder = new StringBuilder();

        for (CapTerms.Item item : capTerms.getList()) {
            builder.append(item.getId());
            builder.append(FIELDS_DELIMITER);
            builder.append(item.getTerm());
            builder.append(ITEM_DELIMITER);
        }

        SharedStore.getInstance().setString("onboarding_myfollow_data", builder.toString());
    }
}
