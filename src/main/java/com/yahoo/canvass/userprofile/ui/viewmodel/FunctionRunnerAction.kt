/*
 * Adapts a Kotlin function to an RxJava Action, invoking it and discarding its result.
 */
package com.yahoo.canvass.userprofile.ui.viewmodel

import io.reactivex.rxjava3.functions.Action

private class FunctionRunnerAction(private val function: () -> Any?): Action {

    override fun run() {
        function.invoke()
    }
}
