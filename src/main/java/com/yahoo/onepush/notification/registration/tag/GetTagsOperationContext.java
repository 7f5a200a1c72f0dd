/*
 * Context for a get-tags operation that carries only an OperationError and the Registration; all
 * state and behavior come from RegistrationOperationContext.
 */
package com.yahoo.onepush.notification.registration.tag;

import com.yahoo.onepush.notification.OperationError;
import com.yahoo.onepush.notification.registration.Registration;

import operation.RegistrationOperationContext;

public class GetTagsOperationContext extends RegistrationOperationContext {
    public GetTagsOperationContext(final OperationError error, final Registration registration) {
        super(error, registration);
    }
}
