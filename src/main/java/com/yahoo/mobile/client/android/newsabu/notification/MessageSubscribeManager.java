/*
 * Keeps the app's push topic subscriptions in step with the messaging SDK and decides whether each
 * incoming push message is posted, discarded or handed back to the SDK. Topics are built once from
 * a string resource into a category map, an id map and a default list. Their subscribed flags are
 * restored from a semicolon-separated string in SharedStore and written back after each successful
 * request. Once the SDK reports a successful init, initPushTopicSubscription re-subscribes the
 * stored or default topics and posts up to two retries on failure; isNotificationFunctionReady
 * turns true only when an attempt succeeds. Until then, user-driven subscription requests, parsed
 * notifications and unrecognised messages are queued, then replayed in that order by
 * execPendingActions, after which init listeners are told on the main thread. Each subscribe or
 * unsubscribe marks its topics as requesting, sends a started and a finished local broadcast, and
 * reports the SDK result to an optional Action.
 */
package com.yahoo.mobile.client.android.newsabu.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.util.SparseArray;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;
import com.quatador.mobile.shadowfax.Association;
import com.quatador.mobile.shadowfax.Subscription;
import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.notification.mbox.MboxHelper;
import com.yahoo.mobile.client.android.newsabu.notification.topics.NormalTopic;
import com.yahoo.mobile.common.store.SharedStore;
import com.yahoo.mobile.common.util.ConnectivityUtil;
import com.yahoo.mobile.common.util.NewsLog;
import com.yahoo.mobile.common.util.PerformanceUtils;
import com.yahoo.mobile.common.util.YCrashHelper;
import com.yahoo.mobile.common.util.Yi13nUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * One instance is built by init, and it is also the listener the SDK calls back for init results,
 * new tokens and received messages.
 */
