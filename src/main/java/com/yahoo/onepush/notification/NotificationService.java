package com.yahoo.onepush.notification;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.yahoo.onepush.notification.attribute.ISetCustomAttributesOperationListener;
import com.yahoo.onepush.notification.attribute.IUnsetCustomAttributesOperationListener;
import com.yahoo.onepush.notification.registration.CometMessageListener;
import com.yahoo.onepush.notification.registration.CometSubscribeOperationListener;
import com.yahoo.onepush.notification.registration.GetRegistrationsOperationContext;
import com.yahoo.onepush.notification.registration.IGetRegistrationsOperationListener;
import com.yahoo.onepush.notification.registration.IRegisterOperationListener;
import com.yahoo.onepush.notification.registration.IRegistrationMessageListener;
import com.yahoo.onepush.notification.registration.RegisterOperationContext;
import com.yahoo.onepush.notification.registration.Registration;
import com.yahoo.onepush.notification.registration.credential.UserCredential;
import com.yahoo.onepush.notification.registration.credential.YahooGUIDCredential;
import com.yahoo.onepush.notification.subscription.GetSubscriptionOperationContext;
import com.yahoo.onepush.notification.subscription.IGetSubscriptionsOperationListener;
import com.yahoo.onepush.notification.subscription.ISubscribeOperationListener;
import com.yahoo.onepush.notification.subscription.ISubscriptionMessageListener;
import com.yahoo.onepush.notification.subscription.IUnsubscribeOperationListener;
import com.yahoo.onepush.notification.subscription.SubscribeOperationContext;
import com.yahoo.onepush.notification.subscription.Subscription;
import com.yahoo.onepush.notification.subscription.UnsubscribeOperationContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <p>The main class to interact with Notification Library to:
 *
 * <ul>
 * <li> <a href="#initialize">initialize</a> the library </li>
 * <li> <a href="#register"> create setup to listen for notifications</a></li>
 * <li> <a href="#listenToRegistration"> listen to messages of a registration</a></li>
 * </ul>
 * </p>
 *
 * <p>General flow of using this library:</p>
 * <ul>
 * <li> <code>{@link #initialize(Context)}</code> to initialize the library </li>
 * <li> <code>{@link #register(UserCredential, NotificationType, IRegisterOperationListener)}</code> to
 * add a registration</li>
 * <li> <code>{@link #listenToRegistration(Registration, IRegistrationMessageListener)}</code>
 * to start listen to all new messages from the registration</li>
 * </ul>
 */
public class NotificationService {

    /**
     * Name of the shared preference file of the library
     */
    public static final String SHARED_PREFERENCE_FILE = "notification_service_preference";
    /**
     * Null until the first initialize() call gets past its checks. register() passes it to each
     * new Registration.
     */
    public static Context appContext;
    /**
     * One instance per appId, filled only by getInstance(). The lifecycle callbacks walk it to
     * pause and resume registrations.
     */
    public static ConcurrentHashMap<String, NotificationService> instances = new ConcurrentHashMap<String, NotificationService>();
    public static AtomicBoolean initialized = new AtomicBoolean();
    /**
     * {@link Registration}s created by
     * {@link #register(UserCredential, NotificationType, IRegisterOperationListener)}.
     */
    public final List<Registration> registrations;

    /**
     * The appId this instance was created for; it is handed to every new Registration.
     */
    public String key;

    public NotificationService(String key) {
        // Single calls on this list are locked, but iteration must hold the list's lock, as
        // register() does.
        registrations = Collections.synchronizedList(new ArrayList<Registration>());
        this.key = key;
    }

    /**
     * Get the application's context
     *
     * @return App's context on which {@link NotificationService} is initialized on.
     */
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * @param appId    Identifier representing the appContext id the {@link NotificationService} will use
     * @param provider Provider name (not used)
     * @return An instance of {@link NotificationService}
     */
    public static synchronized NotificationService getInstance(String appId, String provider) {

        // Only null is rejected; an empty appId is accepted as a key.
        if (appId == null)
            throw new IllegalArgumentException("appContext can not be null");

        // Check-then-put is atomic only because this method is synchronized on the class. The
        // concurrent map alone would not stop two instances being made for one appId.
        if (!instances.containsKey(appId))
            instances.put(appId, new NotificationService(appId));

        return instances.get(appId);
    }

    /**
     * Initialize the library
     *
     * @param ctx The application's context
     */
    public static void initialize(Context ctx) {
        // The logging level becomes ERROR here, not Log's INFO default.
        initialize(ctx, Log.Level.ERROR);
    }

    /**
     * Not implemented: always completes with {@link OperationError#ERR_NOT_IMPLEMENTED}.
     *
     * @param userCredential The user's credential
     * @param listener       Callback after operation is completed
     */
    public void getRegistrations(UserCredential userCredential,
                                 IGetRegistrationsOperationListener listener) {
        // Unlike register(), a null listener is rejected here, and the result is delivered
        // synchronously on the caller's thread.
        if (userCredential == null || listener == null)
            throw new IllegalArgumentException("producerId, credential or getRegistrationResultListener can not be null or empty string");
        GetRegistrationsOperationContext context = new GetRegistrationsOperationContext(OperationError.ERR_NOT_IMPLEMENTED, userCredential);
        listener.onComplete(context, null);
    }

    /**
     * Not implemented: always completes with {@link OperationError#ERR_NOT_IMPLEMENTED}.
     *
     * @param listener Callback after operation is completed
     */
    public void getSubscriptions(IGetSubscriptionsOperationListener listener) {
        if (listener == null)
            throw new IllegalArgumentException("getSubscriptionsResultListener can not be null");
        GetSubscriptionOperationContext context = new GetSubscriptionOperationContext(OperationError.ERR_NOT_IMPLEMENTED);
        listener.onComplete(context, null);
    }

    /**
     * Not implemented: only checks the listener.
     *
     * @param registrationMessageListener The callback to listen on incoming messages from various {@link Registration}s.
     */
    public void listenToAllRegistrations(IRegistrationMessageListener registrationMessageListener) {
        if (registrationMessageListener == null)
            throw new IllegalArgumentException("registration or registrationMessageListener can not be null");
    }

    /**
     * Not implemented: only checks the listener.
     *
     * @param subscriptionMessageListener The callback to listen on incoming message notifications.
     */
    public void listenToAllSubscriptions(ISubscriptionMessageListener subscriptionMessageListener) {
        if (subscriptionMessageListener == null)
            throw new IllegalArgumentException("subscriptionMessageListener can not be null");
    }

    /**
     * Starts listen to notification of new messages received on the {@link Registration}
     *
     * @param registration                The {@link Registration} to receive notifications from
     * @param registrationMessageListener The callback to listen on incoming message notifications
     */
    public void listenToRegistration(Registration registration,
                                     IRegistrationMessageListener registrationMessageListener) {

        if (registration == null || registrationMessageListener == null)
            throw new IllegalArgumentException("registration or registrationMessageListener can not be null");

        // The registration need not come from this instance's list; the listener is attached
        // directly to it.
        registration.addMessageListener(registrationMessageListener);
    }

    /**
     * Not implemented: only checks the arguments.
     *
     * @param subscription                The {@link Subscription} to get notifications from
     * @param subscriptionMessageListener The callback to listen on incoming message notifications
     */
    public void listenToSubscription(Subscription subscription, ISubscriptionMessageListener subscriptionMessageListener) {

        if (subscription == null || subscriptionMessageListener == null)
            throw new IllegalArgumentException("subscription or subscriptionMessageListener can not be null");
    }

    /**
     * Registers the user for push notifications. Only {@link NotificationType#PUSH} with a
     * {@link YahooGUIDCredential} is supported; anything else completes with
     * {@link OperationError#ERR_NOT_IMPLEMENTED}.
     *
     * @param userCredential   The user's credential
     * @param notificationType The type of notification to subscribe. (e.g. Push)
     * @param listener         Callback after operation is completed
     */
    public void register(UserCredential userCredential,
                         NotificationType notificationType,
                         IRegisterOperationListener listener) {
        // listener may be null. The reuse and not-implemented branches check it before use.
        if (userCredential == null || notificationType == null)
            throw new IllegalArgumentException("credential or notificationType can not be null");

        final RegisterOperationContext context = new RegisterOperationContext(OperationError.ERR_OK,
                userCredential,
                notificationType);

        // Only push with a YahooGUIDCredential is handled. Any other combination is reported as
        // ERR_NOT_IMPLEMENTED.
        if (notificationType == NotificationType.PUSH && userCredential instanceof YahooGUIDCredential) {

            Registration matchedRegistration = null;
            Registration newRegistration = null;
            // check if there is existing registration found for the query

            synchronized (registrations) {
                // Registrations are matched by user id, so a later register() for the same user id
                // reuses the first match. Iterating a synchronized list requires holding its lock.
                for (Registration registration : registrations) {
                    if (registration.getUserId().equals(userCredential.getUserId())) {
                        matchedRegistration = registration;
                        break;
                    }
                }
                // no registration for this user yet: create and add one under the same lock
                if (matchedRegistration == null) {
                    newRegistration = new Registration(key, userCredential, appContext, notificationType);
                    registrations.add(newRegistration);
                }
            }

            if (matchedRegistration == null) {
                // The registration is added before the subscribe completes, so a repeated call for
                // the same user gets it even while its subscription is pending. The caller's
                // listener goes to CometSubscribeOperationListener and is not called here.

                // subscribe to the comet channel for push notifications
                newRegistration.getPrivateCometSerivce().subscribe(newRegistration.getCometChannel(),
                        new CometSubscribeOperationListener(listener, newRegistration),
                        new CometMessageListener(newRegistration));
            } else {
                // An existing registration is reported with ERR_OK on the main thread. The
                // not-implemented branch below calls the listener directly on the caller's thread
                // instead.
                if(listener != null){
                    // Copied into a final local because matchedRegistration is reassigned and so
                    // cannot be captured by the anonymous Runnable.
                    Registration finalMatchedRegistration = matchedRegistration;
                    Utility.invokeTaskInMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete(context, finalMatchedRegistration);
                        }
                    });
                }
            }
        } else {
            if (listener != null) {
                // The context starts as ERR_OK and is overwritten here.
                context.setErrorCode(OperationError.ERR_NOT_IMPLEMENTED);
                listener.onComplete(context, null);
            }
        }

    }

    /**
     * Not implemented: completes with {@link OperationError#ERR_NOT_IMPLEMENTED}.
     *
     * @param topic            Notification topic to subscribe to
     * @param notificationType Destination notification type of the topic
     * @param listener         Callback after operation is completed
     */
    public void subscribe(String topic, NotificationType notificationType,
                          ISubscribeOperationListener listener) {

        // Both null and empty topics are rejected before the listener is checked.
        if (TextUtils.isEmpty(topic) || notificationType == null)
            throw new IllegalArgumentException("topic or notificationType can not be null or empty string");
        if (listener != null) {
            final SubscribeOperationContext context = new SubscribeOperationContext(OperationError.ERR_NOT_IMPLEMENTED,
                    notificationType, topic);
            listener.onComplete(context, null);
        }
    }

    /**
     * Not implemented: completes with {@link OperationError#ERR_NOT_IMPLEMENTED}.
     *
     * @param subscription Previously added subscription
     * @param listener     Callback after operation is completed
     */
    public void unsubscribe(Subscription subscription, IUnsubscribeOperationListener listener) {
        if (subscription == null)
            throw new IllegalArgumentException("subscription can not be null");
        if (listener != null) {
            final UnsubscribeOperationContext
                    context = new UnsubscribeOperationContext(OperationError.ERR_NOT_IMPLEMENTED, subscription);
            listener.onComplete(context);
        }
    }

    /**
     * Initialize the library
     *
     * @param appContext The application's context
     * @param level      The debugging level of this library
     */
    public static void initialize(Context appContext, Log.Level level) {
        // The flag is set before the checks below, so only the first call counts. A null context
        // still sets it and throws, and every later call, even with a valid context, then does
        // nothing.
        if (initialized.compareAndSet(false, true)) {
            if (appContext == null)
                throw new IllegalArgumentException("appContext can not be null");
            // Any Context of the app may be passed; its application context is kept and used.
            Context applicationContext = appContext.getApplicationContext();
            NotificationService.appContext = applicationContext;
            ((Application) applicationContext).registerActivityLifecycleCallbacks(new NotificationActivityLifecycleCallbacks());
            Log.setLevel(level);
        }
    }

    /**
     * Not implemented: does nothing.
     *
     * @param attributes A map of attributes' key and value pairs
     * @param listener   Callback after operation is completed
     */
    public void setCustomAttributes(Map<String, String> attributes, ISetCustomAttributesOperationListener listener) {
    }

    /**
     * Not implemented: does nothing.
     *
     * @param attributes A set of attribute keys
     * @param listener   Callback after operation is completed
     */
    public void unsetCustomAttributes(Set<String> attributes, IUnsetCustomAttributesOperationListener listener) {
    }
}
