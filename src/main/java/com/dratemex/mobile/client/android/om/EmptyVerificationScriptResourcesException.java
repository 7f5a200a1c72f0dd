/*
 * Unchecked exception thrown when building an OM ad session finds no verification script
 * resources; its four constructors only pass message and cause on to RuntimeException.
 */
package com.dratemex.mobile.client.android.om;

public class EmptyVerificationScriptResourcesException extends RuntimeException {

    public EmptyVerificationScriptResourcesException() {
        super();
    }

    public EmptyVerificationScriptResourcesException(String detailMessage) {
        super(detailMessage);
    }

    public EmptyVerificationScriptResourcesException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public EmptyVerificationScriptResourcesException(Throwable throwable) {
        super(throwable);
    }
}
