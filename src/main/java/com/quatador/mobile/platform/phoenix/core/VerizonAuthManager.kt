package com.quatador.mobile.platform.phoenix.core

import android.app.Application
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import com.motricity.verizon.ssoengine.SSOContentProviderConstants

@OpenForTesting
class VerizonAuthManager(application: Application) :
        VerizonAuthProvider.ResultListener {
    var application = application

    /**
     * Handler thread on which the Verizon SSO content provider query is made,
     * so that it doesn't block the caller.
     */
    lateinit var handlerThread: HandlerThread
    lateinit var verizonAuthProvider: VerizonAuthProvider

    //Query Verizon Identity on a background thread
    //This is an asynchronous call and non-blocking
    fun queryVerizonIdentityAsync() {
        //Create the new thread with the looper
        handlerThread = HandlerThread("InitVerizonQuery")
        // The thread must be started before its looper is read, since the handler and the provider
        // both run on that looper.
        handlerThread.start()
        val looper = handlerThread.looper
        createHandlerWithLooper(looper).post {
            // Built on the handler thread with this manager as receiver, so results arrive in
            // onIdentityResult or onErrorResult.
            verizonAuthProvider = createVerizonAuthProviderWithEventReceiverAndLooper(looper)
            verizonAuthProvider.run {
                val receiver = eventReceiver
                        ?: throw IllegalStateException("cannot perform async query with null callback receiver (constructor)")
                activeListener = receiver
                // The query runs on a further thread, which leaves the handler thread free to
                // deliver results.
                Thread(DeferredActionRunnable(this, 5)).start()
            }
        }
    }

    /*
    This method is to query Verizon Identity synchronously and return moco if we can find it
     */
    fun queryVerizonIdentityDirect(): String? {
        verizonAuthProvider = createVerizonAuthProviderWithoutEventReceiver()
        var mocoValue: String? = null
        with(verizonAuthProvider) {
            val packageManager = context.packageManager
            var packageName: String? = null
            // Use the first content provider that belongs to an official package
            SSOContentProviderConstants.AUTHORITIES.any {
                val providerInfo = packageManager.resolveContentProvider(it, 0)
                providerInfo?.let { contentProviderInfo ->
                    SSOContentProviderConstants.OFFICIAL_PACKAGES.any {
                        (it == contentProviderInfo.packageName).also { areValuesEqual ->
                            if (areValuesEqual) {
                                packageName = contentProviderInfo.packageName
                            }
                        }
                    }
                } == true
            }
            // If no official provider is found, no query is made and null is returned.
            if (packageName != null) {
                activeListener = syncListener
                val result = queryIdentity()
                if (VerizonAuthProvider.ResultCode.SUCCESS == result.resultCode) {
                    // Any result code other than SUCCESS leaves the returned value null.
                    mocoValue = result.identityResult?.moco
                }
            }
        }
        return mocoValue
    }

    override fun onIdentityResult(idenResult: VerizonAuthProvider.IdentityResult?) {
        //Stop the query thread once a result has arrived
        if (this::handlerThread.isInitialized) {
            // handlerThread is only set by queryVerizonIdentityAsync, so it may be uninitialized
            // here. quitSafely handles messages that are already due before stopping.
            handlerThread.quitSafely()
        }
    }

    override fun onErrorResult(status: VerizonAuthProvider.ResultCode?, ex: Throwable?) {
        //Stop the query thread when the query fails as well
        if (this::handlerThread.isInitialized) {
            handlerThread.quitSafely()
        }
    }

    fun createHandlerWithLooper(looper: Looper): Handler = Handler(looper)

    fun createVerizonAuthProviderWithEventReceiverAndLooper(looper: Looper): VerizonAuthProvider =
            VerizonAuthProvider(application, this, looper)

    fun createVerizonAuthProviderWithoutEventReceiver(): VerizonAuthProvider =
            VerizonAuthProvider(application, null, null)
}
