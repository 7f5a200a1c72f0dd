/*
 * Wraps a push-messaging SDK module in one shared object. init stores configuration and waits for
 * connectivity if the device is offline. It then fetches a Firebase push token, builds the
 * injection module and registers for app notifications. Topic and user subscribe and unsubscribe
 * calls build SubscribeRequest or AssociateRequest objects and send them through helpers that
 * retry once before reporting to listener callbacks. Incoming messages and new tokens come back in
 * through onMessageReceived and onNewToken, and notification lifecycle events go to
 * ShadowfaxAnalytics. Most public calls need init to have created the lateinit module first.
 */
package com.yahoo.mobile.client.android.newsabu.notification

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationManagerCompat
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.quatador.mobile.shadowfax.AssociateRequest
import com.quatador.mobile.shadowfax.Association
import com.quatador.mobile.shadowfax.IRequestCallback
import com.quatador.mobile.shadowfax.RegisterRequest
import com.quatador.mobile.shadowfax.ShadowfaxAnalytics
import com.quatador.mobile.shadowfax.ShadowfaxMetaData
import com.quatador.mobile.shadowfax.SubscribeRequest
import com.quatador.mobile.shadowfax.Subscription
import com.quatador.mobile.shadowfax.UserInformationAlreadySetException
import com.quatador.mobile.shadowfax.fcm.ShadowfaxFCM
import com.quatador.mobile.shadowfax.fcm.ShadowfaxFCMNotificationInjectionModule
import com.yahoo.mobile.client.share.crashmanager.YCrashManager
import com.yahoo.mobile.client.share.logging.Log
import com.yahoo.mobile.common.util.ConnectivityUtil
import com.yahoo.mobile.common.util.YCrashHelper
import java.net.HttpCookie

@SuppressLint("StaticFieldLeak")
object MessagingSdkManager : ConnectivityUtil.ConnectivityListener {
    private const val LOG_TAG = "MessagingSdkManager"

    /**
     * Set when a register request is scheduled, not when it succeeds, so onNewToken does not
     * schedule a second register after doInit already did. No shown code resets it to false.
     */
    private var isRegistered = false

    /**
     * Application context captured by init, used to initialize Firebase and to query the system
     * notification setting.
     */
    private lateinit var context: Context
    /**
     * Created once by initModule. injectMessage, onNewToken and notifyConnectivityChanged check
     * isModuleSet first. Public calls that use it without that check throw
     * UninitializedPropertyAccessException if it was never created.
     */
    private lateinit var module: ShadowfaxFCMNotificationInjectionModule
    /**
     * Its initialization is the marker that init has started (see isInitializationStarted). It is
     * also the namespace passed with every token-authenticated subscribe and associate request.
     */
    private lateinit var accountNamespace: String

    /**
     * Receives initialization results, incoming messages and new tokens, and answers whether the
     * user muted all notifications.
     */
    private lateinit var messagingSdkManagerListener: MessagingSdkManagerListener
    /**
     * Kept so that a deferred doInit from notifyConnectivityChanged can still choose the endpoint
     * type.
     */
    private lateinit var environment: Environment

    /**
     * Adapts the module's callback interface to two lambdas: success passes the association list,
     * and failure passes the request error code and message unchanged.
     */
    fun getAssociations(callback: (List<Association>) -> Unit, errorCallback: (Int, String) -> Unit) {
        module.getAssociations(object : IRequestCallback.GetAssociationCallback {
            override fun onError(requestErrorCode: Int, errorMsg: String) {
                errorCallback(requestErrorCode, errorMsg)
            }

            override fun onSuccess(result: List<Association>) {
                callback(result)
            }
        })
    }

    /**
     * Returns whatever token the module holds, which may be null, and throws if the module was
     * never created.
     */
    fun getPushToken(): String? {
        return module.pushToken
    }

    fun getSubscriptions(callback: (List<Subscription>) -> Unit, errorCallback: (Int, String) -> Unit) {
        // Passes null as the first argument and forwards the result or error unchanged to the
        // lambdas.
        module.getSubscriptions(null, object : IRequestCallback.IGetSubscriptionCallback {
            override fun onError(requestErrorCode: Int, errorMsg: String) {
                errorCallback(requestErrorCode, errorMsg)
            }

            override fun onSuccess(result: List<Subscription>) {
                callback(result)
            }
        })
    }

