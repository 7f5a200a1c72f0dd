// Stand-in for ARCore's com.google.ar.core.exceptions.UnavailableUserDeclinedInstallationException
// (ARCore is a device service no registry serves): the user declined installing ARCore.
package com.google.ar.core.exceptions;

public class UnavailableUserDeclinedInstallationException extends UnavailableException {
    public UnavailableUserDeclinedInstallationException() {
        super();
    }
}
