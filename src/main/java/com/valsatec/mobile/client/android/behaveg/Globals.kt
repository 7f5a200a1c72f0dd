package com.valsatec.mobile.client.android.behaveg

import com.valsatec.behaviorgraph.Extent
import com.valsatec.behaviorgraph.Graph
import com.valsatec.behaviorgraph.Moment

/**
 * The graph shared by the player extents, and the extent that adds each player extent to it when
 * the extent announces itself and removes it when its player is released.
 */
object Globals {
    @JvmField
    val graph = Graph()

    @JvmField
    val allPlayersExtent = AllPlayersExtent(graph)

    init {
        graph.action("addingAllPlayersExtent") {
            allPlayersExtent.addToGraph()
        }
    }

    @JvmStatic
    fun action(name: String?, block: () -> Unit) = graph.action(name, block)
}

class AllPlayersExtent(graph: Graph) : Extent<AllPlayersExtent>(graph) {
    val playerExtentJustAdded: Moment<Extent<*>> = Moment(this, "playerExtentJustAdded")
    val playerExtentJustRemoved: Moment<Extent<*>> = Moment(this, "playerExtentJustRemoved")
    val playerExtents = mutableSetOf<Extent<*>>()

    init {
        makeBehavior(listOf(playerExtentJustAdded, playerExtentJustRemoved), null) {
            playerExtentJustAdded.value?.takeIf { playerExtentJustAdded.justUpdated && playerExtents.add(it) }
                ?.addToGraph()
            playerExtentJustRemoved.value?.takeIf { playerExtentJustRemoved.justUpdated && playerExtents.remove(it) }
                ?.removeFromGraph()
        }
    }
}
