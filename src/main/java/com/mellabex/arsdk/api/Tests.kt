/*
 * Calls ReflectionHolder.initialize() first, then reads its analytics constructor, cast to
 * Constructor<Any>, and its analytics method into local values.
 */
package com.mellabex.arsdk.api

import com.mellabex.arsdk.core.ReflectionHolder
import java.lang.reflect.Constructor
import java.lang.reflect.Method

fun testReflectionAnalytics()
{
    ReflectionHolder.initialize()
    val ctor: Constructor<Any> = ReflectionHolder.analyticsConstructor.value as Constructor<Any>
    val met: Method = ReflectionHolder.analyticsMethod.value
}

fun testReflectionCommon()
{
    
}
