/*
 * Carries one of two deferred jobs, chosen by the constructor that built it. Kind 0 tidies up
 * after an account removal on the manage accounts screen, and kind 1 forwards a topic subscription
 * request to MessageSubscribeManager. The shared fields target, context, flag and value hold
 * different types for each kind, and run casts them back to match.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.text.TextUtils;

import com.yahoo.mobile.client.android.newsabu.notification.MessageSubscribeManager;

import java.util.Collection;

// Runs either the account list update after a removal (kind 0) or a topic subscription request (kind 1)
public final class DispatchRunnable implements Runnable {
    /**
     * Set to 0 by the account constructor and 1 by the subscription one. Any value other than 0
     * takes the subscription path.
     */
    public final int kind;
    public final Object target;
    /**
     * Holds a Context for kind 0 but the collection of subscription ids for kind 1.
     */
    public final Object context;
    public final boolean flag;
    public final Object value;

    public DispatchRunnable(MessageSubscribeManager target, Collection subscriptionIds, boolean flag, MessageSubscribeManager.Action action) {
        this.kind = 1;
        this.target = target;
        this.context = subscriptionIds;
        this.flag = flag;
        this.value = action;
    }

    public DispatchRunnable(ManageAccountsActivity target, Context context, String userName,
                            boolean isNewActive) {
        this.kind = 0;
        this.target = target;
        this.context = context;
        this.value = userName;
        this.flag = isNewActive;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                final ManageAccountsActivity manageAccountsActivity = (ManageAccountsActivity) target;
                final Context context = (Context) this.context;
                final String userName = (String) value;
                final boolean isNewActive = flag;

                // The current account is cleared only if it still equals the removed name, and an
                // empty or null name leaves it alone. Example: removing "ann" while "ann" is
                // current sets the current account to null.
                if (!TextUtils.isEmpty(userName) && userName.equals(CurrentAccount.get(context))) {
                    CurrentAccount.set(manageAccountsActivity.getApplicationContext(), null);
                }
                // Runs after the clear, so a current account that was just emptied can be set
                // again. isNewActive is passed through unchanged.
                AutoSignInManager.autoSetCurrentAccountIfIsEmpty(manageAccountsActivity.getApplicationContext(), isNewActive);
                // The refresh comes last, so the list shows the updated current account.
                manageAccountsActivity.mAdapter.refresh();
                break;
            }
            default: {
                // assign parameters
                final MessageSubscribeManager subscribeManager = (MessageSubscribeManager) target;
                final Collection subscriptionIds = (Collection) (this.context);
                final boolean isSubscribe = flag;
                final MessageSubscribeManager.Action action = (MessageSubscribeManager.Action) value;

                // forward to the subscribe manager
                MessageSubscribeManager.subscribeTopicRequest(subscribeManager, subscriptionIds, isSubscribe, action);
                break;
            }
        }

    }
}
