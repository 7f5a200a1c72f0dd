/*
 * Called when starting the SMS retriever fails. It logs an analytics event, stores the exception
 * text as the helper's status, and opens listenLatch so a thread waiting on it can resume.
 */
package com.quatador.mobile.platform.phoenix.core;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Records the failure status and opens the SMS retriever's latch
 */
public final class SmsRetrieverFailureListener implements OnFailureListener {
    public final SmsRetrieverHelper session;

    public SmsRetrieverFailureListener(SmsRetrieverHelper session) {
        this.session = session;
    }

    @Override
    public final void onFailure(Exception exception) {
        AnalyticsTracker.getInstance().logEvent("phnx_sms_retriever_start_failure", null);
        // The status is set before the latch opens, so a waiter released by open reads this
        // failure rather than an earlier status.
        session.status = new SmsRetrieverHelper.StatusResult("status", exception.toString());
        session.listenLatch.open();
    }
}
