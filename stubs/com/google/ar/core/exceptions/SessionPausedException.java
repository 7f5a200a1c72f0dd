// Stand-in for com.google.ar.core.exceptions.SessionPausedException (ARCore, not served by the
// registry): a paused session was asked for a frame.
package com.google.ar.core.exceptions;

public class SessionPausedException extends IllegalStateException {
}
