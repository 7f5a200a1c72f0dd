package com.valsatec.mobile.client.android.behaveg.dependentextent

import com.valsatec.behaviorgraph.Extent
import com.valsatec.behaviorgraph.Graph

/** One extent of each prerequisite class, from which a dependent extent is made. */
interface PrereqGroup {
    val graph: Graph

    fun contains(extent: Extent<*>): Boolean

    fun findExtentMustExist(clazz: Class<*>): Extent<*>

    fun forEachExtent(lambda: (Extent<*>) -> Unit)
}
