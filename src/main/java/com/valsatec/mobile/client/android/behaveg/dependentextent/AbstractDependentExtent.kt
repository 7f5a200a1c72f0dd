/*
 * Links extents into a removal chain: each instance registers itself as a listener on every
 * prerequisite extent, and removing an extent from the graph notifies its listeners, which remove
 * themselves in turn if they are still connected.
 */
package com.valsatec.mobile.client.android.behaveg.dependentextent

import com.valsatec.behaviorgraph.Extent
import com.valsatec.behaviorgraph.Graph

abstract class AbstractDependentExtent<SubclassType>(
        graph: Graph,
        prereqs: Set<Extent<*>>
) : Extent<SubclassType>(graph),
        DependentExtent<SubclassType>,
        DependentExtentLifecycleListener<SubclassType> {
    val dependentExtentLifecycleListeners = mutableSetOf<DependentExtentLifecycleListener<SubclassType>>()

    init {
        // Each prereq must be a DependentExtent, or the cast fails during construction.
        prereqs.forEach {
            @Suppress("UNCHECKED_CAST")
            it as DependentExtent<SubclassType>
            it.addSub(this)
        }
    }

    override fun addSub(sub: DependentExtentLifecycleListener<SubclassType>) {
        dependentExtentLifecycleListeners.add(sub)
    }

    fun isConnectedToGraph() = addedToGraphWhen != null

    override fun removeFromGraph() {
        super.removeFromGraph()
        dependentExtentLifecycleListeners.forEach {
            it.removedFromGraph(this)
        }
        // Clearing after notifying means a second removal notifies nobody.
        dependentExtentLifecycleListeners.clear()
    }

    override fun removeSub(sub: DependentExtentLifecycleListener<SubclassType>) {
        dependentExtentLifecycleListeners.remove(sub)
    }

    override fun removedFromGraph(extent: AbstractDependentExtent<SubclassType>) {
        // An extent that is already disconnected, with a null addedToGraphWhen, stops the cascade
        // here.
        if (!isConnectedToGraph()) {
            return
        }
        removeFromGraph()
    }
}
