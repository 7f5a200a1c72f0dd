package com.yahoo.onepush.notification.attribute;

import com.yahoo.onepush.notification.OperationContext;
import com.yahoo.onepush.notification.OperationError;

import java.util.Set;

/**
 * Context returned when attempt to access the result of the
 * {@link com.yahoo.onepush.notification.NotificationService#unsetCustomAttributes(Set, IUnsetCustomAttributesOperationListener)}
 * operation.
 */
public class UnsetCustomAttributesOperationContext extends OperationContext {
    public Set<String> attributeKeys;

    public UnsetCustomAttributesOperationContext(OperationError error, Set<String> attributeKeys) {
        super(error);
        // The caller's set is kept by reference, so later changes to it show through
        // getAttributeKeys().
        this.attributeKeys = attributeKeys;
    }

    /**
     * Retrieve the attribute keys of the operation
     *
     * @return A Set of attribute keys.
     */
    public Set<String> getAttributeKeys() {
        return attributeKeys;
    }
}
