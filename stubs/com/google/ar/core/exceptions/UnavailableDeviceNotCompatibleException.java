// Stand-in for com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException (ARCore, not served by the registry).
package com.google.ar.core.exceptions;

public class UnavailableDeviceNotCompatibleException extends UnavailableException {
    public UnavailableDeviceNotCompatibleException() {}

    public UnavailableDeviceNotCompatibleException(String message) {
        super(message);
    }
}
