/*
 * Told when a prerequisite group is created and when it is deleted.
 */
package com.valsatec.mobile.client.android.behaveg.dependentextent

interface DependencyAggregatorListener {
    fun created(prereqGroup: PrereqGroup)

    fun deleted(prereqGroup: PrereqGroup)
}
