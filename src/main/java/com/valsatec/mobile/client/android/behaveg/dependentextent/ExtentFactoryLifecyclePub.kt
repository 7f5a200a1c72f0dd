package com.valsatec.mobile.client.android.behaveg.dependentextent

/** A factory that tells its subscribers of each extent it creates. */
interface ExtentFactoryLifecyclePub {
    val extentClass: Class<*>

    val pubClasses: Set<Class<*>>

    fun addSub(extentFactoryLifecycleSub: ExtentFactoryLifecycleSub)

    fun removeSub(extentFactoryLifecycleSub: ExtentFactoryLifecycleSub)

    fun reinitialize()
}
