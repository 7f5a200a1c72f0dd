/*
 * Static entry points for checking device support, launching an AR experience, releasing SDK
 * resources and setting logging; the interface declares the per-instance operations for fragments,
 * intents, prefetching and experience checks. Every launch helper calls the synchronous
 * isSupported first and throws ARSDKUnsupportedException for UNSUPPORTED or CHECK_AGAIN. It then
 * builds an Intent for LoadingAndPermissionsActivity with string extras and starts it with
 * transition options from BaseExperienceActivity. Process-wide state sits in DebugLog: the service
 * locator that isSupported reads and releaseAllSDKResources clears, and the log listener, verbose
 * flag, overlay flag and warmup duration.
 */
package com.mellabex.arsdk.api

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.SystemClock
import androidx.annotation.RequiresApi
import com.google.ar.sceneform.utilities.AndroidPreconditions
import com.mellabex.arsdk.core.BaseExperienceActivity
import com.mellabex.arsdk.core.DebugLog
import com.mellabex.arsdk.core.DeviceCapabilitiesService
import com.mellabex.arsdk.core.Logger
import com.mellabex.arsdk.core.SdkLogger
import com.mellabex.arsdk.ui.LoadingAndPermissionsActivity
import java.io.File
import java.io.IOException
import kotlin.jvm.JvmStatic
import org.json.JSONArray
import org.json.JSONException
import com.google.ar.core.ArCoreApk

