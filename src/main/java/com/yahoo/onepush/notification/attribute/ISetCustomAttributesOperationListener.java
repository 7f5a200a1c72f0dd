/*
 * Callback run when a set-custom-attributes operation completes, with its context.
 */
package com.yahoo.onepush.notification.attribute;

public interface ISetCustomAttributesOperationListener {
    void onComplete(SetCustomAttributesOperationContext context);
}
