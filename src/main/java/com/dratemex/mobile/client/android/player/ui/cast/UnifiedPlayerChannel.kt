/*
 * Connects a cast session's custom message namespace to CastDataHelper. registerChannel installs
 * this object as the receive callback for the namespace. Each incoming message is then handed to
 * CastDataHelper, which parses it and delivers it to the registered listeners. unregisterChannel
 * removes the callback and clears the helper's listeners, so listeners must be added again after
 * re-registering. sendMessage writes a string on the same namespace and reports the outcome
 * through the callback it is given.
 */
package com.dratemex.mobile.client.android.player.ui.cast

import android.util.Log

import com.google.android.gms.cast.Cast
import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Status
import com.dratemex.mobile.client.android.player.ui.cast.data.CastDataHelper

import java.io.IOException

import kotlin.KotlinNullPointerException

class UnifiedPlayerChannel() : Cast.MessageReceivedCallback {

    companion object {
        const val TAG = "UnifiedPlayerChannel"
        const val namespace: String = "urn:x-cast:com.valsatec.unifiedplayer"
    }

    var castDataHelper: CastDataHelper = CastDataHelper();

    override fun onMessageReceived(castDevice: CastDevice, namespace: String, message: String) {
        castDataHelper.parseCustomMessage(message)
        Log.d(TAG, "OnMessageReceived: $message");
    }

    fun removeCustomProtocolListener(listener: CastDataHelper.CustomProtocolListener) {
        castDataHelper.removeCustomProtocolListener(listener)
    }

    fun addCustomProtocolListener(listener: CastDataHelper.CustomProtocolListener) {
        castDataHelper.addCustomProtocolListener(listener)
    }

    @Throws(IOException::class)
    fun registerChannel(mCastSession: CastSession) {
        mCastSession.setMessageReceivedCallbacks(namespace, this)
    }

    @Throws(IOException::class)
    fun unregisterChannel(castSession: CastSession) {
        castSession.removeMessageReceivedCallbacks(namespace);
        castDataHelper.clearListeners()
    }

    fun sendMessage(
        castSession: CastSession?,
        message: String,
        resultCallback: ResultCallback<Status>
    ) {
        // With a null session, nothing is sent; instead it throws KotlinNullPointerException, and
        // the exception text includes the message.
        if (null == castSession) {
            throw KotlinNullPointerException("castSession." + " Cannot send message:" + message);
        }
        Log.d(TAG, "sending custom protocol message:" + message+" to namespace:urn:x-cast:com.valsatec.unifiedplayer")
        // Sending is asynchronous: resultCallback receives the Status once the send completes or
        // fails.
        castSession.sendMessage(namespace, message).setResultCallback(
            resultCallback
        )
    }
}
