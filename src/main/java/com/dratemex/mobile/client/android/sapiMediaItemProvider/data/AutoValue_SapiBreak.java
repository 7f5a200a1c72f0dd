/*
 * Final concrete break type whose one constructor hands all eleven properties, in the same order,
 * to $AutoValue_SapiBreak, which holds them; it adds no state or behaviour of its own.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data;

import androidx.annotation.Nullable;
import com.dratemex.mobile.client.android.mediaitemprovider.data.Break;
import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakAdGroupHelper;
import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class AutoValue_SapiBreak extends $AutoValue_SapiBreak {

    /**
     * The argument order must match the superclass constructor exactly.
     */
    AutoValue_SapiBreak(String breakType, String type, String id, float startOffset, float startTime, float backToLiveDuration, int width, int height, boolean active, List<SapiBreakItem> breakItems, Map<String, String> customInfo) {
        super(breakType, type, id, startOffset, startTime, backToLiveDuration, width, height, active, breakItems, customInfo);
    }
}
