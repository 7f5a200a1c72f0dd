// Stand-in for com.google.ar.core.exceptions.UnavailableApkTooOldException (ARCore, not served by the registry).
package com.google.ar.core.exceptions;

public class UnavailableApkTooOldException extends UnavailableException {
    public UnavailableApkTooOldException() {}

    public UnavailableApkTooOldException(String message) {
        super(message);
    }
}
