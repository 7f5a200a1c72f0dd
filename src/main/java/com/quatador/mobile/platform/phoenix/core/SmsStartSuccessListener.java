/*
 * Runs when the SMS Retriever client reports a successful start. It marks the helper as listening,
 * tracks the event, registers a new SmsReceiver for the SMS_RETRIEVED broadcast and finally opens
 * the helper's listenLatch.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.content.IntentFilter;

import com.google.android.gms.tasks.OnSuccessListener;

import java.util.Objects;

public final class SmsStartSuccessListener implements OnSuccessListener {
    public final SmsRetrieverHelper smsRetrieverHelper;
    public final Context context;

    @Override
    public final void onSuccess(Object result) {
        Void ignored = (Void)result;
        Objects.requireNonNull(smsRetrieverHelper);
        smsRetrieverHelper.status = new SmsRetrieverHelper.StatusResult("status", "listening");
        AnalyticsTracker.getInstance().track("phnx_sms_retriever_start_success", null);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
        smsRetrieverHelper.receiver = smsRetrieverHelper.new SmsReceiver();
        // The permission argument limits delivery to senders that hold that permission. The
        // receiver is stored on the helper first so that it can later unregister itself.
        context.registerReceiver(smsRetrieverHelper.receiver, intentFilter, "com.google.android.gms.auth.api.phone.permission.SEND", null);
        smsRetrieverHelper.listenLatch.open();
    }

    public SmsStartSuccessListener(SmsRetrieverHelper smsRetrieverHelper, Context context) {
        this.smsRetrieverHelper = smsRetrieverHelper;
        this.context = context;
    }
}
