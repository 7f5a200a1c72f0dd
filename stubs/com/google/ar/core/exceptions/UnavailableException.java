// Stand-in for com.google.ar.core.exceptions.UnavailableException (ARCore, a device service the registry
// does not serve): the base of the "ARCore can't be used here" exceptions.
package com.google.ar.core.exceptions;

public class UnavailableException extends Exception {
    public UnavailableException() {}

    public UnavailableException(String message) {
        super(message);
    }
}
