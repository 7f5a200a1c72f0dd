/*
 * Turns the end of a registration's comet subscribe into a RegisterOperationContext for the
 * register caller's listener, passed through Utility.invokeTaskInMainThread. Success reports
 * ERR_OK with the registration. Failure reports ERR_COMET_FAILURE with a null registration. Before
 * that report, a failure whose message starts with 401 or 403 first goes to each of the
 * registration's message listeners as an invalid credential.
 */
package com.yahoo.onepush.notification.registration;

import com.yahoo.onepush.notification.Log;
import com.yahoo.onepush.notification.OperationError;
import com.yahoo.onepush.notification.Utility;
import com.yahoo.onepush.notification.comet.CometException;
import com.yahoo.onepush.notification.comet.CometService;

/**
 * Reports the end of a registration's mailbox subscription to the register() caller, on the main
 * thread; a refused credential also goes to the registration's message listeners.
 */
public class CometSubscribeOperationListener implements CometService.OperationListener {
    public final IRegisterOperationListener listener;
    public final Registration registration;

    public CometSubscribeOperationListener(IRegisterOperationListener listener, Registration registration) {
        this.listener = listener;
        this.registration = registration;
    }

    @Override
    public void onSuccess() {
        complete(OperationError.ERR_OK, registration);
    }

    @Override
    public void onFailure(CometException exception) {
        Log.e(CometSubscribeOperationListener.class.getName(), "subscribe failed: " + exception.getMessage());
        String error = exception.getMessage();
        // The HTTP status is read from the start of the exception message, so "403 Forbidden"
        // counts as a refused credential; a null message or any other code only produces the
        // failure report.
        if (error != null && (error.startsWith("401") || error.startsWith("403"))) {
            for (IRegistrationMessageListener messageListener : registration.getMessageListeners()) {
                messageListener.onInvalidCredential(registration);
            }
        }
        // The credential callbacks above run on the calling thread, before the completion is
        // queued.
        complete(OperationError.ERR_COMET_FAILURE, null);
    }

    private void complete(OperationError error, final Registration result) {
        // Without a caller listener nothing is reported, though the invalid-credential callbacks
        // above still run.
        if (listener == null) {
            return;
        }
        // The context is built here from the registration's credential and type even on failure,
        // then captured by the runnable along with the result.
        final RegisterOperationContext context = new RegisterOperationContext(error,
                registration.userCredential, registration.notificationType);
        Utility.invokeTaskInMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(context, result);
            }
        });
    }
}
