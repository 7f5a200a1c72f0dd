/*
 * Sorts the extents announced by several pubs into per-class buckets and turns them into prereq
 * groups for a listener. Each new extent is bucketed by its runtime class and subscribed to. Once
 * every bucket holds at least one extent, new groups are collected, recorded in
 * createdPrereqGroups and reported through created. When a tracked extent leaves the graph, every
 * recorded group that contains it is reported through deleted, and the extent leaves its bucket.
 */
package com.valsatec.mobile.client.android.behaveg.dependentextent

import com.valsatec.behaviorgraph.Extent
import liveextents.LiveExtents

/**
 * Aggregates the [Extent]s created by several [ExtentFactoryLifecyclePub]s into [PrereqGroup]s and
 * tells the [listener] when a group is created or deleted.
 */
class DependencyAggregator<SubclassType> (
    val pubs: Set<ExtentFactoryLifecyclePub>,
    val listener: DependencyAggregatorListener
) : ExtentFactoryLifecycleSub, DependentExtentLifecycleListener<SubclassType> {
    private val liveExtentsByClass = LiveExtents<SubclassType>(this, pubs.map { it.extentClass }.toSet())
    private val createdPrereqGroups= mutableSetOf<PrereqGroup>()

    init {
        // Registers with each pub as a sub, so createdExtent runs for the extents they announce.
        pubs.forEach { it.addSub(this) }
    }

    override fun createdExtent(extent: Extent<*>, pub: ExtentFactoryLifecyclePub) {
        val extentClass = extent.javaClass
        // The lookup uses the exact runtime class, so an extent whose class is not one of the
        // pubs' extentClass values throws here.
        val liveExtents = liveExtentsByClass.liveExtentsByClass[extentClass]
            ?: throw IllegalStateException(
                "${liveExtentsByClass.owner}: factoryToLiveExtents=${liveExtentsByClass.liveExtentsByClass} did not contain class=$extentClass"
            )
        liveExtents.add(extent)
        // Subscribes to the extent, so its removal from the graph deletes its groups.
        @Suppress("UNCHECKED_CAST")
        (extent as DependentExtent<SubclassType>).addSub(this)
        // Groups can only be formed once every class has at least one live extent
        val newlyCreated: Set<PrereqGroup> =
            if (liveExtentsByClass.liveExtentsByClass.values.any { it.isEmpty() }) {
                // Example: with pubs for classes A and B, the first A extent yields no groups
                // because B's bucket is still empty.
                emptySet()
            } else {
                val result = LinkedHashSet<PrereqGroup>()
                // Passes the list of buckets, a starting index of 0, an empty partial group, the
                // groups already created and the set to fill.
                liveExtentsByClass.collectPrereqGroups(
                    liveExtentsByClass.liveExtentsByClass.values.toList(),
                    0,
                    LinkedHashSet(),
                    createdPrereqGroups,
                    result
                )
                result
            }
        createdPrereqGroups.addAll(newlyCreated)
        newlyCreated.forEach { newPrereq ->
            listener.created(newPrereq)
        }
    }

    /**
     * Empties the groups and buckets without unsubscribing from any extent or pub.
     */
    fun reinitialize() {
        createdPrereqGroups.clear()
        liveExtentsByClass.liveExtentsByClass.values.forEach { liveExtentsForClass ->
            liveExtentsForClass.clear()
        }
    }

    override fun removedFromGraph(extent: AbstractDependentExtent<SubclassType>) {
        // Each removed group is reported through deleted as it is dropped, before the extent
        // leaves its bucket.
        createdPrereqGroups.removeIf { prereqGroup ->
            val deleted = prereqGroup.contains(extent)
            if (deleted) {
                listener.deleted(prereqGroup)
            }
            deleted
        }
        val extentClass = extent.javaClass
        val liveExtents = liveExtentsByClass.liveExtentsByClass[extentClass]
            ?: throw IllegalStateException(
                "$liveExtentsByClass: class=$extentClass was not found in classToLiveExtents=${liveExtentsByClass.liveExtentsByClass}"
            )
        // Throws when the extent was never bucketed or was already removed.
        if (!liveExtents.remove(extent)) {
            throw IllegalStateException(
                "$liveExtentsByClass: deletedExtent had an extent that was not in classToLiveExtents for class=$extentClass"
            )
        }
    }

    override fun toString(): String {
        return super.toString() + " for factory $listener"
    }
}
