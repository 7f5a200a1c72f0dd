/*
 * Passes two ARCore unavailability exceptions through ARSessionException.getARFatalError and
 * checks that both get the same string resource, while the wrapped exception's message tells them
 * apart: an outdated ARCore asks for an update, and the generic UnavailableException is reported
 * as an unknown failure.
 */
package com.mellabex.arsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.ar.core.exceptions.UnavailableApkTooOldException;
import com.google.ar.core.exceptions.UnavailableException;
import com.mellabex.arsdk.core.ARFatalErrorResult;
import com.mellabex.arsdk.exceptions.ARSessionException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ARSessionExceptionTest {
    @Test
    public void eachArCoreCauseGetsItsOwnMessageUnderOneString() {
        ARFatalErrorResult old = ARSessionException.Companion.getARFatalError(new UnavailableApkTooOldException("v1"));
        ARFatalErrorResult other = ARSessionException.Companion.getARFatalError(new UnavailableException("x"));

        assertEquals(R.string.oath__unfortunately_your_device_does_not_support_arcore, old.getResId());
        // The resource ID alone cannot tell the causes apart; only the message can.
        assertEquals(old.getResId(), other.getResId());
        assertTrue(old.getException().getMessage().contains("Please update ARCore"));
        assertTrue(other.getException().getMessage().contains("Failed to create AR session (unknown)"));
    }
}