@RequiresApi(Build.VERSION_CODES.N)
interface RYOTARExperienceProvider {
    companion object {

        /**
         * Default request code for the Activity-based launches, so the result reaches the caller's
         * onActivityResult under 42 unless another code is passed.
         */
        const val AR_EXPERIENCE_REQUEST_CODE = 42

        /**
         * Supported states
         *
         */
        @JvmStatic
        @Deprecated("use isSupported(context: Context, listener: ARSDKSupportedStateListener)")
        fun isSupported(context: Context): ARSupportedState {
            // Shadows the parameter so the service locator is always found through the application
            // context, even when the launch helpers pass an Activity.
            val context = context.applicationContext
            val l = DebugLog.findServiceLocator(context)
            val cap =
                l.services[DeviceCapabilitiesService::class.java] as DeviceCapabilitiesService
            // The checks run in order (compatibility, requirements, availability), and the first
            // one that fails returns UNSUPPORTED without running the later ones.
            val compatible = cap.isCompatible(true)
            if (!compatible) {
                return ARSupportedState.UNSUPPORTED
            }
            val hasRequirements = cap.hasRequirements()
            if (!hasRequirements) {
                return ARSupportedState.UNSUPPORTED
            }

            // Only the ordinal position of the returned enum constant decides the state, so
            // reordering that enum's constants would change the mapping; any ordinal above 4
            // throws NoWhenBranchMatchedException.
            val availability = cap.checkAvailability()
            // availability ordinals: 0, 2 and 3 are supported, 1 allows 3D only, 4 is not yet known
            return when (availability.ordinal) {
                0, 2, 3 -> ARSupportedState.SUPPORTED
                1 -> ARSupportedState.ONLY_3D_SUPPORTED
                4 -> ARSupportedState.CHECK_AGAIN
                else -> throw NoWhenBranchMatchedException()
            }
        }

        @JvmStatic
        fun isSupported(context: Context, listener: ARSDKSupportedStateListener) {
            val appContext = context.applicationContext
            // Fails unless called on the UI thread, which also puts the Handler below on the main
            // looper.
            AndroidPreconditions.checkUiThread()
            val state = isSupported(appContext)

            // A known state is delivered before this call returns; only CHECK_AGAIN is deferred
            // and retried.
            if (state != ARSupportedState.CHECK_AGAIN) {
                listener.supportedStateAvailable(state)
            } else {
                // Handler() binds to the current thread's Looper, which is the UI thread after the
                // check above, so each retry runs there and passes checkUiThread again. For
                // example, two CHECK_AGAIN results followed by SUPPORTED call the listener once,
                // after about 200 ms.
                val handler = Handler()
                // retry on the handler's thread after a short delay
                val thread = Thread {
                    handler.postDelayed({
                        if (DebugLog.verboseLogging) {
                            Logger("ARSDK", null).debug("waiting for supported state...")
                        }
                        isSupported(appContext, listener)
                    }, 100L)
                }
                thread.start()
            }

        }

        /**
         * Starts an ARCore availability check in the background and records how long
         * starting it took.
         */
        internal fun warmup(context: Context) {
            val started = SystemClock.elapsedRealtime()
            Thread {
                try {
                    val arCore = ArCoreApk.getInstance()
                    // Locking the ArCoreApk singleton serializes this check with any other code
                    // that synchronizes on the same instance; any exception is swallowed below.
                    synchronized(arCore) {
                        arCore.checkAvailability(context)
                    }
                } catch (e: Throwable) {
                    // failures during warmup are ignored
                }
            }.start()
            // Measured on the calling thread right after start(), so the background availability
            // check is not included in the stored duration.
            val elapsed = SystemClock.elapsedRealtime() - started
            DebugLog.warmupDurationMs = elapsed
        }

        /**
         * Release SDK resources
         */
        @JvmStatic
        @RequiresApi(Build.VERSION_CODES.N)
        fun releaseAllSDKResources() {
            //check on ui thread
            AndroidPreconditions.checkUiThread()
            // The safe call lets this run when no locator exists; clearing the field means a
            // second call does nothing.
            DebugLog.serviceLocator?.release()
            DebugLog.serviceLocator = null
        }

        /**
         * Set the listener that receives SDK logs
         */
        @JvmStatic
        fun setLogListener(logListener: RYOTARExperienceProviderLogListener) {
            // Process-wide and replaced on each call, so only the most recently set listener
            // receives logs.
            DebugLog.logListener = logListener
        }

        @Deprecated(
            "use setLogListener(logListener)",
            replaceWith = ReplaceWith("setLogListener(logListener)")
        )
        @JvmStatic
        fun setLogListener(context: Context, logListener: RYOTARExperienceProviderLogListener) {
            // The context argument is ignored.
            setLogListener(logListener)
        }

        /**
         * Sets "selected_carousel_index" on every mode of each AR experience in the JSON array.
         *
         * @param jsonString The AR experience JSON array.
         * @param index The carousel index to set.
         * @return The updated JSON, or [jsonString] unchanged if an experience has no modes.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun setSelectedCarouselIndex(jsonString: String, index: Int): String {
            val logger = SdkLogger(Logger("ARSDK", null))
            // Malformed input, or JSON that is not an array, throws JSONException as declared.
            val array = JSONArray(jsonString)
            for (i in 0 until array.length()) {
                val o = array.optJSONObject(i)
                val modes = o.optJSONArray("modes")
                // If any experience lacks "modes", the original string is returned and changes
                // already made to earlier experiences are lost, because they exist only in the
                // parsed copy. For example, [{"modes":[{}]},{}] with index 2 comes back unchanged.
                if (modes != null) {
                    for (j in 0 until modes.length()) {
                        val key = "selected_carousel_index"
                        // put overwrites an existing "selected_carousel_index" on the mode.
                        modes.optJSONObject(j).put(key, index)
                    }
                } else {
                    logger.log.warn("No modes in experience")
                    return jsonString
                }
            }
            // Re-serialized by org.json without whitespace, so the input's formatting is not kept.
            return array.toString()
        }

        /**
         * Enable/disable verbose logging
         */
        @JvmStatic
        fun setVerboseLogging(enabled: Boolean) {
            // Also gates the "waiting for supported state..." debug message logged during
            // isSupported retries.
            DebugLog.verboseLogging = enabled
        }

        /**
         * Show/hide the debug version overlay
         */
        @JvmStatic
        fun setDebugVersionOverlayVisible(visible: Boolean) {
            DebugLog.debugVersionOverlayVisible = visible
        }

        /**
         * Launch the AR experience at [arExperienceURL] through LoadingAndPermissionsActivity.
         */
        @JvmStatic
        @Throws(ARSDKUnsupportedException::class)
        fun loadARExperience(
            activity: Activity, arExperienceURL: String, ofVersion: String? = null,
            requestCode: Int = AR_EXPERIENCE_REQUEST_CODE,
            dataOverride: ARExperienceDataOverride? = null
        ) {

            // ONLY_3D_SUPPORTED and SUPPORTED both go ahead; CHECK_AGAIN is treated as unsupported
            // rather than waited on, unlike the listener form of isSupported.
            val supported = isSupported(activity)
            when (supported) {
                ARSupportedState.UNSUPPORTED,
                ARSupportedState.CHECK_AGAIN -> throw ARSDKUnsupportedException()
                else -> {}
            }

            // Every extra key is prefixed with LoadingAndPermissionsActivity's fully qualified
            // class name.
            val intent = Intent(
                activity,
                LoadingAndPermissionsActivity::class.java
            )
            intent.putExtra(
                "com.mellabex.arsdk.ui.LoadingAndPermissionsActivity.ENDPOINT",
                arExperienceURL
            )
            // A null ofVersion leaves the extra out entirely instead of storing a null value.
            ofVersion?.let { version ->
                intent.putExtra(
                    "com.mellabex.arsdk.ui.LoadingAndPermissionsActivity.OFVERSION",
                    version
                )
            }

            // Each override field is added only when it is non-null. For example, an override with
            // index 3 and a null UID adds only SELECTEDCAROUSELINDEX.
            dataOverride?.let {
                it.selectedCarouselIndex?.let { carouselIndex ->
                    intent.putExtra(
                        "com.mellabex.arsdk.ui.LoadingAndPermissionsActivity.SELECTEDCAROUSELINDEX",
                        carouselIndex
                    )
                }
                it.selectedCarouselObjectUID?.let { selectedCarouselObjectUID ->
                    intent.putExtra(
                        "com.mellabex.arsdk.ui.LoadingAndPermissionsActivity.SELECTEDCAROUSELUID",
                        selectedCarouselObjectUID
                    )
                }
            }
            // The transition options Bundle is passed alongside the request code, so the animation
            // applies and the result returns to this activity.
            activity.startActivityForResult(
                intent, requestCode, BaseExperienceActivity.transitions.makeOptions(activity)
            )
        }

        /**
         * Launch the AR experience at [arExperienceURL] through LoadingAndPermissionsActivity
         * in a new task.
         */
        @JvmStatic
        @Throws(ARSDKUnsupportedException::class)
        fun loadARExperience(
            context: Context, arExperienceURL: String,
            ofVersion: String? = null, dataOverride: ARExperienceDataOverride? = null
        ) {
            // Same support gate as the Activity overload.
            val supported = isSupported(context)
            when (supported) {
                ARSupportedState.UNSUPPORTED,
                ARSupportedState.CHECK_AGAIN -> throw ARSDKUnsupportedException()
                else -> {}
            }

            val intent = Intent(
                context,
                LoadingAndPermissionsActivity::class.java
            )
            intent.putExtra(
                "com.mellabex.arsdk.ui.LoadingAndPermissionsActivity.ENDPOINT",
                arExperienceURL
            )
            ofVersion?.let { version ->
                intent.putExtra(
                    "com.mellabex.arsdk.ui.LoadingAndPermissionsActivity.OFVERSION",
                    version
                )
            }
            dataOverride?.let {
                it.selectedCarouselIndex?.let { carouselIndex ->
                    intent.putExtra(
                        "com.mellabex.arsdk.ui.LoadingAndPermissionsActivity.SELECTEDCAROUSELINDEX",
                        carouselIndex
                    )
                }
                it.selectedCarouselObjectUID?.let { selectedCarouselObjectUID ->
                    intent.putExtra(
                        "com.mellabex.arsdk.ui.LoadingAndPermissionsActivity.SELECTEDCAROUSELUID",
                        selectedCarouselObjectUID
                    )
                }
            }
            val options = BaseExperienceActivity.transitions.makeOptions(context)
            // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-Activity
            // context, and no result can come back, which is why this overload has no request
            // code.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent, options)
        }

        /**
         * Launch the AR experience given as JSON through LoadingAndPermissionsActivity.
         * The JSON is handed over in a temporary file.
         */
        @JvmStatic
        @Throws(ARSDKUnsupportedException::class, IOException::class)
        fun loadARExperienceFromJSON(
            activity: Activity, key: String, arExperienceJSON: String,
            ofVersion: String? = null, requestCode: Int = AR_EXPERIENCE_REQUEST_CODE
        ) {
            val supported = isSupported(activity)
            when (supported) {
                ARSupportedState.UNSUPPORTED,
                ARSupportedState.CHECK_AGAIN -> throw ARSDKUnsupportedException()
                else -> {}
            }

            val intent = Intent(
                activity,
                LoadingAndPermissionsActivity::class.java
            )
            // Identifies the experience by KEY instead of the ENDPOINT extra used by the URL
            // launches.
            intent.putExtra(
                "com.mellabex.arsdk.ui.LoadingAndPermissionsActivity.KEY",
                key
            )
            // Only the file path crosses in the extras, not the JSON itself; a failure to create
            // or write the file throws IOException as declared.
            val tempFile = File.createTempFile("json", "ARSDK")
            tempFile.writeText(arExperienceJSON)
            tempFile.deleteOnExit()
            intent.putExtra(
                "com.mellabex.arsdk.ui.LoadingAndPermissionsActivity.JSON_FILE",
                tempFile.absolutePath
            )
            ofVersion?.let { version ->
                intent.putExtra(
                    "com.mellabex.arsdk.ui.LoadingAndPermissionsActivity.OFVERSION",
                    version
                )
            }

            activity.startActivityForResult(
                intent, requestCode, BaseExperienceActivity.transitions.makeOptions(
                    activity
                )
            )
        }
    }

