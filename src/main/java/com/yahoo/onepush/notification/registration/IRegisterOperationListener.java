/*
 * Callback for a register operation; the registration is null when the comet subscribe failed.
 */
package com.yahoo.onepush.notification.registration;

public interface IRegisterOperationListener {
    void onComplete(RegisterOperationContext context, Registration registration);
}
