/*
 * Reduces a messages-count response to its wrapped count, or null when the wrapper is absent, for
 * the total-count request.
 */
package com.yahoo.canvass.utility.domain.interactor

import com.yahoo.canvass.stream.data.entity.count.CanvassMessagesCount

import io.reactivex.rxjava3.functions.Function

internal object TotalMessageCountMapper :
    Function<CanvassMessagesCount, Int?> {
    override fun apply(response: CanvassMessagesCount): Int? = response.countWrapper?.count
}
