/*
 * Identifies a SAPI video by channel name: toMediaItem starts an identifier builder with only that
 * name set and lets the given spec build the item, and @Parcelize makes it Parcelable.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.spec

import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiMediaItem
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiMediaItemIdentifier
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ChannelNameSpec(val channelName: String?) : IdentifierSpec {
    override fun toMediaItem(sapiMediaItemSpec: SapiMediaItemSpec): SapiMediaItem {
        return sapiMediaItemSpec.build(SapiMediaItemIdentifier.builder().channelName(channelName))
    }
}