    /**
     * Only the first call has any effect. It stores the listener and configuration, then either
     * initializes immediately when online or registers as a connectivity listener so that
     * notifyConnectivityChanged runs doInit later. For example, after init while offline,
     * injectMessage drops messages until the network returns and doInit builds the module.
     */
    fun init(
        context: Context,
        environment: Environment,
        accountNamespace: String,
        listener: MessagingSdkManagerListener
    ) {
        // Repeat calls return here even while the first call is still waiting for network, so the
        // original environment, namespace and listener stay in effect.
        if (isInitializationStarted()) return

        this.environment = environment
        this.accountNamespace = accountNamespace
        this.messagingSdkManagerListener = listener
        // Only the application context is kept, so this long-lived object holds no shorter-lived
        // context.
        this.context = context.applicationContext
        if (!ConnectivityUtil.isConnected()) {
            Log.w(LOG_TAG, "init - no network - listen to network")
            ConnectivityUtil.addListener(this)
        } else {
            Log.d(LOG_TAG, "init - has network - doInit")
            doInit(environment)
        }
    }

    /**
     * Messages that arrive before the module exists are dropped without any report.
     */
    fun injectMessage(remoteMessage: RemoteMessage) {
        if (isModuleSet()) {
            module.injectMessage(remoteMessage)
        }
    }

    fun isModuleSet(): Boolean {
        return this::module.isInitialized
    }

    /**
     * The analytics helpers do not touch the module. Each converts the RemoteMessage with
     * ShadowfaxMetaData.from and logs one event using fixed literals.
     */
    fun logDiscardNotificationEvent(
        messageText: String,
        remoteMessage: RemoteMessage,
        errorType: String,
        optionalParams: Map<String, String>
    ) {
        ShadowfaxAnalytics.logNotificationDiscardedEvent(
            messageText,
            ShadowfaxMetaData.from(remoteMessage),
            errorType,
            optionalParams
        )
    }

    /**
     * Records an engagement with the fixed values "text" and "open" and no extra parameters.
     */
    fun logNotificationEngagedEvent(messageText: String, remoteMessage: RemoteMessage) {
        ShadowfaxAnalytics.logNotificationEngagedEvent(
            messageText,
            ShadowfaxMetaData.from(remoteMessage),
            "text",
            "open",
            emptyMap()
        )
    }

    fun logNotificationFiredEvent(
        messageText: String,
        remoteMessage: RemoteMessage,
        optionalParams: Map<String, String>
    ) {
        ShadowfaxAnalytics.logUserNotificationReceivedEvent(
            messageText,
            ShadowfaxMetaData.from(remoteMessage),
            "text",
            optionalParams
        )
    }

    /**
     * Topic subscribe and unsubscribe both log a permission change: true here, false in
     * logUnsubscribeEvent, each with no extra parameters.
     */
    fun logSubscribeEvent(topic: String) {
        ShadowfaxAnalytics.logNotificationPermissionChanged(true, topic, emptyMap())
    }

    fun logUnsubscribeEvent(topic: String) {
        ShadowfaxAnalytics.logNotificationPermissionChanged(false, topic, emptyMap())
    }

    /**
     * Subscribe to multiple topics
     * @param topics topics to subscribe to
     * @param topicSubscribeListener callback for subscription status
     */
    fun subscribeTopic(topics: Collection<String>, topicSubscribeListener: TopicSubscribeListener) {
        // Each topic becomes a subscribe tag with a null second argument. The request name lists
        // the topics, so topics a and b give "subscribe a, b" in error reports.
        val req = SubscribeRequest.Builder()
        topics.forEach { req.addSubscribeTag(it, null) }
        sendSubscribeRequest(
            module,
            req.build(),
            createRequestCallback(topicSubscribeListener, true, "subscribe ${topics.joinToString()}")
        )
    }

    /**
     * To subscribe to a user's segment
     *
     * @param topic
     * the topic representing a user segment. E.g. $subs(news,poliopinion). Give empty string to trigger associate api for login
     * @param guid
     * the guid representing the user
     * @param token
     * the oath token representing the user
     * @param subscribeListener
     * callback for subscription status
     */
    fun subscribeUser(topic: String, guid: String, token: String, aCookies: List<HttpCookie>,
                      subscribeListener: UserSubscribeListener
    ) {
        // The callback captures a UserSubscription built from the arguments, so the listener
        // learns which subscription finished. Because this is a subscribe, an already-existing
        // association counts as success.
        val callback = createRequestCallback(
            subscribeListener,
            true,
            UserSubscription(topic, guid, token, aCookies),
            "subscribe user[$topic]"
        )
        // An empty topic means login: the token and cookies add an association instead of
        // subscribing a tag.
        if (topic == "") {
            addAssociate(module, token, aCookies, callback)
        } else {
            doUserSubscribe(module, token, topic, callback)
        }
    }

