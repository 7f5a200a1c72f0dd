package com.valsatec.mobile.client.android.behaveg.dependentextent

/** An extent that tells its subscribers when it leaves the graph. */
interface DependentExtent<SubclassType> {
    fun addSub(sub: DependentExtentLifecycleListener<SubclassType>)

    fun removeSub(sub: DependentExtentLifecycleListener<SubclassType>)
}
