/*
 * Callback run when an unset-custom-attributes operation completes, with its context.
 */
package com.yahoo.onepush.notification.attribute;

public interface IUnsetCustomAttributesOperationListener {
    void onComplete(UnsetCustomAttributesOperationContext context);
}