    /**
     * Unsubscribe from multiple topics
     * @param topics topics to unsubscribe from
     * @param topicSubscribeListener callback for subscription status
     */
    fun unSubscribeTopic(topics: Collection<String>, topicSubscribeListener: TopicSubscribeListener) {
        // Mirrors subscribeTopic with unsubscribe tags, and failures reach the listener with
        // isSubscribe set to false.
        val req = SubscribeRequest.Builder()
        topics.forEach { req.addUnsubscribeTag(it) }
        sendSubscribeRequest(
            module,
            req.build(),
            createRequestCallback(topicSubscribeListener, false, "unsubscribe ${topics.joinToString()}")
        )
    }

    /**
     * To unsubscribe from a user's segment
     *
     * @param userSubscription
     * the subscription to remove; an empty topic id deletes the login association
     * @param subscribeListener
     * callback for subscription status
     */
    fun unSubscribeUser(userSubscription: UserSubscription, subscribeListener: UserSubscribeListener) {
        // Because isSubscribe is false, an ASSOCIATION_ALREADY_EXISTS error is reported as a
        // failure here rather than turned into success.
        val req = createRequestCallback(
            subscribeListener,
            false,
            userSubscription,
            "unsubscribe user[${userSubscription.topicId}]"
        )
        val topicId = userSubscription.topicId
        val token = userSubscription.token
        val aCookies = userSubscription.aCookies
        // An empty topic id removes the association that subscribeUser added with an empty topic.
        // Otherwise only that topic tag is unsubscribed, using the token for auth.
        if (topicId == "") {
            deleteAssociate(module, token, aCookies, req)
        } else {
            doUserUnSubscribe(module, token, topicId, req)
        }
    }

    /**
     * Builds the failure path. When isAssociationAuthError accepts the Rivendell code, the
     * listener gets a ShadowfaxAssociationAuthException and nothing is logged. Any other code
     * gives a plain ShadowfaxException that is logged before being reported.
     */
    private fun createNotifyErrorAction(
        listener: UserSubscribeListener,
        isSubscribe: Boolean,
        userSubscription: UserSubscription,
        requestName: String
    ): (requestErrorCode: Int, errorMsg: String, rivendellErrorCode: Int) -> Unit  {
        return { requestErrorCode: Int, errorMsg: String, rivendellErrorCode: Int ->
            val shadowfaxException: ShadowfaxException
            if (isAssociationAuthError(rivendellErrorCode)) {
                shadowfaxException = ShadowfaxAssociationAuthException(
                    requestName,
                    requestErrorCode,
                    errorMsg
                )
            } else {
                shadowfaxException = ShadowfaxException(requestName, requestErrorCode, errorMsg)
                log(shadowfaxException)
            }
            listener.onComplete(isSubscribe, false, userSubscription, shadowfaxException)
        }
    }

    private fun createNotifySuccessAction(
        listener: UserSubscribeListener,
        isSubscribe: Boolean,
        userSubscription: UserSubscription
    ): () -> Unit  {
        return {
            listener.onComplete(isSubscribe, true, userSubscription, null)
        }
    }

    /**
     * Pairs the success and error actions for user requests, and errors first have a Rivendell
     * code extracted from the message text. For example, a subscribe that fails with
     * ASSOCIATION_ALREADY_EXISTS reports success with a null exception, while the same code on an
     * unsubscribe goes to notifyError.
     */
    private fun createRequestCallback(
        listener: UserSubscribeListener,
        isSubscribe: Boolean,
        userSubscription: UserSubscription,
        requestName: String
    ): IRequestCallback {
        val notifySuccess = createNotifySuccessAction(listener, isSubscribe, userSubscription)
        val notifyError = createNotifyErrorAction(listener, isSubscribe, userSubscription, requestName)
        return object : IRequestCallback {
            override fun onSuccess() {
                notifySuccess()
            }

            override fun onError(requestErrorCode: Int, errorMsg: String) {
                val rivendellErrorCode = getRivendellErrorCode(errorMsg)
                if (isSubscribe && rivendellErrorCode == RivendellErrorCode.ASSOCIATION_ALREADY_EXISTS.errorCode) {
                    notifySuccess()
                } else {
                    notifyError(requestErrorCode, errorMsg, rivendellErrorCode)
                }
            }
        }
    }

