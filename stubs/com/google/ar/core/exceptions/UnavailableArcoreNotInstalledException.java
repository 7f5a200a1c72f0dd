// Stand-in for com.google.ar.core.exceptions.UnavailableArcoreNotInstalledException (ARCore, not served by the registry).
package com.google.ar.core.exceptions;

public class UnavailableArcoreNotInstalledException extends UnavailableException {
    public UnavailableArcoreNotInstalledException() {}

    public UnavailableArcoreNotInstalledException(String message) {
        super(message);
    }
}
