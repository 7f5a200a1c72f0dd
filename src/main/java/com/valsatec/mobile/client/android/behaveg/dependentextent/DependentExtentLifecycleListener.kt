/*
 * Told when a dependent extent has been removed from the graph.
 */
package com.valsatec.mobile.client.android.behaveg.dependentextent

interface DependentExtentLifecycleListener<SubclassType> {
    fun removedFromGraph(extent: AbstractDependentExtent<SubclassType>)
}
