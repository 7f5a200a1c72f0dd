/*
 * Provides a prereq group with no extents, bound to Globals.graph unless another graph is given.
 * It contains nothing, iterates over nothing and throws on any lookup.
 */
package com.valsatec.mobile.client.android.behaveg.dependentextent

import com.valsatec.behaviorgraph.Extent
import com.valsatec.behaviorgraph.Graph
import com.valsatec.mobile.client.android.behaveg.Globals

/**
 * A [PrereqGroup] that contains no [Extent]s.
 */
class EmptyPrereqGroup(override val graph: Graph = Globals.graph) : PrereqGroup {
    override fun toString(): String {
        return StringBuilder("EmptyPrereqGroup(graph=")
                .append(graph)
                .append(')')
                .toString()
    }

    override fun contains(extent: Extent<*>): Boolean {
        return false
    }

    override fun findExtentMustExist(clazz: Class<*>): Extent<*> {
        // No class can ever be found, so every call throws.
        throw IllegalStateException("EmptyPrereqGroups have no extents")
    }

    override fun forEachExtent(lambda: (Extent<*>) -> Unit) {
    }
}
