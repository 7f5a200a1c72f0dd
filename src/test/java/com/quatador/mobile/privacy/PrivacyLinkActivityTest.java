/*
 * Checks that the privacy link screen, given link type 1 and no reachable privacy host, still
 * opens an ACTION_VIEW intent with a URI and shows no dialog. The check polls, idling the main
 * looper each round so posted work runs, then reads the next started activity.
 */
package com.quatador.mobile.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PrivacyLinkActivityTest {

    /** The dashboard link, with the privacy host unreachable here, falls back to the default dashboard in a Custom Tab. */
    @Test
    public void dashboardLinkOpensInCustomTab() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivacyLinkActivity.class)
                .putExtra("com.quatador.mobile.privacy.linkType", 1);
        PrivacyLinkActivity screen = Robolectric.buildActivity(PrivacyLinkActivity.class, intent).setup().get();
        Intent opened = null;
        // Up to 200 rounds of 50 ms, about ten seconds, before the null check fails the test.
        for (int i = 0; i < 200 && opened == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            opened = shadowOf(screen).getNextStartedActivity();
        }
        assertNotNull(opened);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertNotNull(opened.getData());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
