/*
 * Wraps a Kotlin function as an RxJava Action; run invokes it and ignores the return value.
 */
package com.yahoo.canvass.userprofile.ui.viewmodel

import io.reactivex.rxjava3.functions.Action

private class FunctionRunnerWrapperAction(private val function: () -> Any?): Action {
    override fun run() {
        function.invoke()
    }
}
