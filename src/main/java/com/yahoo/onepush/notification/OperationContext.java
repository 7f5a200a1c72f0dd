package com.yahoo.onepush.notification;

import app.strings.StringHelper;

/**
 * Context representing the result of an operation.
 */
public abstract class OperationContext {

    public OperationError error;

    /**
     * @param error An OperationError enum representing the result.
     */
    public OperationContext(OperationError error) {
        this.error = error;
    }

    public OperationError getErrorCode() {
        return error;
    }

    public void setErrorCode(OperationError error) {
        this.error = error;
    }

    /**
     * error must be non-null here. toString() calls error.toString() and would throw otherwise.
     */
    @Override
    public String toString() {
        return StringHelper.newBuilder("error code: ")
                .append(error.toString())
                .toString();
    }
}
