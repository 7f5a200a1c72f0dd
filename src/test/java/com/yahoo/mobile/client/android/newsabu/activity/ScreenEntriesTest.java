/*
 * Checks, through the package manager's resolution of the app's own manifest, which activity the
 * system picks for the launcher, for browsable view links of several schemes, and for the
 * experiments action, and that unknown links match nothing. resolve keeps each query to this
 * package; target also requires exactly one match and returns its class name.
 */
package com.yahoo.mobile.client.android.newsabu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How the system reaches the app's screens: the launcher, deep links and the experiments action. */
@RunWith(RobolectricTestRunner.class)
public class ScreenEntriesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private List<ResolveInfo> resolve(Intent intent) {
        // Limits the query to this app's package, so handlers from other packages are not counted.
        intent.setPackage(context.getPackageName());
        // MATCH_DEFAULT_ONLY keeps only filters with the default category, as startActivity would
        // need.
        return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    }

    private String target(Intent intent) {
        List<ResolveInfo> found = resolve(intent);
        // More than one match would make the system ask the user to choose, so the test requires
        // exactly one.
        assertEquals(intent.toString(), 1, found.size());
        return found.get(0).activityInfo.name;
    }

    @Test
    public void launcherAndDeepLinksOpenTheMainScreen() {
        String main = "com.yahoo.mobile.client.android.newsabu.activity.MainControlActivity";
        assertEquals(main, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                .getComponent().getClassName());
        for (String link : new String[] {"ytwnews://story/abc", "yhkinfohub://cavideo/v1", "yaunews://weather",
                "ytwnews://youcardlist?tags=x", "https://news.example/story/abc"}) {
            // The browsable category is added, as the system adds it for links followed from a
            // browser.
            assertEquals(link, main, target(new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                    .addCategory(Intent.CATEGORY_BROWSABLE)));
        }
    }

    @Test
    public void unknownLinksAreNotTaken() {
        // A known scheme with an unknown host, and an unknown scheme, must both resolve to no
        // activity in this app.
        assertTrue(resolve(new Intent(Intent.ACTION_VIEW, Uri.parse("ytwnews://unknown/abc"))).isEmpty());
        assertTrue(resolve(new Intent(Intent.ACTION_VIEW, Uri.parse("otherapp://story/abc"))).isEmpty());
    }

    @Test
    public void experimentsActionOpensTheSettingsScreen() {
        assertEquals("com.yahoo.mobile.client.android.newsabu.activity.SettingsActivity",
                target(new Intent("com.yahoo.android.newsabu.action.preference.experiments")));
    }
}
