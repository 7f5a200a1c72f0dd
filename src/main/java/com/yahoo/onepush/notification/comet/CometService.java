package com.yahoo.onepush.notification.comet;

import android.content.Context;
import android.text.TextUtils;

import com.yahoo.onepush.notification.comet.client.Client;

/**
 *  High level SDK interface for developers to use the comet service. Developers need to extend this class to provide
 *  service specific information.
 */
public abstract class CometService {

    /**
     * Callback interface for returning the result of {@code subscribe()} and {@code unsubscribe()}.
     */
    public interface OperationListener {

        /**
         * Called when the operation is successfully completed.
         */
        void onSuccess();

        /**
         * Called when the operation failed.
         *
         * @param exception exception describing error condition.
         */
        void onFailure(CometException exception);
    }

    /**
     * Callback interface for receiving a message.
     */
    public interface MessageListener {

        /**
         * Called when a message is received on the subscribed channel.
         *
         * @param message JSON string sent by the server to the client and is dispatched to the listener on the subscribed
         *                channel.
         */
        void onReceive(String message);
    }

    /**
     * Shared by every instance, and each constructor overwrites it. getAppContext() returns the
     * context passed most recently, and null before any service is built.
     */
    public static Context appContext;

    public Client mClient;

    /**
     * The context is kept statically so that channel code can reach SharedPreferences through
     * getAppContext() without a reference to this service.
     */
    public CometService(String url, Context applCtx, Client.ClientIdStorage clientIdStorage) {
        CometService.appContext = applCtx;
        mClient = new Client(url, clientIdStorage);
    }

    /**
     * Disconnects from comet server. Only to be called when the service will be closing.
     */
    public void close() {
        mClient.disconnect();
    }

    public void pause() {
        mClient.pause();
    }

    public void resume() {
        mClient.resume();
    }

    /**
     * Subscribes to a channel and provides listener separately for operations and messages.
     *
     * @param mailbox           Name of the requested subscription.
     * @param operationListener Receives the result of {@code subscribe()} operation
     * @param messageListener   Receiver for messages published on this subscription.
     */
    public void subscribe(String mailbox, OperationListener operationListener, MessageListener messageListener) {
        // Arguments are checked before anything reaches the client. A bad call fails at once with
        // IllegalArgumentException, and neither listener is ever invoked.
        if (TextUtils.isEmpty(mailbox)) {
            throw new IllegalArgumentException("mailbox is empty");
        }

        if (null == operationListener) {
            throw new IllegalArgumentException("operationListener is null");
        }

        if (null == messageListener) {
            throw new IllegalArgumentException("messageListener is null");
        }

        mClient.subscribe(mailbox, operationListener, messageListener);
    }

    /**
     * Unsubscribes from a channel and provides listener to receive the result of unsubscribe operation.
     *
     * @param mailbox           Name of the requested unsubscription.
     * @param operationListener Receives the result of {@code unsubscribe()} operation
     */
    public void unsubscribe(String mailbox, OperationListener operationListener) {
        // Same rules as subscribe: an empty or null mailbox, or a null listener, throws here. The
        // listener is required because the unsubscribe listener calls it without a null check.
        if (TextUtils.isEmpty(mailbox)) {
            throw new IllegalArgumentException("mailbox is empty");
        }

        if (null == operationListener) {
            throw new IllegalArgumentException("operationListener is null");
        }

        mClient.unsubscribe(mailbox, operationListener);
    }

    /**
     * Retrieves the application context of the service
     *
     * @return context of the service
     */
    public static Context getAppContext() {
        return CometService.appContext;
    }
}
