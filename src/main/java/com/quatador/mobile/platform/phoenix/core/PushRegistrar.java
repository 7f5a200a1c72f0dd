package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.text.TextUtils;

import com.yahoo.onepush.notification.NotificationService;
import com.yahoo.onepush.notification.NotificationType;
import com.yahoo.onepush.notification.registration.IRegisterOperationListener;
import com.yahoo.onepush.notification.registration.RegisterOperationContext;
import com.yahoo.onepush.notification.registration.Registration;
import com.yahoo.onepush.notification.registration.credential.YahooGUIDCredential;

/**
 * Registers a signed-in account for account-key pushes: with the push client (the account's
 * channel in this app, listened to by {@link NotificationMessageListener}), and the app's push
 * token goes to the account server for that account.
 */
public class PushRegistrar {

    public final Context context;
    public final PushTokenStore pushTokenStore;

    public PushRegistrar(Context context) {
        this.context = context;
        this.pushTokenStore = new PushTokenStore(context);
    }

    public void register(final Context context, IAccount account) {
        if (account != null && !account.getCookies().isEmpty()) {
            // The app id is the package name, as the account server's push association has it.
            final NotificationService service = NotificationService.getInstance(context.getPackageName(), null);
            service.register(new YahooGUIDCredential(account.getGUID(), account.getCookies()), NotificationType.PUSH,
                    new IRegisterOperationListener() {
                        @Override
                        public void onComplete(RegisterOperationContext operationContext, Registration registration) {
                            // A registration that is already listened to (a later register) gets no second listener.
                            if (registration != null && registration.getMessageListeners().isEmpty()) {
                                service.listenToRegistration(registration, new NotificationMessageListener(PushRegistrar.this, context));
                            }
                        }
                    });
        }
        String token = pushTokenStore.getPushToken();
        if (account == null || TextUtils.isEmpty(token)) {
            return;
        }
        ((AuthManager) AuthManager.getInstance(context)).updateNotificationsChannelOnServer(account, token);
    }
}
