/*
 * Checks how AbstractDependentExtentFactory groups prerequisites: a factory over two publishers
 * creates a Joined extent only when a live Leaf and a live Other can form a group. Prereqs is a
 * minimal ExtentFactoryLifecyclePub whose create() adds a fresh extent to the graph and then tells
 * each subscriber, and that is the only way the factory hears of prerequisites. The factory object
 * is never stored; it is reached only through the publishers passed to its super constructor, and
 * its justCreateExtent records each Joined it makes.
 */
package com.valsatec.mobile.client.android.behaveg.dependentextent

import com.valsatec.behaviorgraph.Extent
import com.valsatec.behaviorgraph.Graph
import org.junit.Assert.assertEquals
import org.junit.Test

/** A dependent extent factory makes one extent for each group of live prerequisites. */
class DependencyAggregatorTest {
    private val graph = Graph()

    class Leaf(graph: Graph) : AbstractDependentExtent<Leaf>(graph, emptySet())
    class Other(graph: Graph) : AbstractDependentExtent<Other>(graph, emptySet())
    class Joined(graph: Graph, prereqs: Set<Extent<*>>) : AbstractDependentExtent<Joined>(graph, prereqs)

    /** Announces each prerequisite extent it adds to the graph. */
    class Prereqs(override val extentClass: Class<*>, private val make: () -> Extent<*>) : ExtentFactoryLifecyclePub {
        private val subs = mutableSetOf<ExtentFactoryLifecycleSub>()
        override val pubClasses: Set<Class<*>> = emptySet()
        override fun addSub(extentFactoryLifecycleSub: ExtentFactoryLifecycleSub) { subs.add(extentFactoryLifecycleSub) }
        override fun removeSub(extentFactoryLifecycleSub: ExtentFactoryLifecycleSub) { subs.remove(extentFactoryLifecycleSub) }
        override fun reinitialize() {}
        // The extent joins the graph first, then each subscriber's createdExtent is called with
        // this publisher as the source.
        fun create(): Extent<*> = make().also { extent ->
            extent.addToGraph()
            subs.forEach { it.createdExtent(extent, this) }
        }
    }

    @Test
    fun aRemovedPrerequisiteFormsNoNewGroups() {
        val leaves = Prereqs(Leaf::class.java) { Leaf(graph) }
        val others = Prereqs(Other::class.java) { Other(graph) }
        val made = mutableListOf<Joined>()
        object : AbstractDependentExtentFactory<Joined>(setOf(leaves, others)) {
            override val extentClass: Class<*> = Joined::class.java
            override fun justCreateExtent(prereqGroup: PrereqGroup) = Joined(graph,
                    setOf(prereqGroup.findExtentMustExist(Leaf::class.java), prereqGroup.findExtentMustExist(Other::class.java)))
                    .also { made.add(it) }
        }

        // Trace: a leaf plus an other makes 1 group. With the leaf removed, a new other finds no
        // live leaf, so the count stays 1. A new leaf then pairs with both live others, adding 2
        // for a total of 3.
        val leaf = leaves.create()
        others.create()
        assertEquals(1, made.size)
        leaf.removeFromGraph()
        others.create()
        assertEquals(1, made.size)
        leaves.create()
        assertEquals(3, made.size)
    }
}
