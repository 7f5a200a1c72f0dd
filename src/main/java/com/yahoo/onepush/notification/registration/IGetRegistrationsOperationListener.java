/*
 * Callback for a get-registrations operation, given its context and the registrations found.
 */
package com.yahoo.onepush.notification.registration;

import java.util.List;

public interface IGetRegistrationsOperationListener {
    void onComplete(GetRegistrationsOperationContext context, List<Registration> registrations);
}
