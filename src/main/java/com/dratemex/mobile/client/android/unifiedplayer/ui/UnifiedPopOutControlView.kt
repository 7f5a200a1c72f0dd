/*
 * A PopOutControlView whose picture-in-picture availability is set from
 * SapiMediaItemProviderConfig when the view is constructed.
 */
package com.dratemex.mobile.client.android.unifiedplayer.ui

import android.content.Context
import android.util.AttributeSet
import com.dratemex.mobile.client.android.player.ui.PopOutControlView
import com.dratemex.mobile.client.android.sapiMediaItemProvider.config.SapiMediaItemProviderConfig

class UnifiedPopOutControlView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : PopOutControlView(context, attrs, defStyleAttr) {

    init {
        // The config flag is read once here; @JvmOverloads routes both inflation and code
        // construction through this path.
        setPipEnabled(SapiMediaItemProviderConfig.getInstance().isPipEnabled)
    }
}
