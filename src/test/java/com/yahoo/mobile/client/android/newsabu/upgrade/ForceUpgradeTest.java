/*
 * Drives the app's upgrade prompt under Robolectric. Each test replaces the remote config's
 * original snapshot with one that holds only a force_upgrade JSON object, launches the main
 * screen, and builds the ForceUpgradeActivity intent it started. setUp saves the real snapshot and
 * tearDown puts it back. Both also clear UpgradeHelper's static instance so each launch reads the
 * config afresh. A soft prompt (ignorable true) shows the config's texts, and its cancel finishes
 * the activity and stops a later launch from asking again. A hard prompt (ignorable false) has no
 * cancel, and its OK opens the take-over app's deep link, or its store page when the link is
 * empty.
 */
package com.yahoo.mobile.client.android.newsabu.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.yahoo.android.yconfig.ConfigManager;
import com.yahoo.android.yconfig.internal.ConfigManagerImpl;
import com.yahoo.android.yconfig.internal.ExperimentsDataStore;
import com.yahoo.android.yconfig.internal.PropertyKey;
import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.activity.ServerScreenTestBase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.HashMap;

/** The remote config's force_upgrade asks for an upgrade when the app opens; a soft one can be put off, a hard one can't. */
@RunWith(RobolectricTestRunner.class)
public class ForceUpgradeTest extends ServerScreenTestBase {
    private Application app;
    private ConfigManagerImpl config;
    /**
     * The snapshot the config held before the test, put back in tearDown so later tests see the
     * config unchanged.
     */
    private ExperimentsDataStore original;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        config = (ConfigManagerImpl) ConfigManager.getInstance(app);
        // Read before any test calls upgradeConfig, since upgradeConfig overwrites this same slot.
        original = config.snapShots.getOriginalSnapshot();
        resetHelper();
    }

    @After
    public void tearDown() throws Exception {
        config.snapShots.setOriginalSnapshot(original);
        resetHelper();
    }

    /**
     * Clears UpgradeHelper's private static "instance" field so the next use builds a new helper;
     * otherwise a helper made earlier in the run would carry over. Field.set takes null as its
     * target because the field is static.
     */
    private static void resetHelper() throws Exception {
        Field instance = UpgradeHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Sets the remote config's force_upgrade, as its server would give it. */
    private void upgradeConfig(String forceUpgrade) throws Exception {
        HashMap<PropertyKey, Object> values = new HashMap<>();
        // org.json accepts the single-quoted, unquoted-key text the tests pass, so the value
        // becomes a real JSONObject under the app's package name plus "force_upgrade".
        values.put(new PropertyKey(app.getPackageName(), "force_upgrade"), new JSONObject(forceUpgrade));
        // The new store replaces the original snapshot wholesale, so force_upgrade is the only
        // property set.
        config.snapShots.setOriginalSnapshot(new ExperimentsDataStore(values, new HashMap<>(), ""));
    }

    /** Opens the app (the main screen from its launch intent) and returns the upgrade screen it started, if any. */
    private Intent openApp() {
        launch(new Intent(Intent.ACTION_MAIN));
        Intent upgrade = null;
        // Drains every intent in the application's started-activity queue. The last
        // ForceUpgradeActivity intent found is returned, or null if there is none. Draining leaves
        // the queue empty, so a later call sees only its own launch.
        for (Intent started = shadowOf(app).getNextStartedActivity(); started != null;
                started = shadowOf(app).getNextStartedActivity()) {
            if (ForceUpgradeActivity.class.getName().equals(started.getComponent().getClassName())) {
                upgrade = started;
            }
        }
        return upgrade;
    }

    private static View dialog(ForceUpgradeActivity activity) {
        // Runs the pending fragment commit before the lookup by tag. A missing dialog fragment
        // ends in a NullPointerException rather than a null view.
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("force_upgrade_dialog");
        return dialog.getDialog().getWindow().getDecorView();
    }

    @Test
    public void aSoftUpgradeShowsTheConfigsTextAndCancelPutsItOff() throws Exception {
        upgradeConfig("{title:'New version',message:'Please update',confirm:'Update',ignorable:true}");
        Intent asked = openApp();
        ForceUpgradeActivity activity = Robolectric.buildActivity(ForceUpgradeActivity.class, asked).setup().get();
        View root = dialog(activity);
        assertEquals("Please update", ((TextView) root.findViewById(R.id.content)).getText().toString());
        // The soft dialog's button ids are the vertical variants; the hard dialog below uses
        // btnCancel and btnOk.
        assertEquals("Update", ((TextView) root.findViewById(R.id.btnOk_vertical)).getText().toString());

        root.findViewById(R.id.btnCancel_vertical).performClick();
        assertTrue(activity.isFinishing());
        // The helper was not reset after the cancel, so a second launch in the same run starts no
        // upgrade screen.
        assertNull(openApp());
    }

    @Test
    public void aHardUpgradeToAnotherAppOpensItsDeepLinkOrElseItsStorePage() throws Exception {
        upgradeConfig("{message:'This app ends',ignorable:false,eol_take_over_obj:"
                + "{take_over_application:'com.example.next',take_over_deeplink:'newsnext://home'}}");
        ForceUpgradeActivity activity = Robolectric.buildActivity(ForceUpgradeActivity.class, openApp()).setup().get();
        View root = dialog(activity);
        // With ignorable false the cancel button is GONE, so OK is the only way out.
        assertEquals(View.GONE, root.findViewById(R.id.btnCancel).getVisibility());
        root.findViewById(R.id.btnOk).performClick();
        assertEquals("newsnext://home", shadowOf(activity).getNextStartedActivity().getDataString());

        // Needed so the next launch reads the second config rather than reusing the helper built
        // from the first one.
        resetHelper();
        upgradeConfig("{message:'This app ends',ignorable:false,eol_take_over_obj:{take_over_application:'com.example.next',"
                + "take_over_deeplink:''}}");
        activity = Robolectric.buildActivity(ForceUpgradeActivity.class, openApp()).setup().get();
        dialog(activity).findViewById(R.id.btnOk).performClick();
        assertEquals("market://details?id=com.example.next", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
