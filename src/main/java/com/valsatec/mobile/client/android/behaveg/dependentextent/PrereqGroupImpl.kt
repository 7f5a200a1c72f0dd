/*
 * Holds a non-empty, insertion-ordered set of extents as a prereq group. The create function
 * copies its input, and because this is a data class, groups with equal extent sets compare equal.
 */
package com.valsatec.mobile.client.android.behaveg.dependentextent

import com.valsatec.behaviorgraph.Extent
import com.valsatec.behaviorgraph.Graph

/**
 * A [PrereqGroup] backed by a non-empty set of extents.
 */
data class PrereqGroupImpl private constructor(
        val extents: Set<Extent<*>>
) : PrereqGroup {
    override fun findExtentMustExist(clazz: Class<*>): Extent<*> {
        // Matches the exact runtime class and returns the first match in set order, so subclasses
        // of clazz do not match.
        return extents.find { it::class.java == clazz }
                ?: throw NoSuchElementException("Could not find $clazz in $extents")
    }

    override fun forEachExtent(lambda: (Extent<*>) -> Unit) {
        for (extent in extents) {
            lambda(extent)
        }
    }

    override fun contains(extent: Extent<*>): Boolean = extents.contains(extent)

    override val graph: Graph
        get() = extents.first().graph

    init {
        if (extents.isEmpty()) {
            throw IllegalArgumentException("Cannot have an empty Prereq extents")
        }
    }

    companion object {
        fun create(extents: Set<Extent<*>>): PrereqGroupImpl {
            return PrereqGroupImpl(LinkedHashSet(extents))
        }
    }
}