    /**
     * Get AR Experience fragment
     */
    @Throws(
        ExperienceException.ExperienceNotFetchedException::class,
        ExperienceException.NoObjectsInExperienceException::class,
        ExperienceProviderError.NoSupportedExperiencesError::class,
        ExperienceProviderError.ResourcesReleasedError::class
    )
    fun createFragment(
        arExperienceKey: String, supportedModes: List<SupportedMode>,
        dataOverride: ARExperienceDataOverride? = null
    ): ARExperienceFragment

    /**
     * Get AR experience intent
     */
    @Throws(ARSDKException::class)
    fun prepareARExperienceIntent(
        arExperienceKey: String,
        supportedModes: List<SupportedMode>,
        fromActivity: Context
    ): Intent

    /**
     * Launch AR experience
     */
    @Throws(ARSDKException::class)
    fun launchARExperienceWhenReady(
        arExperienceKey: String, activity: Activity,
        requestCode: Int = AR_EXPERIENCE_REQUEST_CODE
    )

    /**
     * Launch AR experience
     */
    @Throws(ARSDKException::class)
    fun launchARExperienceWhenReady(arExperienceKey: String, context: Context)

    /**
     * Cancel all prefetching
     */
    fun cancelAllARExperiencesAssetPrefetch()

    /**
     * Cancel AR Experience prefetch
     */
    fun cancelARExperienceAssetPrefetch(arExperienceKey: String)

    /**
     * Check for available experiences at the given URL
     */
    fun checkForNewARExperience(arExperienceURL: String, userInfo: Any? = null)

    /**
     * Check for available experiences at the given URL
     */
    fun checkForNewARExperience(
        arExperienceURL: String, ofVersion: String,
        userInfo: Any? = null
    )

    /**
     * Check for available experiences in the provided JSON
     */
    fun checkForNewARExperienceJSON(
        arExperienceKey: String, arExperienceJSON: String,
        userInfo: Any? = null
    )

    /**
     * Check for available experiences in the provided JSON
     */
    fun checkForNewARExperienceJSON(
        arExperienceKey: String,
        arExperienceJSON: String,
        ofVersion: String,
        userInfo: Any? = null
    )


    /**
     * Prefetch assets for the experience
     */
    fun prefetchARExperienceAssets(arExperienceKey: String, userInfo: Any? = null)
}
