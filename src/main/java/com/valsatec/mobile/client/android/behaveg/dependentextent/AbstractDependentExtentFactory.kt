/*
 * Creates one dependent extent for each prereq group that its DependencyAggregator reports from
 * the given pubs. The created callback builds the extent, adds it to the graph and announces it to
 * this factory's own subs, while deleted only drops it from the map. Because the factory is itself
 * a pub, one factory's extents can feed another factory.
 */
package com.valsatec.mobile.client.android.behaveg.dependentextent

import com.valsatec.behaviorgraph.Extent

/**
 * This factory loosely tracks for each [PrereqGroup], if the factory has created a corresponding
 * dependent [Extent].
 */
abstract class AbstractDependentExtentFactory<ExtentSubclassType : Extent<ExtentSubclassType>>(
        val pubs: Set<ExtentFactoryLifecyclePub>
) : ExtentFactoryLifecyclePub, DependencyAggregatorListener {
    /**
     * Built during construction with this factory as its listener, so created and deleted can fire
     * as soon as any pub reports an extent.
     */
    private val aggregator = DependencyAggregator<ExtentSubclassType>(pubs, this)

    abstract fun justCreateExtent(
            prereqGroup: PrereqGroup
    ): ExtentSubclassType

    private val extentFactorySubs = mutableSetOf<ExtentFactoryLifecycleSub>()
    private val extentsByPrereqGroup = mutableMapOf<PrereqGroup, ExtentSubclassType>()

    override fun addSub(extentFactoryLifecycleSub: ExtentFactoryLifecycleSub) {
        extentFactorySubs.add(extentFactoryLifecycleSub)
    }

    fun createExtent(prereqGroup: PrereqGroup): ExtentSubclassType {
        val newExtent = justCreateExtent(prereqGroup)
        // The extent joins the graph before any sub hears of it.
        newExtent.addToGraph()
        extentFactorySubs.forEach { sub ->
            sub.createdExtent(newExtent, this)
        }
        return newExtent
    }

    override fun created(prereqGroup: PrereqGroup) {
        // For a PrereqGroupImpl, equality is by its extent set, so a second group with the same
        // extents is rejected here.
        extentsByPrereqGroup[prereqGroup]?.let { dependent ->
            throw IllegalStateException("already created extent for prereqGroup:$prereqGroup. Found $dependent")
        }
        val dependentExtent = createExtent(prereqGroup)
        extentsByPrereqGroup[prereqGroup] = dependentExtent
    }

    override fun deleted(prereqGroup: PrereqGroup) {
        // Only stops tracking the group, and throws if the group was never created or was already
        // deleted.
        extentsByPrereqGroup.remove(prereqGroup)
                ?: throw NoSuchElementException("could not find extent that corresponded to $prereqGroup")
    }

    abstract override val extentClass: Class<*>

    override val pubClasses: Set<Class<*>> get() =
        pubs.map { it.extentClass }.toSet()

    /* Clears the tracked extents and reinitializes the aggregator and all pubs */
    override fun reinitialize() {
        aggregator.reinitialize()
        extentsByPrereqGroup.clear()
        pubs.forEach { pub ->
            pub.reinitialize()
        }
    }

    override fun removeSub(extentFactoryLifecycleSub: ExtentFactoryLifecycleSub) {
        extentFactorySubs.remove(extentFactoryLifecycleSub)
    }
}
