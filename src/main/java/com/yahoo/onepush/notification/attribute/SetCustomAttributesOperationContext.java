package com.yahoo.onepush.notification.attribute;

import com.yahoo.onepush.notification.OperationContext;
import com.yahoo.onepush.notification.OperationError;

import java.util.Map;

/**
 * Context returned when attempt to access the result of the
 * {@link com.yahoo.onepush.notification.NotificationService#setCustomAttributes(Map, ISetCustomAttributesOperationListener)}
 * operation.
 */
public class SetCustomAttributesOperationContext extends OperationContext {
    public Map<String, String> attributes;

    public SetCustomAttributesOperationContext(OperationError error, Map<String, String> attributes) {
        super(error);
        // The caller's map is kept by reference, so later changes to it show through
        // getAttributes().
        this.attributes = attributes;
    }

    /**
     * Retrieve the attributes of the operation
     *
     * @return An Map of attributes.
     */
    public Map<String, String> getAttributes() {
        return attributes;
    }
}
