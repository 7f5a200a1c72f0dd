package ar.device.support.check

import android.content.Context
import com.mellabex.arsdk.api.ARSupportedState
import com.mellabex.arsdk.api.RYOTARExperienceProvider

/** The AR SDK's device support check, as the sponsored-moments AR ads ask for it. */
object ARDeviceSupportChecker {
    @JvmStatic
    fun getSupportedState(context: Context): ARSupportedState = RYOTARExperienceProvider.isSupported(context)
}
