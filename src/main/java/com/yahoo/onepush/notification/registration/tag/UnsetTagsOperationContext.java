/*
 * Context for an unset-tags operation that adds nothing to TagsOperationContext, which receives
 * the error, registration and tag set as given; it differs from SetTagsOperationContext only by
 * its type.
 */
package com.yahoo.onepush.notification.registration.tag;

import com.yahoo.onepush.notification.OperationError;
import com.yahoo.onepush.notification.registration.Registration;

import operation.TagsOperationContext;

import java.util.Set;

public class UnsetTagsOperationContext extends TagsOperationContext {

    public UnsetTagsOperationContext(final OperationError operationError, final Registration registration, final Set<String> tags) {
        super(operationError, registration, tags);
    }

}
