package com.quatador.mobile.privacy;

import android.net.Uri;

import androidx.annotation.NonNull;

/**
 * A privacy link that needs no server session: the page is known locally and is offered only
 * when the feature applies to the user.
 */
public class LocalPrivacySession {

    /** Whether the link applies to this user, and the message logged when it does not. */
    public interface FeaturePredicate {
        boolean verify();

        String getFlowLogMessage();
    }

    private final PrivacySession.Request request;
    private final Uri uri;
    private final String successEvent;
    private final String failureEvent;
    private final FeaturePredicate predicate;

    public LocalPrivacySession(@NonNull PrivacySession.Request request, @NonNull Uri uri, String successEvent,
                               String failureEvent, @NonNull FeaturePredicate predicate) {
        this.request = request;
        this.uri = uri;
        this.successEvent = successEvent;
        this.failureEvent = failureEvent;
        this.predicate = predicate;
    }

    public LocalPrivacySession(@NonNull PrivacySession.Request request, @NonNull String uri, String successEvent,
                               String failureEvent, @NonNull FeaturePredicate predicate) {
        this(request, Uri.parse(uri), successEvent, failureEvent, predicate);
    }

    /** Hands the page to the request's callback, or a failure when the feature does not apply. */
    public void prepare() {
        if (predicate.verify()) {
            PrivacyLog.with()
                    .withGuid(PrivacyPreferences.getAccountKey(request.privacyAccount))
                    .logEvent(request.context, successEvent);
            request.callback.success(PrivacySession.Response.fromUri(uri));
        } else {
            String message = predicate.getFlowLogMessage();
            PrivacyLog.with()
                    .withGuid(PrivacyPreferences.getAccountKey(request.privacyAccount))
                    .withErrorMessage(message)
                    .logEvent(request.context, failureEvent);
            request.callback.failure(new IllegalStateException(message));
        }
    }
}
