package liveextents

import com.valsatec.behaviorgraph.Extent
import com.valsatec.mobile.client.android.behaveg.dependentextent.PrereqGroup
import com.valsatec.mobile.client.android.behaveg.dependentextent.PrereqGroupImpl

/**
 * The live extents of each prerequisite class of [owner], and the prerequisite groups that can be
 * formed from them: one extent of each class.
 */
class LiveExtents<SubclassType>(val owner: Any, extentClasses: Set<Class<*>>) {
    val liveExtentsByClass: Map<Class<*>, MutableSet<Extent<*>>> =
        extentClasses.associateWith { LinkedHashSet<Extent<*>>() }

    /**
     * Adds to [result] every group that picks one extent from each of [liveExtents] from [index] on,
     * joined to [chosen], and that is not among [created].
     */
    fun collectPrereqGroups(
        liveExtents: List<Set<Extent<*>>>,
        index: Int,
        chosen: LinkedHashSet<Extent<*>>,
        created: Set<PrereqGroup>,
        result: MutableSet<PrereqGroup>
    ) {
        if (index == liveExtents.size) {
            val group = PrereqGroupImpl.create(chosen)
            if (group !in created) result.add(group)
            return
        }
        for (extent in liveExtents[index]) {
            chosen.add(extent)
            collectPrereqGroups(liveExtents, index + 1, chosen, created, result)
            chosen.remove(extent)
        }
    }
}