    /**
     * Topic requests have no Rivendell handling: every error is wrapped, logged and reported as a
     * failure.
     */
    private fun createRequestCallback(
        listener: TopicSubscribeListener,
        isSubscribe: Boolean,
        requestName: String
    ): IRequestCallback {
        return object : IRequestCallback {
            override fun onError(requestErrorCode: Int, errorMsg: String) {
                val shadowfaxException = ShadowfaxException(requestName, requestErrorCode, errorMsg)
                log(shadowfaxException)
                listener.onComplete(
                    isSubscribe,
                    false,
                    shadowfaxException
                )
                return
            }

            override fun onSuccess() {
                listener.onComplete(isSubscribe, true, null)
            }
        }
    }

    /**
     * Creates the module even when the token is null, but registers only with a non-null token.
     * Otherwise registration waits for onNewToken. The register outcome reaches the listener
     * through notifyInitialized.
     */
    private fun doInit(environment: Environment) {
        tryGetToken { token ->
            initModule(context, token, environment)
            if (token != null) {
                register { isSuccess: Boolean, shadowfaxException: ShadowfaxException? ->
                    notifyInitialized(token, isSuccess, shadowfaxException)
                }
            }
        }
    }

    /**
     * doUserSubscribe, addAssociate, deleteAssociate and doUserUnSubscribe share one pattern. Each
     * authenticates the builder with accountNamespace and the user's token (plus cookies for
     * associations) and sends through a retrying helper. If UserInformationAlreadySetException is
     * thrown, they log it and record it as handled, and the callback is then not invoked.
     */
    private fun doUserSubscribe(module: ShadowfaxFCMNotificationInjectionModule,
        token: String, topicId: String, callback: IRequestCallback) {
        try {
            val req = SubscribeRequest.Builder()
            sendSubscribeRequest(module, req.setAccessTokenForAuth(accountNamespace, token).addSubscribeTag(topicId, null).build(), callback)
        } catch (e: UserInformationAlreadySetException) {
            Log.e(LOG_TAG, "Failed to do user subscribe", e)
            YCrashHelper.logHandledExceptionInBackground(e)
        }
    }

    /**
     * Passes "add" as the action argument; deleteAssociate passes "delete" with the same
     * credentials.
     */
    private fun addAssociate(module: ShadowfaxFCMNotificationInjectionModule,
        token: String, aCookies: List<HttpCookie>, callback: IRequestCallback) {
        try {
            val req = AssociateRequest.Builder()
            sendAssociationRequest(module, req.setAccessTokenAndACookiesForAuth(
                accountNamespace, token, aCookies,"add").build(), callback)
        } catch (e: UserInformationAlreadySetException) {
            Log.e(LOG_TAG, "Failed to add associate", e)
            YCrashHelper.logHandledExceptionInBackground(e)
        }
    }

    private fun deleteAssociate(module: ShadowfaxFCMNotificationInjectionModule,
        token: String, aCookies: List<HttpCookie>, callback: IRequestCallback) {
        try {
            val req = AssociateRequest.Builder()
            sendAssociationRequest(
                module, req.setAccessTokenAndACookiesForAuth(
                    accountNamespace,
                    token, aCookies,"delete"
                ).build(), callback
            )
        } catch (e: UserInformationAlreadySetException) {
            Log.e(LOG_TAG, "Failed to delete associate", e)
            YCrashHelper.logHandledExceptionInBackground(e)
        }
    }

    private fun doUserUnSubscribe(module: ShadowfaxFCMNotificationInjectionModule,
        token: String, topicId: String, callback: IRequestCallback) {
        try {
            val req = SubscribeRequest.Builder()
            sendSubscribeRequest(module, req.setAccessTokenForAuth(accountNamespace, token).
                addUnsubscribeTag(topicId).build(), callback)
        } catch (e: UserInformationAlreadySetException) {
            Log.e(LOG_TAG, "Failed to do user unsubscribe", e)
            YCrashHelper.logHandledExceptionInBackground(e)
        }
    }

