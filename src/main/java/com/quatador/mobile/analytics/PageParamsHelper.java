/*
 * Copies a params map into a new YI13N PageParams, skipping each entry whose key or value is null;
 * a null map gives null rather than an empty PageParams.
 */
package com.quatador.mobile.analytics;

import androidx.annotation.Nullable;

import com.yahoo.uda.yi13n.PageParams;

import java.util.Map;

/** Turns event params into the page params YI13N takes. */
final class PageParamsHelper {

    private PageParamsHelper() {
    }

    @Nullable
    static PageParams toPageParams(@Nullable Map<String, ?> params) {
        if (params == null) {
            return null;
        }
        PageParams pageParams = new PageParams();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                pageParams.addPair(entry.getKey(), entry.getValue());
            }
        }
        return pageParams;
    }
}
