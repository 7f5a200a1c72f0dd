/*
 * Told of each extent a subscribed factory creates, along with that factory.
 */
package com.valsatec.mobile.client.android.behaveg.dependentextent

import com.valsatec.behaviorgraph.Extent

interface ExtentFactoryLifecycleSub {
    fun createdExtent(extent: Extent<*>, pub: ExtentFactoryLifecyclePub)
}