    /**
     * Returns early if the module exists, so a later doInit keeps the existing module. The
     * possibly null token goes to the factory together with the environment's endpoint type.
     */
    private fun initModule(
        context: Context,
        token: String?,
        environment: Environment
    ) {
        if (this::module.isInitialized) return

        val endpointType = environment.endpointType
        module = ShadowfaxFCM.getInstance(context.applicationContext)
            .createNotificationInjectionModule(token, endpointType)
    }

    /**
     * True once init has assigned accountNamespace, whether or not doInit has run yet.
     */
    private fun isInitializationStarted(): Boolean {
        return this::accountNamespace.isInitialized
    }

    /**
     * Shared error reporting: logs the request name, code and message, then records the exception
     * as handled in crash reporting.
     */
    private fun log(shadowfaxException: ShadowfaxException) {
        Log.e(
            LOG_TAG,
            "error for ${shadowfaxException.reqName} - ${shadowfaxException.requestErrorCode} - ${shadowfaxException.errorMsg}"
        )
        YCrashHelper.logHandledExceptionInBackground(shadowfaxException)
    }

    /**
     * Reports permission as granted only if system notifications are enabled and the listener says
     * the user has not muted everything. Enabled but muted gives false.
     */
    private fun logNotificationPermissionStatus(context: Context) {
        val areEnabledNotification = NotificationManagerCompat.from(context).areNotificationsEnabled()
        val userMutedAllNotifications = messagingSdkManagerListener.isUserMutedAllNotifications()
        val permissionSetOnLogin = areEnabledNotification && !userMutedAllNotifications
        ShadowfaxAnalytics.logNotificationPermissionStatus(permissionSetOnLogin, emptyMap())
    }

    /**
     * Logs receipt with the fixed type "text", and runs for every message passed to
     * onMessageReceived.
     */
    private fun logRemoteMessageReceivedEvent(remoteMessage: RemoteMessage) {
        ShadowfaxAnalytics.logNotificationReceivedEvent(
            ShadowfaxMetaData.from(remoteMessage),
            "text",
            emptyMap()
        )
    }

    /**
     * Hands the register outcome to the listener, then logs the current permission status using
     * the context that init stored.
     */
    private fun notifyInitialized(token: String, isSuccess: Boolean, shadowfaxException: ShadowfaxException?) {
        messagingSdkManagerListener.onMessagingSdkManagerInitialized(token, isSuccess, shadowfaxException)
        logNotificationPermissionStatus(context)
    }

    /**
     * Marks registration as started right away, then runs runRegisterDone on the main thread 300
     * ms later.
     */
    private fun register(onRegisterDone: (isSuccess: Boolean, ShadowfaxException?) -> Unit) {
        isRegistered = true
        Handler(Looper.getMainLooper()).postDelayed(
            { runRegisterDone(onRegisterDone) },
            300L
        )
    }

    /**
     * Registers with app notifications enabled. It reduces the result to a success flag plus an
     * optional exception named "register", and logs failures.
     */
    private fun runRegisterDone(onRegisterDone: (isSuccess: Boolean, ShadowfaxException?) -> Unit) {
        sendRegisterRequest(module,
            RegisterRequest.Builder().enableAppNotification(true).build(),
            object : IRequestCallback {
                override fun onSuccess() {
                    onRegisterDone(true, null)
                }

                override fun onError(requestErrorCode: Int, errorMsg: String) {
                    val shadowfaxException = ShadowfaxException("register", requestErrorCode, errorMsg)
                    log(shadowfaxException)
                    onRegisterDone(false, shadowfaxException)
                }
            })
    }

    /**
     * Wraps the caller's callback in an interceptor. A retryable error resends the same request
     * once with the original callback, so a second failure goes straight to the caller. For
     * example, code 1 while online retries, but code 1 offline, or any other code, is forwarded.
     */
    private fun sendAssociationRequest(module: ShadowfaxFCMNotificationInjectionModule, request: AssociateRequest,
                                       callback: IRequestCallback) {
        val interceptor = object : IRequestCallback {
            override fun onSuccess() {
                callback.onSuccess()
            }

            override fun onError(requestErrorCode: Int, errorMsg: String) {
                if (shouldRetry(requestErrorCode)) {
                    Log.e(LOG_TAG, "retry one more time for association")
                    module.associate(request, callback)
                } else {
                    callback.onError(requestErrorCode, errorMsg)
                }
            }
        }
        // An UnserInformationAlreadySetException from this associate call is logged and recorded
        // as handled, and the callback is not invoked.
        try {
            module.associate(request, interceptor)
        } catch (e: UserInformationAlreadySetException) {
            Log.e(LOG_TAG, "Failed to associate: $request", e)
            YCrashHelper.logHandledExceptionInBackground(e)
        }
    }

