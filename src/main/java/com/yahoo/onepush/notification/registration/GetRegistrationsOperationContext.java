/*
 * Result of a get-registrations operation: the OperationContext error plus the user credential
 * that the lookup was made for.
 */
package com.yahoo.onepush.notification.registration;

import com.yahoo.onepush.notification.OperationContext;
import com.yahoo.onepush.notification.OperationError;
import com.yahoo.onepush.notification.registration.credential.UserCredential;

public class GetRegistrationsOperationContext extends OperationContext {
    public final UserCredential userCredential;

    public GetRegistrationsOperationContext(OperationError error, UserCredential userCredential) {
        super(error);
        this.userCredential = userCredential;
    }
}
