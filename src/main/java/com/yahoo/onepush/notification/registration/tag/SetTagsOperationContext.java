/*
 * Context for a set-tags operation that passes the error, registration and tag set to
 * TagsOperationContext unchanged.
 */
package com.yahoo.onepush.notification.registration.tag;

import com.yahoo.onepush.notification.OperationError;
import com.yahoo.onepush.notification.registration.Registration;

import operation.TagsOperationContext;

import java.util.Set;

public class SetTagsOperationContext extends TagsOperationContext{
    public SetTagsOperationContext(final OperationError operationError, final Registration registration, final Set<String> tags) {
        super(operationError, registration, tags);
    }

    /**
     * Only delegates to the parent, so the text it produces gives no sign that the operation sets
     * tags.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
