/*
 * Tests the NPS survey flow through the OASurveyManager singleton and OASurveyActivity.
 * updateConfig sets the survey address, startSurveyForResult launches the survey screen from a
 * host activity, and handleUrl keeps the screen open for pages under the survey address but
 * finishes it with RESULT_OK for another host. The manager is shared across the tests, which sleep
 * briefly after each config change before asking for a survey. The other tests cover cancelling
 * with back, a survey host that is not offered, and skip history that matches whole addresses.
 */
package com.quatador.mobile.analytics.nps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SurveyTest {

    /** A configured survey on an allowed domain starts the survey screen; leaving the allowed domains ends it OK. */
    @Test
    public void configuredSurveyRunsToTheEnd() throws Exception {
        OASurveyManager manager = OASurveyManager.getInstance();
        manager.updateConfig(RuntimeEnvironment.getApplication(),
                new OASurveyConfig.Builder().setSurveyUri(Uri.parse("https://survey.example/nps")).build());
        Thread.sleep(5); // past the last check (no minimum delay)
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The request code 7 is passed through; true means the survey was offered and the launch
        // intent was recorded on the host.
        assertTrue(manager.startSurveyForResult(host, 7));
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(OASurveyActivity.class.getName(), started.getComponent().getClassName());

        // Building the survey screen from the launched intent carries its extras, from which
        // baseUrl comes.
        OASurveyActivity survey = Robolectric.buildActivity(OASurveyActivity.class, started).setup().get();
        assertTrue(survey.baseUrl.startsWith("https://survey.example/nps"));
        // A page under the survey address keeps the screen open.
        survey.handleUrl(Uri.parse("https://survey.example/nps/page2"));
        assertFalse(survey.isFinishing());
        // A page on another host finishes the screen with RESULT_OK.
        survey.handleUrl(Uri.parse("https://elsewhere.example/"));
        assertTrue(survey.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(survey).getResultCode());
    }

    /** Back on the first page cancels; a survey not on an allowed domain is never offered. */
    @Test
    public void backCancelsAndOtherDomainsAreNotOffered() throws Exception {
        // The intent is built by hand, without the manager; the base URL extra key is the
        // activity's full class name followed by ".base-url".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OASurveyActivity.class)
                .putExtra("com.quatador.mobile.analytics.nps.OASurveyActivity.base-url", "https://survey.example/nps");
        ActivityController<OASurveyActivity> controller = Robolectric.buildActivity(OASurveyActivity.class, intent).setup();
        // On the first page, back finishes the screen with RESULT_CANCELED.
        controller.get().onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());

        OASurveyManager.getInstance().updateConfig(RuntimeEnvironment.getApplication(),
                new OASurveyConfig.Builder().setSurveyUri(Uri.parse("https://survey.other/nps")).build());
        Thread.sleep(5);
        // With the survey.other address configured, isSurveyAvailable is false.
        assertFalse(OASurveyManager.getInstance().isSurveyAvailable(RuntimeEnvironment.getApplication()));
    }

    /** A new survey whose address begins an earlier one's is recorded when skipped and offered. */
    @Test
    public void surveyHistoryMatchesWholeAddresses() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        OASurveyManager manager = OASurveyManager.getInstance();
        manager.updateConfig(host, new OASurveyConfig.Builder().setSurveyUri(Uri.parse("https://survey.example/nps2")).build());
        // Skipping records nps2 in the history before the shorter address is configured.
        manager.onSurveySkipped(host);
        manager.updateConfig(host, new OASurveyConfig.Builder().setSurveyUri(Uri.parse("https://survey.example/nps")).build());
        Thread.sleep(5);
        assertTrue(manager.isSurveyAvailable(host));
        manager.onSurveySkipped(host);
        // The history is one string of addresses, each followed by ";" in skip order; endsWith
        // allows entries from earlier tests in front.
        assertTrue(SurveyPrefs.getInstance().getHistory(host).endsWith("https://survey.example/nps2;https://survey.example/nps;"));
    }
}
