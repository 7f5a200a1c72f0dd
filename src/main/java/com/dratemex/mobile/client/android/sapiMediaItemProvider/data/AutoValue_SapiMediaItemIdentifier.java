/*
 * Final concrete identifier type whose one constructor passes all nine properties, in the same
 * order, to $AutoValue_SapiMediaItemIdentifier, which stores them; it adds no state or behaviour
 * of its own.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data;

import androidx.annotation.Nullable;
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItemIdentifier;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.config.SapiMediaItemProviderConfig;
import java.util.List;

final class AutoValue_SapiMediaItemIdentifier extends $AutoValue_SapiMediaItemIdentifier {

    /**
     * The argument order must match the superclass constructor.
     */
    AutoValue_SapiMediaItemIdentifier(String baseUrl, String annotationType, String id, String channelId, SapiMediaItemInstrumentation mediaItemInstrumentation, String recommendedMediaItemsBaseUrl, String channelName, List<String> uuidList, String adDebug) {
        super(baseUrl, annotationType, id, channelId, mediaItemInstrumentation, recommendedMediaItemsBaseUrl, channelName, uuidList, adDebug);
    }
}
