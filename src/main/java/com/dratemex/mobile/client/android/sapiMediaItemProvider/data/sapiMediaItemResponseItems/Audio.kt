/*
 * A Gson model whose result array defaults to empty when built without arguments.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data.sapiMediaItemResponseItems

import com.google.gson.annotations.SerializedName

data class Audio(
    @SerializedName("result") val result: Array<Result> = arrayOf()
)
