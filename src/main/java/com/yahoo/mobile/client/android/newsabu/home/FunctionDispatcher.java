/*
 * Puts three two-argument calls behind one Function2 type, chosen by the functionId fixed at
 * construction. Id 0 runs the home cache load as a coroutine step. Id 1 logs a subscriptions
 * error, and every other id logs an associations error. The three shared instances are built once
 * in the static initializer.
 */
package com.yahoo.mobile.client.android.newsabu.home;

import com.yahoo.mobile.client.android.newsabu.notification.MessageSubscribeManager;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

// One Function2 class serving several call targets, chosen by functionId.
public final class FunctionDispatcher implements Function2 {
    public static final FunctionDispatcher homeCoroutineFunction;
    public static final FunctionDispatcher subscribeFunction;
    public static final FunctionDispatcher fallbackFunction;
    public FunctionDispatcher(int i) {
        this.functionId = i;

    }
    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Arguments are cast without checks, so arguments of the wrong types for the chosen id
        // throw ClassCastException.
        switch (functionId){
            case 0:
                return HomeFragment.loadCacheForHome((CoroutineScope) obj, (Continuation) obj2);
            case 1:
                return MessageSubscribeManager.logSubscriptionsError((Integer) obj, (String) obj2);
            // Reached for id 2 and for any other id that is not 0 or 1.
            default:
                return MessageSubscribeManager.logAssociationsError((Integer) obj, (String) obj2);
        }
    }

    public final int functionId;
    static {
        homeCoroutineFunction = new FunctionDispatcher(0);
        subscribeFunction = new FunctionDispatcher(1);
        fallbackFunction = new FunctionDispatcher(2);
    }

}