    /**
     * Applies the same retry-once scheme as sendAssociationRequest to the register request.
     */
    private fun sendRegisterRequest(
        module: ShadowfaxFCMNotificationInjectionModule,
        request: RegisterRequest,
        callback: IRequestCallback
    ) {
        module.register(request, (object : IRequestCallback {
            override fun onSuccess() {
                callback.onSuccess()
            }

            override fun onError(requestErrorCode: Int, errorMsg: String) {
                if (shouldRetry(requestErrorCode)) {
                    Log.e(LOG_TAG, "retry one more time for register")
                    module.register(request, callback)
                } else {
                    callback.onError(requestErrorCode, errorMsg)
                }
            }
        }))
    }

    private fun sendSubscribeRequest(
        module: ShadowfaxFCMNotificationInjectionModule,
        request: SubscribeRequest,
        callback: IRequestCallback
    ) {
        module.manageSubscriptions(request, object : IRequestCallback {
            override fun onSuccess() {
                callback.onSuccess()
            }

            override fun onError(requestErrorCode: Int, errorMsg: String) {
                if (shouldRetry(requestErrorCode)) {
                    Log.e(LOG_TAG, "retry one more time for subscription")
                    // Retries through the object's module field; every shown caller passes that
                    // same field as the module argument.
                    this@MessagingSdkManager.module.manageSubscriptions(request, callback)
                } else {
                    callback.onError(requestErrorCode, errorMsg)
                }
            }
        })
    }

    // Error code 1 is retried once while the device is online
    private fun shouldRetry(requestErrorCode: Int): Boolean {
        return requestErrorCode == 1 && ConnectivityUtil.isConnected()
    }

    /**
     * Initializes Firebase with the stored context, then requests the token. The action receives
     * the token on success, or null if the task fails or getInstance throws a
     * NullPointerException.
     */
    private fun tryGetToken(action: (String?) -> Unit) {
        FirebaseApp.initializeApp(context)
        val firebaseMessaging: FirebaseMessaging? = try {
            FirebaseMessaging.getInstance()
        } catch (ne: NullPointerException) {
            action(null)
            null
        }

        // When getInstance threw, firebaseMessaging is null, so no task is started and the action
        // is not called a second time.
        val task: Task<String>? = firebaseMessaging?.token
        task?.addOnCompleteListener { tokenTask ->
            if (tokenTask.isSuccessful) {
                action(tokenTask.result)
            } else {
                action(null)
            }
        }
    }

    /**
     * Acts only while the module is missing and the device is online. Removing the listener
     * afterwards stops later network changes from starting doInit again.
     */
    override fun notifyConnectivityChanged() {
        if (!isModuleSet()) {
            if (ConnectivityUtil.isConnected()) {
                Log.d(LOG_TAG, "network change - doInit")
                doInit(environment)
                ConnectivityUtil.removeListener(this)
            }
        }
    }

    /**
     * Logs receipt analytics, forwards the message to the listener, then leaves a crash breadcrumb
     * with the message id. It needs init to have set the listener.
     */
    internal fun onMessageReceived(remoteMessage: RemoteMessage) {
        logRemoteMessageReceivedEvent(remoteMessage)
        messagingSdkManagerListener.onMessageReceived(remoteMessage)
        YCrashManager.leaveBreadcrumb("onNotificationReceived - ${remoteMessage.messageId}")
    }

    /**
     * Ignored until the module exists, and ignored for a null token. Otherwise the module and the
     * listener get the token. If doInit skipped registration because its token was null,
     * registration starts here.
     */
    internal fun onNewToken(token: String?) {
        if (isModuleSet() && token != null) {
            module.injectPushToken(token)
            messagingSdkManagerListener.onNewToken(token)
            if (!isRegistered) {
                register { isSuccess: Boolean, shadowfaxException: ShadowfaxException? ->
                    notifyInitialized(token, isSuccess, shadowfaxException)
                }
            }
        }
    }

    /**
     * Each environment carries the endpoint type that initModule passes to the module factory.
     */
    enum class Environment(internal val endpointType: Int) {
        STAGING(2),
        PRODUCTION(1)
    }
}