public class MessageSubscribeManager implements
        MessagingSdkManagerListener {
    /** Map from category to topics */
    private final SparseArray<List<Topic>> topicListMap = new SparseArray<List<Topic>>();

    /** Map from id to topic */
    private final Map<String, Topic> idMap = new HashMap<String, Topic>();

    /**
     * Topics flagged as default in the resource array; they are subscribed on a first launch, when
     * no stored status exists yet.
     */
    private final List<Topic> defaultTopicList = new ArrayList<Topic>();

    /** Singleton */
    private static MessageSubscribeManager sSubscribeManager;

    /**
     * Notifications that arrived before init finished. Each runnable calls
     * sendNotificationOrDiscard, so the discard check uses the state at replay time, not at
     * arrival.
     */
    private List<Runnable> pendingNotificationRunnableList = new ArrayList<>();
    /**
     * Messages that were neither app payloads nor claimed by the other handler; they are injected
     * into the SDK once ready.
     */
    private List<RemoteMessage> pendingInjectMessages = new ArrayList<>();
    /**
     * User-driven subscribe and unsubscribe runnables deferred until ready; they replay before
     * pending notifications, so their status changes are issued before those notifications are
     * judged.
     */
    private List<Runnable> pendingSubscriptionRequestList = new ArrayList<>();

    /**
     * Records the outcome of the most recent init attempt, written in
     * finishInitPushTopicSubscription.
     */
    private boolean isInitSubscriptionSuccess = false;
    /**
     * Counts retries already posted; postRetryInitPushTopicSubscription stops at
     * RETRY_INIT_PUSH_TOPIC_SUBSCRIPTION_MAX_COUNT and the count is never reset.
     */
    private int retryInitPushTopicSubscriptionCount = 0;
    /**
     * Turns true only after an init attempt succeeds and is never set back; it gates queuing in
     * subscribeTopic, unSubscribeTopic and onMessageReceived.
     */
    private boolean isNotificationFunctionReady = false;

    /**
     * Listeners are called once and the set is then cleared, so a listener added after init
     * completes waits for a later successful init, if any.
     */
    private Set<MessageSubscribeManagerInitListener> initListenerSet = new HashSet<>();

    /**
     * Local broadcast action sent just before a request goes to the SDK; the KEY_REQUEST_TYPE
     * extra carries REQ_SUBSCRIBE or REQ_UNSUBSCRIBE.
     */
    public static final String ACTION_TOPIC_SUBSCRIPTION_REQUEST_STARTED = "topic_subscription_request_started";

    /**
     * Sent from the SDK callback whether the request succeeded or failed, so receivers can always
     * clear a pending state.
     */
    public static final String ACTION_TOPIC_SUBSCRIPTION_REQUEST_FINISHED = "topic_subscription_request_finished";

    public static final String KEY_REQUEST_TYPE = "request_type";
    public static final String REQ_SUBSCRIBE = "req_subscribe";
    public static final String REQ_UNSUBSCRIBE = "req_unsubscribe";

    private static final String TAG = "MessageSubscribeManager";

    /**
     * Account namespace passed to the SDK at init.
     */
    private static final String ACCOUNT_NAMESPACE = "yahoo";

    /**
     * Becomes isNotificationCheckEnabled; while true, getDiscardReason drops messages for unknown
     * topics or topics not shown as subscribed.
     */
    private static final boolean ENABLE_NOTIFICATION_CHECK = true;

    /**
     * When set, every topic is also requested with the "dev_" prefix, and the
     * prefix is removed from topic ids received from the server.
     */
    private final boolean isDuplicateTopicWithDevPrefix;

    private final boolean isNotificationCheckEnabled;

    /**
     * With isDuplicateTopicWithDevPrefix set, topic "news" is requested as both "news" and
     * "dev_news", and an incoming "dev_news" is mapped back to "news".
     */
    private static final String TOPIC_ID_DEV_PREFIX = "dev_";

    /** TV topic id, "aunewsapp_tv" */
    public static final String TV_TOPIC_ID = ("AU").toLowerCase(Locale.US) + "newsapp_tv";

    /**
     * SDK singleton that carries subscription requests, token lookups, event logging and message
     * injection.
     */
    private final MessagingSdkManager messagingSdkManager;

    private final Context mContext;

    /**
     * Completion callback that receives the SDK result flag for a subscribe or unsubscribe
     * request.
     */
    public static interface Action {
        void action(boolean success);
    }

    /**
     * Called on the main thread after the initial subscription succeeds.
     */
    public static interface MessageSubscribeManagerInitListener {
        @MainThread
        void onMessageSubscribeManagerInitialized();
    }

    /**
     * Bound to the main looper, so retry messages and posted listener notifications run on the
     * main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted by postRetryInitPushTopicSubscription after a delay; the retry reruns the
                // whole init from stored state.
                case MSG_RETRY_INIT_PUSH_TOPIC_SUBSCRIPTION:
                    initPushTopicSubscription();
                    break;
            }
        }
    };

    /**
     * Creates the singleton only on the first call; later calls are ignored even with different
     * arguments. getInstance returns null until this has run.
     */
    public static void init(Context context, MessagingSdkManager.Environment env,
                            boolean isDuplicateTopicWithDevPrefix) {
        if (sSubscribeManager == null) {
            sSubscribeManager = new MessageSubscribeManager(context.getApplicationContext(), env,
                    ENABLE_NOTIFICATION_CHECK, isDuplicateTopicWithDevPrefix);

            // The mbox helper is set up once, together with the manager.
            MboxHelper.init(context);
        }
    }

    public static MessageSubscribeManager getInstance() {
        return sSubscribeManager;
    }

    /**
     * Logs diagnostic state; init must have run first, since the singleton's fields are read
     * directly.
     */
    public static void debug() {
        List<Topic> realTopicList = sSubscribeManager.topicListMap.get(Topic.TYPE_ALL);
        NewsLog.i(TAG, "debug:: APP ID: " + sSubscribeManager.mContext.getPackageName());
        NewsLog.i(TAG, "debug:: FCM token: " +
                sSubscribeManager.messagingSdkManager.getPushToken());
        NewsLog.i(TAG, "debug:: list - " + realTopicList);

        SharedStore sharedStore = SharedStore.getInstance();
        NewsLog.i(TAG, "debug:: store string - " +
                sharedStore.getString(KEY_SUBSCRIBE_LIST, null));
        // Reports the upgrade as done when the stored version is at least 3050, the value
        // initPushTopicSubscription writes after a success.
        NewsLog.i(TAG, "debug:: is upgrade success - " +
                (sharedStore.getInt(KEY_TOPIC_DEFAULT_UPGRADE_VERSION, 0) >= 3050));

        MessagingSdkManager messagingSdkManager = sSubscribeManager.messagingSdkManager;
        // Subscriptions and associations are queried only once the SDK module is set; the results
        // go to the static log helpers further down.
        if(messagingSdkManager.isModuleSet()) {
            NewsLog.i(TAG, "debug:: SDK token: " + messagingSdkManager.getPushToken());

            messagingSdkManager.getSubscriptions(
                    MessageSubscribeManager::logSubscriptionsResult,
                    MessageSubscribeManager::logSubscriptionsError);

            messagingSdkManager.getAssociations(
                    MessageSubscribeManager::logAssociationsResult,
                    MessageSubscribeManager::logAssociationsError);
        } else {
            NewsLog.w(TAG, "debug:: SDK module not init yet");
        }
    }

    /**
     * Reached only through init. The topic maps are filled before the SDK init call, so they are
     * ready before any SDK callback can reach initPushTopicSubscription, which reads idMap and
     * defaultTopicList.
     */
    private MessageSubscribeManager(Context context, MessagingSdkManager.Environment env,
                                    boolean enableNotificationCheck, boolean isDuplicateTopicWithDevPrefix) {
        // The application context is kept, so the long-lived singleton holds no activity.
        mContext = context.getApplicationContext();
        isNotificationCheckEnabled = enableNotificationCheck;
        this.isDuplicateTopicWithDevPrefix = isDuplicateTopicWithDevPrefix;

        initTopicDataFromResourceArray();
        messagingSdkManager = MessagingSdkManager.INSTANCE;
        // Passes the caller's context, not mContext, and registers this manager as the SDK's
        // listener.
        messagingSdkManager.init(context, env, ACCOUNT_NAMESPACE, MessageSubscribeManager.this);
    }

    /**
     * Replays queued work in a fixed order: subscription requests, then posting decisions, then
     * injections. Each list is cleared after its loop, not during it.
     */
    private void execPendingActions() {
        NewsLog.d(TAG, "exec pending sub/unsub requests: " + pendingSubscriptionRequestList.size());
        for (Runnable runnable : pendingSubscriptionRequestList) {
            runnable.run();
        }
        pendingSubscriptionRequestList.clear();

        NewsLog.d(TAG, "exec pending notifications: " + pendingNotificationRunnableList.size());
        for (Runnable runnable : pendingNotificationRunnableList) {
            runnable.run();
        }
        pendingNotificationRunnableList.clear();

        NewsLog.d(TAG, "exec pending inject messages: " + pendingInjectMessages.size());
        for (RemoteMessage remoteMessage : pendingInjectMessages) {
            messagingSdkManager.injectMessage(remoteMessage);
        }
        pendingInjectMessages.clear();
    }

    /**
     * Parses a stored string such as "a:true;b:false;old:true": "a" is marked subscribed and the
     * method returns true, "b" keeps its loaded state, and "old", not in idMap, goes to
     * handleDeprecatedTopics. Entries stored as false are skipped entirely, so they are never
     * treated as deprecated.
     */
    private boolean fillSubscribeStatusIntoTopicData(String storedSubscriptionStatusString) {
        String[] items = StringUtils.split(storedSubscriptionStatusString, ";");
        Set<String> deprecatedTopics = new HashSet<>();
        boolean is_any_subscribed = false;
        for (int i = 0; i < items.length; i++) {
            String[] pieces = StringUtils.split(items[i], ":");
            String id = pieces[0];
            boolean subscribed = Boolean.parseBoolean(pieces[1]);
            if (subscribed) {
                Topic theTopic = idMap.get(id);
                if (theTopic != null) {
                    theTopic.setSubscribedStatus(true);
                    is_any_subscribed = true;
                } else {
                    deprecatedTopics.add(id);
                }
            }
        }

        if (!deprecatedTopics.isEmpty()) {
            handleDeprecatedTopics(deprecatedTopics);
        }

        return is_any_subscribed;
    }

    /**
     * Global mute switch from NotificationUtils; it answers the SDK through the listener interface
     * and is also consulted by getDiscardReason.
     */
    @Override
    public boolean isUserMutedAllNotifications() {
        return NotificationUtils.isMute();
    }

    /**
     * Logs a received-notification analytics event and the SDK fired event with the same map of
     * message id, title and topic.
     */
    private void logNotificationFired(@NonNull String topicId,
                                      @NonNull NotificationPayload notificationPayload) {
        String title = notificationPayload.getTitle();
        HashMap<String, String> argsForGeminiServer = new HashMap<>();
        argsForGeminiServer.put("msg_id", notificationPayload.getMeta().getRivendellId());
        argsForGeminiServer.put("msg_txt", title);
        argsForGeminiServer.put("msg_topic", topicId);

        Yi13nUtils.logEvent("notification_received_app", false, new Yi13nUtils.EventParams(
                argsForGeminiServer));

        messagingSdkManager.logNotificationFiredEvent(
                title, notificationPayload.getRemoteMessage(), argsForGeminiServer);
    }

    private static final String DISCARD_REASON_UNKNOWN_TOPIC = "Unknown topic";
    private static final String DISCARD_REASON_NOTIFICATION_DISABLED = "Notification disabled";
    private static final String DISCARD_REASON_USER_DISABLED = "User disabled";
    private static final String DISCARD_REASON_FAIL_TO_POST_PATTERN = "Failed to post";

    /**
     * Logs the reason locally at error level and reports it to the SDK with
     * composeParamForDiscardEvent's map; the SDK call takes the description, not the title, as its
     * text argument.
     */
    private void logDiscardNotificationEvent(@NonNull String topicId,
                                             @NonNull NotificationPayload notificationPayload,
                                             @NonNull String discardReason) {
        NewsLog.e(TAG, "discard by " + discardReason +
                ", title: " + notificationPayload.getTitle() +
                ", desc: " + notificationPayload.getDescription() +
                ", mid: " + notificationPayload.getMeta().getRivendellId() +
                ", topic: " + topicId);

        Map<String, String> paramsForDiscarding =
                composeParamForDiscardEvent(topicId, notificationPayload);
        messagingSdkManager.logDiscardNotificationEvent(
                notificationPayload.getDescription(),
                notificationPayload.getRemoteMessage(), discardReason, paramsForDiscarding);
    }

    private Map<String, String> composeParamForDiscardEvent(@Nullable String topicId,
                                                            @NonNull NotificationPayload notificationPayload) {
        Map<String, String> param = new HashMap<>();
        // A null topic is stored as the string "null", so this key never maps to null.
        param.put("topic", (topicId == null) ? "null" : topicId);
        param.put("title", notificationPayload.getTitle());
        param.put("description", notificationPayload.getDescription());
        param.put("messageId", notificationPayload.getMeta().getRivendellId());
        return param;
    }

    /**
     * Only a successful post updates mbox and logs a fired event; a failed post is logged as a
     * discard with the post-failure reason.
     */
    private void sendNotification(@NonNull String topicId,
                                  @Nullable String customTemplateArgsKey,
                                  @NonNull NotificationPayload notificationPayload) {
        NewsLog.d(TAG, "sendNotification for [" + topicId + "]");
        boolean isPostSuccess = NotificationUtils.sendNotification(
                mContext, topicId, customTemplateArgsKey, notificationPayload);
        if (isPostSuccess) {
            MboxHelper.getInstance().onMessageReceived(mContext);
            logNotificationFired(topicId, notificationPayload);
        } else {
            logDiscardNotificationEvent(topicId, notificationPayload, DISCARD_REASON_FAIL_TO_POST_PATTERN);
        }
    }

    /**
     * The dev prefix is stripped before any lookup, so "dev_news" is checked and posted as "news".
     * The template key is looked up only for topics present in idMap.
     */
    private void sendNotificationOrDiscard(@NonNull NotificationPayload notificationPayload) {
        String topicId = removeDevPrefixIfNeeded(notificationPayload.getTopicId());

        String discardReason = getDiscardReason(topicId);
        if (discardReason != null) {
            logDiscardNotificationEvent(topicId, notificationPayload, discardReason);
        } else {
            Topic theTopic = idMap.get(topicId);
            String customTemplateArgsKey = theTopic == null ?
                    null : getNotificationTemplateArgsKeyForTopic(mContext, topicId);
            sendNotification(topicId, customTemplateArgsKey, notificationPayload);
        }
    }

    /**
     * Strips only when duplication is on; with it off, an id such as "dev_news" stays as it is and
     * does not match "news" in idMap.
     */
    private String removeDevPrefixIfNeeded(String topicId) {
        if (isDuplicateTopicWithDevPrefix && topicId.startsWith(TOPIC_ID_DEV_PREFIX)) {
            String originalId = topicId;
            topicId = topicId.substring(TOPIC_ID_DEV_PREFIX.length());
            NewsLog.d(TAG, originalId + " -> " + topicId);
        }
        return topicId;
    }

    /**
     * Checks in order: system-level notification permission, the app's mute switch, then, if
     * checking is enabled, whether the topic is known and shown as subscribed. Returns null to
     * post. With checking off, any topic, even an unknown one, is posted once the first two checks
     * pass.
     */
    @Nullable
    private String getDiscardReason(@NonNull String topicId) {
        String discardReason;
        if (!NotificationManagerCompat.from(mContext).areNotificationsEnabled()) {
            discardReason = DISCARD_REASON_NOTIFICATION_DISABLED;
        } else if (isUserMutedAllNotifications()) {
            discardReason = DISCARD_REASON_USER_DISABLED;
        } else if (isNotificationCheckEnabled) {
            Topic topic = idMap.get(topicId);
            if (topic == null) {
                discardReason = DISCARD_REASON_UNKNOWN_TOPIC;
            } else {
                // Judged by shouldUiShowSubscribed rather than isSubscribed, so the posting
                // decision follows what the settings UI would show.
                discardReason = topic.shouldUiShowSubscribed() ? null : DISCARD_REASON_USER_DISABLED;
            }
        } else {
            discardReason = null;
        }

        return discardReason;
    }

    /**
     * Captures the payload so the posting decision is made when the runnable is replayed, not when
     * the message arrived.
     */
    private Runnable getNotificationRunnable(@NonNull final NotificationPayload notificationPayload) {
        return new Runnable() {
            @Override
            public void run() {
                sendNotificationOrDiscard(notificationPayload);
            }
        };
    }

    /**
     * Only success starts topic subscription; a failed SDK init posts no retry here, so
     * isNotificationFunctionReady stays false and queued work stays pending until a later success
     * callback.
     */
    @Override
    public void onMessagingSdkManagerInitialized(@Nullable String topic,
                                                 boolean isSuccess,
                                                 @Nullable ShadowfaxException exception) {
        if (isSuccess) {
            NewsLog.i(TAG, "SDK init success - " + topic);
            initPushTopicSubscription();
        } else {
            NewsLog.e(TAG, "SDK init failed", exception);
        }
    }

    // ===========
    // Setting
    // ===========
    public boolean isDigestTopicSubscribed() {
        // Only the first topic in the digest category is consulted; a missing or empty category
        // reads as not subscribed.
        List<Topic> list = topicListMap.get(Topic.TYPE_DIGEST);
        return list != null && !list.isEmpty() && list.get(0).isSubscribed();
    }

    public boolean isHeadlineTopicSubscribed() {
        List<Topic> list = topicListMap.get(Topic.TYPE_HEADLINE);
        return list != null && !list.isEmpty() && list.get(0).isSubscribed();
    }

    /**
     * Acts on every topic in the digest category as one request; logEvent is true, so before init
     * it is queued. A missing or empty category does nothing.
     */
    public void setDigestTopicSubscription (boolean isSubscribed) {
        List<Topic> list = topicListMap.get(Topic.TYPE_DIGEST);
        if (list != null && !list.isEmpty()) {
            if (isSubscribed) {
                subscribeTopic(list, true, null);
            } else {
                unSubscribeTopic(list, true, null);
            }
        }
    }

    /**
     * Same as setDigestTopicSubscription, for the headline category.
     */
    public void setHeadlineTopicSubscription (boolean isSubscribed) {
        List<Topic> list = topicListMap.get(Topic.TYPE_HEADLINE);
        if (list != null && !list.isEmpty()) {
            if (isSubscribed) {
                subscribeTopic(list, true, null);
            } else {
                unSubscribeTopic(list, true, null);
            }
        }
    }

    /**
     * Marks topics as requesting and broadcasts the start before calling the SDK; the lambda
     * captures requestSet, so the callback logs exactly the ids sent, dev-prefixed ones included.
     */
    private void requestSubscribe(@NonNull final Collection<Topic> topicList,
                                  final boolean logEvent, @Nullable final Action action) {
        // Process id for request
        final Set<String> requestSet =
                prepareIdSetForRequest(topicList, isDuplicateTopicWithDevPrefix);

        setTopicRequestingState(topicList, true, true);
        sendBroadcast(REQ_SUBSCRIBE, ACTION_TOPIC_SUBSCRIPTION_REQUEST_STARTED);

        messagingSdkManager.subscribeTopic(requestSet, (isSubscribed, result, exception) ->
                requestSubscribeCallback(topicList, requestSet, logEvent, action,
                        isSubscribed, result, exception));
    }

    /**
     * Unsubscribe counterpart of requestSubscribe, using the unsubscribe requesting flag and
     * REQ_UNSUBSCRIBE broadcasts.
     */
    private void requestUnSubscribe(@NonNull final Collection<Topic> topicList,
                                    boolean logEvent, @Nullable final Action action) {
        // Process id for request
        final Set<String> requestSet =
                prepareIdSetForRequest(topicList, isDuplicateTopicWithDevPrefix);

        setTopicRequestingState(topicList, true, false);
        sendBroadcast(REQ_UNSUBSCRIBE, ACTION_TOPIC_SUBSCRIPTION_REQUEST_STARTED);

        messagingSdkManager.unSubscribeTopic(requestSet, (isSubscribed, result, exception) ->
                requestUnSubscribeCallback(topicList, requestSet, logEvent, action,
                        isSubscribed, result, exception));
    }

    /**
     * Builds the id set sent to the SDK, dropping duplicates. With duplication on, topics "a" and
     * "b" give {a, dev_a, b, dev_b}.
     */
    private static Set<String> prepareIdSetForRequest(
            @NonNull final Collection<Topic> topicList, boolean isDuplicateTopicWithDevPrefix
            ) {
        Set<String> requestSet = new HashSet<>();

        for (Topic topic : topicList) {
            String id = topic.getId();

            requestSet.add(id);

            if (isDuplicateTopicWithDevPrefix) {
                requestSet.add(TOPIC_ID_DEV_PREFIX + id);
            }
        }

        return requestSet;
    }

    private static void setTopicRequestingState(
            Collection<Topic> topicList, boolean requesting, boolean isSubscribe) {
        for (Topic theTopic : topicList) {
            setTopicRequestingState(theTopic, requesting, isSubscribe);
        }
    }

    /**
     * Subscribe and unsubscribe have separate requesting flags; setting or clearing one leaves the
     * other untouched.
     */
    private static void setTopicRequestingState(
            Topic topic, boolean requesting, boolean isSubscribe) {
        if (requesting) {
            if (isSubscribe) {
                topic.setRequestingSubscribe(true);
            } else {
                topic.setRequestingUnsubscribe(true);
            }
        } else {
            if (isSubscribe) {
                topic.setRequestingSubscribe(false);
            } else {
                topic.setRequestingUnsubscribe(false);
            }
        }
    }

    private static void setTopicSubscribeState(Collection<Topic> topicList, boolean subscribed) {
        for (Topic theTopic : topicList) {
            theTopic.setSubscribedStatus(subscribed);
        }
    }

    /**
     * Writes every loaded topic, not only subscribed ones, as "id:flag" joined by ";": topic a
     * subscribed and b not give "a:true;b:false" once the trailing ";" is cut. The list is created
     * only when a topic is added, so a non-null list always leaves a ";" to cut.
     */
    private void saveSubscribeStatus() {
        List<Topic> topicList = topicListMap.get(Topic.TYPE_ALL);
        if (topicList == null) {
            NewsLog.e(TAG, "Failed to save subscribe status due to empty list");
            return;
        }

        StringBuilder builder = new StringBuilder();

        for (Topic topic : topicList) {
            builder.append(topic.getId()).append(':');
            builder.append(topic.isSubscribed()).append(';');
        }
        String str = builder.toString();
        str = str.substring(0, builder.length() - 1);

        SharedStore.getInstance().setString(KEY_SUBSCRIBE_LIST, str);
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered inside this app process get
     * it.
     */
    private void sendBroadcast(String requestType, String requestStatus) {
        Intent intent = new Intent(requestStatus);
        intent.putExtra(KEY_REQUEST_TYPE, requestType);

        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    public @Nullable
    List<Topic> getTopicList(int cat_id) {
        return topicListMap.get(cat_id);
    }

    /**
     * Returns null for an unknown id.
     */
    public @Nullable
    Topic getTopicById(@NonNull String id) {
        return id != null ? idMap.get(id) : null;
    }

    public boolean isNotificationFunctionReady() {
        return isNotificationFunctionReady;
    }

    /**
     * False for a null or unknown id.
     */
    public boolean isTopicSubscribed(String id) {
        if (id != null) {
            Topic theTopic = idMap.get(id);
            if (theTopic != null) {
                return theTopic.isSubscribed();
            }
        }

        return false;
    }

    /**
     * Empty input is ignored, with no broadcast and no Action call. Only requests with logEvent
     * true are queued before init; init's own requests pass false, so they run at once instead of
     * waiting behind init itself.
     */
    public void subscribeTopic(@NonNull final Collection<Topic> topicList, final boolean logEvent,
                               @Nullable final Action action) {
        if (topicList.isEmpty()) {
            return;
        }

        Runnable runnable = () -> subscribeTopicRequest(topicList, logEvent, action);
        if (logEvent && !isNotificationFunctionReady) {
            NewsLog.d(TAG, "pending subscription request for " + topicList);
            pendingSubscriptionRequestList.add(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Mirrors subscribeTopic and shares its pending queue, so queued subscribe and unsubscribe
     * requests replay in the order they were made.
     */
    public void unSubscribeTopic(@NonNull final Collection<Topic> topicList, boolean logEvent,
                                 @Nullable final Action listener) {
        if (topicList.isEmpty()) {
            return;
        }

        Runnable runnable = () -> unSubscribeTopicRequest(topicList, logEvent, listener);
        if (logEvent && !isNotificationFunctionReady) {
            NewsLog.d(TAG, "pending unsubscription request for " + topicList);
            pendingSubscriptionRequestList.add(runnable);
        } else {
            runnable.run();
        }
    }

    // =================================================
    //              Notification related
    private static String getNotificationTemplateArgsKeyForTopic(Context context, String topicId) {
        // Returns null for every topic, so NotificationUtils always receives a null template key.
        return null;
    }

    /**
     * Handles only intents with the notification action: records the open in mbox and logs an
     * engaged event for the RemoteMessage carried in the extras. A missing extra, or one of
     * another type, is reported as a handled exception instead.
     */
    public void onNotificationOpened(@NonNull Intent intent) {
        if ("com.yahoo.mobile.common.util.ACTION_NOTIFICATION".equals(intent.getAction())) {
            String messageId = intent.getStringExtra("key_message_id");
            MboxHelper.getInstance().onMessageOpened(mContext, messageId);
            Parcelable messageObj = intent.getParcelableExtra("key_message_object");
            if (messageObj instanceof RemoteMessage) {
                RemoteMessage remoteMessage = (RemoteMessage) messageObj;
                messagingSdkManager.logNotificationEngagedEvent(
                        intent.getStringExtra("key_title"), remoteMessage);
            } else {
                YCrashHelper.logHandledExceptionInBackground(new IllegalArgumentException(
                        "find no message obj"));
            }
        }
    }

    /**
     * Listeners are held in a set until notified, so adding the same one twice registers it once.
     */
    public void addInitListener(MessageSubscribeManagerInitListener initListener) {
        initListenerSet.add(initListener);
    }

    public void removeInitListener(MessageSubscribeManagerInitListener initListener) {
        initListenerSet.remove(initListener);
    }

    private static final int MSG_RETRY_INIT_PUSH_TOPIC_SUBSCRIPTION = 1;
    /**
     * Waits 10 s before a retry when the device is online, and 1 s once connectivity has just
     * returned.
     */
    private static final long DELAY_FOR_RETRY_INIT_WHEN_SUBSCRIBE_FAILED_WITH_CONNECTION = 10000L;
    private static final long DELAY_FOR_RETRY_INIT_WHEN_CONNECTION_JUST_ESTABLISHED = 1000L;
    /**
     * At most two retries are posted in the process's lifetime.
     */
    private static final int RETRY_INIT_PUSH_TOPIC_SUBSCRIPTION_MAX_COUNT = 2;

    /**
     * Holds the version compared against each topic's version to find default topics added since
     * the last successful init.
     */
    private static final String KEY_TOPIC_DEFAULT_UPGRADE_VERSION
            = "key_topic_default_upgrade_version";
    private static final String KEY_SUBSCRIBE_LIST = "key_subscribe_list";

    /**
     * Forwards the result to the caller's Action when one was given.
     */
    static void subscribeTopicCallback(@Nullable Action listener, boolean isSuccess) {
        if (listener != null) {
            listener.action(isSuccess);
        }
    }

    static void unSubscribeTopicCallback(@Nullable Action listener, boolean isSuccess) {
        if (listener != null) {
            listener.action(isSuccess);
        }
    }

    /**
     * Logs by the result flag only.
     */
    private static void handleDeprecatedTopicsCallback(boolean isSuccess, boolean result,
                                                       ShadowfaxException exception) {
        if (result) {
            NewsLog.i(TAG, "unsubscribe deprecated topics success");
        } else {
            NewsLog.e(TAG, "unsubscribe deprecated topics failed", exception);
        }
    }

    /**
     * Sends one unsubscribe for all stored ids that are no longer in the resource array; the
     * outcome is only logged. These ids leave the stored string at the next saveSubscribeStatus,
     * which writes only loaded topics.
     */
    private void handleDeprecatedTopics(Set<String> deprecatedTopics) {
        if (deprecatedTopics == null || deprecatedTopics.isEmpty()) {
            return;
        }
        NewsLog.i(TAG, "deprecated topics: " + deprecatedTopics.toString());
        messagingSdkManager.unSubscribeTopic(deprecatedTopics,
                MessageSubscribeManager::handleDeprecatedTopicsCallback);
    }

    /**
     * Returns Unit because these helpers are passed to the SDK as Kotlin function values.
     */
    private static Unit logSubscriptionsError(@Nullable Integer errorCode,
                                              @Nullable String errorMsg) {
        NewsLog.e(TAG, "debug:: == getSubscriptions ERROR: " + errorCode + " - " + errorMsg);
        return Unit.INSTANCE;
    }

    static Unit logAssociationsResult(List<? extends Association> list) {
        NewsLog.d(TAG, "debug:: == getAssociations RESULT START ===");
        for (Association item : list) {
            NewsLog.d(TAG, "debug::" + item);
        }
        NewsLog.d(TAG, "debug:: == getAssociations RESULT   END ===");
        return Unit.INSTANCE;
    }

    private static Unit logAssociationsError(@Nullable Integer errorCode,
                                             @Nullable String errorMsg) {
        NewsLog.e(TAG, "debug:: == getAssociations ERROR: " + errorCode + " - " + errorMsg);
        return Unit.INSTANCE;
    }

    /**
     * An empty stored status means nothing was ever saved, so all defaults are subscribed.
     * Otherwise the stored subscribed topics plus defaults newer than the stored version are
     * subscribed again: with stored version 0, a default topic of version 5 is added even if
     * unsubscribed before.
     */
    private void initPushTopicSubscription() {
        SharedStore sharedStore = SharedStore.getInstance();
        String subscribedStatus = sharedStore.getString(KEY_SUBSCRIBE_LIST, "");
        int lastVersion = sharedStore.getInt(KEY_TOPIC_DEFAULT_UPGRADE_VERSION, 0);

        // On success stores 3050 as the upgrade version, so later launches add only default topics
        // with a higher version.
        Action initAction = isSuccess -> {
            if (isSuccess) {
                sharedStore.setInt(KEY_TOPIC_DEFAULT_UPGRADE_VERSION, 3050);
            }
            finishInitPushTopicSubscription(isSuccess);
        };

        if (subscribedStatus.isEmpty()) {
            NewsLog.i(TAG, "init - newly installed, subscribe default topics");

            subscribeTopic(defaultTopicList, false, initAction);
        } else {
            NewsLog.i(TAG, "init - fill status and re-subscribe those subscribed");

            fillSubscribeStatusIntoTopicData(subscribedStatus);

            // the getSubscribedTopicList() method go through all topic data,
            // which means the new added default will not be included in the list,
            // in order to make the new default topic get subscribed,
            // we need explicitly put them into the sub request list.
            List<Topic> requestingTopicList = new ArrayList<>(getSubscribedTopicList());
            // Once the stored version reaches a default topic's version, that topic is no longer
            // added, so a user's unsubscription from it survives restarts.
            requestingTopicList.addAll(getNewDefaultTopicsNewerThanVersion(lastVersion));

            // for those topics already in the subscribe list, it doesn't matter
            // if they get subscribed twice.
            if (requestingTopicList.isEmpty()) {
                // Nothing to request, so success is reported directly and the manager still
                // becomes ready.
                initAction.action(true);
            } else {
                subscribeTopic(requestingTopicList, false, initAction);
            }
        }
    }

    /**
     * Failure schedules a retry. Success opens the gate, replays the queues and then notifies
     * listeners, so listeners run after all pending work has been issued.
     */
    private void finishInitPushTopicSubscription(boolean isSuccess) {
        isInitSubscriptionSuccess = isSuccess;

        if (!isSuccess) {
            NewsLog.d(TAG, "finishInitPushTopicSubscription - post retry");
            postRetryInitPushTopicSubscription();
        } else {
            NewsLog.d(TAG, "finishInitPushTopicSubscription success");
            NewsLog.d(TAG, "notification function ready");
            isNotificationFunctionReady = true;

            execPendingActions();
            notifyMessageSubscribeManagerInitialized();
        }
    }

    /**
     * The count is checked first and raised even when offline, so a third failed attempt gives up.
     * Online, a retry is scheduled after 10 s; offline, a connectivity listener waits for a
     * connected state, unregisters itself and schedules a retry after 1 s.
     */
    private void postRetryInitPushTopicSubscription() {
        if (retryInitPushTopicSubscriptionCount >= RETRY_INIT_PUSH_TOPIC_SUBSCRIPTION_MAX_COUNT) {
            NewsLog.e(TAG, "postRetryInitPushTopicSubscription - retried too many times, give up");
            return;
        }

        ++retryInitPushTopicSubscriptionCount;

        if (ConnectivityUtil.isConnected()) {
            NewsLog.d(TAG, "postRetryInitPushTopicSubscription - retry after delay");
            // Removing any queued retry first keeps at most one retry message pending.
            handler.removeMessages(MSG_RETRY_INIT_PUSH_TOPIC_SUBSCRIPTION);
            handler.sendEmptyMessageDelayed(MSG_RETRY_INIT_PUSH_TOPIC_SUBSCRIPTION,
                    DELAY_FOR_RETRY_INIT_WHEN_SUBSCRIBE_FAILED_WITH_CONNECTION);
        } else {
            NewsLog.d(TAG, "postRetryInitPushTopicSubscription - will retry when network available");
            ConnectivityUtil.addListener(new ConnectivityUtil.ConnectivityListener() {
                @Override
                public void notifyConnectivityChanged() {
                    if (ConnectivityUtil.isConnected()) {
                        // Unregistering on the first connected event means one connectivity change
                        // leads to a single retry.
                        ConnectivityUtil.removeListener(this);
                        NewsLog.d(TAG, "postRetryInitPushTopicSubscription - just connected, will retry");
                        handler.removeMessages(MSG_RETRY_INIT_PUSH_TOPIC_SUBSCRIPTION);
                        handler.sendEmptyMessageDelayed(MSG_RETRY_INIT_PUSH_TOPIC_SUBSCRIPTION,
                                DELAY_FOR_RETRY_INIT_WHEN_CONNECTION_JUST_ESTABLISHED);
                    }
                }
            });
        }
    }

    /**
     * Each entry is "Name;topic_id;category;isDefault;version": "News;news;2;true;5" gives a topic
     * in category 2 and in TYPE_ALL, keyed "news" in idMap, and in the default list. A non-numeric
     * category skips the entry; a non-numeric version is not caught, so its NumberFormatException
     * leaves the constructor.
     */
    private void initTopicDataFromResourceArray() {
        // Load all topics into map.
        String[] notificationArray = mContext.getResources().getStringArray(R.array.subscribeNotificationArray);

        for (int j = 0; j < notificationArray.length; j++) {
            String notificationItem = notificationArray[j];
            String[] parts = StringUtils.split(notificationItem, ";");
            // notificationItem format is "Name;topic_id;category;isDefault;version"
            NormalTopic normalTopic;
            int category;
            try {
                category = Integer.parseInt(parts[2]);
            } catch (NumberFormatException e) {
                NewsLog.e(TAG, "Invalidate item: " + parts);
                continue;
            }
            boolean isDefaultTopic = Boolean.parseBoolean(parts[3]);
            int version = Integer.parseInt(parts[4]);
            normalTopic = new NormalTopic(parts[0], parts[1], category, isDefaultTopic, version);

            // Add to category list
            List<Topic> list = topicListMap.get(category);
            if (list == null) {
                list = new ArrayList<Topic>();
                topicListMap.put(category, list);
            }
            // Lists keep resource-array order, which is also the order saveSubscribeStatus writes
            // in.
            list.add(normalTopic);

            // All topics are in sparse list key = 0
            List<Topic> allTopicList = topicListMap.get(Topic.TYPE_ALL);
            if (allTopicList == null) {
                allTopicList = new ArrayList<Topic>();
                topicListMap.put(Topic.TYPE_ALL, allTopicList);
            }
            allTopicList.add(normalTopic);

            // Add to idMap
            idMap.put(parts[1], normalTopic);

            // Add to default list
            if (isDefaultTopic) {
                defaultTopicList.add(normalTopic);
            }
        }
    }

    @NonNull
    private List<Topic> getSubscribedTopicList() {
        // Collects topics whose subscribed flag is set, in resource order; init calls it after
        // fillSubscribeStatusIntoTopicData has restored the flags.
        List<Topic> list = getTopicList(Topic.TYPE_ALL);
        List<Topic> subscribedList = new ArrayList<>();

        if (list != null) {
            for (Topic t : list) {
                if (t.isSubscribed()) {
                    subscribedList.add(t);
                }
            }
        }

        return subscribedList;
    }

    @NonNull
    private List<Topic> getNewDefaultTopicsNewerThanVersion(int version) {
        List<Topic> allTopicList = getTopicList(Topic.TYPE_ALL);
        List<Topic> topicList = new ArrayList<>();

        if (allTopicList != null) {
            for (Topic t : allTopicList) {
                // Only default topics with a strictly greater version qualify, so one equal to the
                // stored version is skipped.
                if (t.getVersion() > version && t.isDefault()) {
                    topicList.add(t);
                }
            }
        }

        NewsLog.d(TAG, "newer default topic size: " + topicList.size()
                + ", compare to version: " + version);

        return topicList;
    }

    private void subscribeTopicRequest(@NonNull Collection<Topic> topicList, boolean logEvent,
                                         @Nullable Action action) {
        // Always passes true, so the subscribe request goes out straight away and its result
        // reaches action through subscribeTopicCallback.
        subscribeTopicResultCallback(topicList, logEvent, action, true);
    }

    private void unSubscribeTopicRequest(@NonNull Collection<Topic> topicList, boolean logEvent,
                                         @Nullable Action listener) {
        // Wraps the listener so the SDK result reaches it through unSubscribeTopicCallback.
        requestUnSubscribe(topicList, logEvent,
                isSuccess -> unSubscribeTopicCallback(listener, isSuccess));
    }

    private void subscribeTopicResultCallback(Collection<Topic> topicList, boolean logEvent,
                                                Action action, boolean isSuccess) {

        // When isSuccess is false, nothing is sent and action is not called.
        if (isSuccess) {
            requestSubscribe(topicList, logEvent,
                    result -> subscribeTopicCallback(action, result));
        }
    }

    static Unit logSubscriptionsResult(List<Subscription> result) {
        NewsLog.d(TAG, "debug:: == getSubscriptions RESULT START ===");
        for (Subscription item : result) {
            NewsLog.d(TAG, "debug::" + item);
        }
        NewsLog.d(TAG, "debug:: == getSubscriptions RESULT   END ===");
        return Unit.INSTANCE;
    }

    private void requestSubscribeCallback(Collection<Topic> topicList, Set<String> requestSet,
                                            boolean logEvent, Action action, boolean isSubscribed,
                                            boolean result, ShadowfaxException exception) {
        // Clears the requesting flag whatever the outcome. On success the topics are marked
        // subscribed, all flags are persisted and, with logEvent, one event is logged per
        // requested id, dev-prefixed ids included. The finished broadcast and the action follow in
        // both cases; isSubscribed is not read.
        setTopicRequestingState(topicList, false, true);

        if (!result) {
            NewsLog.e(TAG, "Failed to subscribe set " + requestSet, exception);
        } else {
            NewsLog.d(TAG, "subscribe success: " + requestSet);
            setTopicSubscribeState(topicList, true);
            saveSubscribeStatus();
            if (logEvent) {
                for (String id : requestSet) {
                    messagingSdkManager.logSubscribeEvent(id);
                }
            }
        }

        sendBroadcast(REQ_SUBSCRIBE, ACTION_TOPIC_SUBSCRIPTION_REQUEST_FINISHED);

        if (action != null) {
            action.action(result);
        }
    }

    private void requestUnSubscribeCallback(Collection<Topic> topicList, Set<String> requestSet,
                                              boolean logEvent, Action action,
                                              boolean isSubscribed, boolean result,
                                              ShadowfaxException exception) {
        // Same sequence as requestSubscribeCallback, clearing the unsubscribe flag and marking
        // topics unsubscribed on success.
        setTopicRequestingState(topicList, false, false);

        if (!result) {
            NewsLog.e(TAG, "Failed to unsubscribe set " + requestSet, exception);
        } else {
            NewsLog.d(TAG, "unsubscribe success: " + requestSet);
            setTopicSubscribeState(topicList, false);
            saveSubscribeStatus();

            if (logEvent) {
                for (String id : requestSet) {
                    messagingSdkManager.logUnsubscribeEvent(id);
                }
            }
        }

        sendBroadcast(REQ_UNSUBSCRIBE, ACTION_TOPIC_SUBSCRIPTION_REQUEST_FINISHED);

        if (action != null) {
            action.action(result);
        }
    }

    @Override
    public void onNewToken(@NotNull String newToken) {
        // Only logs the token; no subscription is sent again here.
        NewsLog.i(TAG, "onNewToken: " + newToken);
    }

    private void notifyInitListeners() {
        for (MessageSubscribeManagerInitListener listener : initListenerSet) {
            listener.onMessageSubscribeManagerInitialized();
        }
        // Clearing after the loop makes each registration fire once.
        initListenerSet.clear();
    }

    private void notifyMessageSubscribeManagerInitialized() {
        // listeners are notified on the main thread
        Runnable task = this::notifyInitListeners;
        // Runs at once when already on the main thread, otherwise posts to the main-looper
        // handler, meeting the listener's @MainThread contract.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(task);
        } else {
            task.run();
        }
    }

    @Override
    public void onMessageReceived(@NotNull RemoteMessage remoteMessage) {
        NewsLog.d(TAG, "*********************************************");
        NewsLog.d(TAG, "  onMessageReceived[" + remoteMessage.getMessageId() + "]: " + remoteMessage.getData());
        NewsLog.d(TAG, "*********************************************");

        // A parsed app payload is posted or discarded, or queued before ready. Otherwise the other
        // handler may claim the message unless notifications are muted, and anything left is
        // injected into the SDK or queued before ready.
        NotificationPayload notificationPayload = NotificationPayloadKt.toNotificationPayload(remoteMessage);
        if (notificationPayload == null) {
            NewsLog.d(TAG, "not our payload");
            // When muted, the other handler is skipped and the message goes straight to injection.
            if (!isUserMutedAllNotifications() && FlurryNotificationUtil.handleFlurryMessaging(mContext, remoteMessage)) {
                NewsLog.d(TAG, "flurry messaging handled");
            } else {
                if (!isNotificationFunctionReady) {
                    NewsLog.d(TAG, "not ready to inject yet, put into pending list");
                    pendingInjectMessages.add(remoteMessage);
                } else {
                    messagingSdkManager.injectMessage(remoteMessage);
                }
            }
        } else {
            if (!isNotificationFunctionReady) {
                NewsLog.d(TAG, "not ready to post yet, put into pending list");
                pendingNotificationRunnableList.add(getNotificationRunnable(notificationPayload));
            } else {
                sendNotificationOrDiscard(notificationPayload);
            }
        }

        // Runs for every message, whichever route it took.
        PerformanceUtils.skipColdStartTimeLogging();
    }

    /**
     * Forwards for the program's dispatcher classes (runnables and listeners that stand for this
     * class's lambdas) to reach the private members of the given instance.
     */
    public static void handleReceivedPayload(MessageSubscribeManager self, NotificationPayload payload) {
        // Takes the same path as a live message after init, without the readiness check.
        self.sendNotificationOrDiscard(payload);
    }

    public static void subscribeTopicRequest(MessageSubscribeManager self, Collection<Topic> topicList,
                                             boolean logEvent, Action action) {
        // Delegates to the private instance method of the same name; the extra self parameter
        // tells the two apart.
        self.subscribeTopicRequest(topicList, logEvent, action);
    }

    static void requestSubscribeCallback(MessageSubscribeManager self, Collection<Topic> topicList,
                                         Set<String> requestSet, boolean logEvent, Action action,
                                         boolean isSubscribed, boolean result, ShadowfaxException exception) {
        // Delegates unchanged to the private subscribe callback of the given instance.
        self.requestSubscribeCallback(topicList, requestSet, logEvent, action, isSubscribed, result, exception);
    }

    static void requestUnSubscribeCallback(MessageSubscribeManager self, Collection<Topic> topicList,
                                           Set<String> requestSet, boolean logEvent, Action action,
                                           boolean isSubscribed, boolean result, ShadowfaxException exception) {
        // Delegates unchanged to the private unsubscribe callback of the given instance.
        self.requestUnSubscribeCallback(topicList, requestSet, logEvent, action, isSubscribed, result, exception);
    }
}
