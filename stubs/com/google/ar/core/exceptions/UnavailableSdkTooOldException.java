// Stand-in for com.google.ar.core.exceptions.UnavailableSdkTooOldException (ARCore, not served by the registry).
package com.google.ar.core.exceptions;

public class UnavailableSdkTooOldException extends UnavailableException {
    public UnavailableSdkTooOldException() {}

    public UnavailableSdkTooOldException(String message) {
        super(message);
    }
}
