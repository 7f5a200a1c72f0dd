/*
 * Checks how MRAID commands are recognized. MraidView.handleCommand claims any mraid: address and
 * leaves other addresses alone. FlurryAdMraidCommandFactory maps exact command names to command
 * objects, which read their typed arguments and report whether they need a user click in a given
 * placement.
 */
package com.flurry.android.impl.ads.mraid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.flurry.android.impl.ads.views.MraidView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MraidCommandTest {

    @Test
    public void theViewRunsOnlyMraidAddressesThroughTheFactory() {
        MraidView view = new MraidView(RuntimeEnvironment.getApplication(), MraidView.PlacementType.INLINE);
        assertTrue(view.handleCommand(Uri.parse("mraid://close")));
        // An unknown command name is still consumed because the scheme alone decides; an https
        // address returns false and is left for normal handling.
        assertTrue(view.handleCommand(Uri.parse("mraid://noSuchCommand?x=1")));
        assertFalse(view.handleCommand(Uri.parse("https://ad.example/page")));
    }

    @Test
    public void commandsComeByExactNameAndExpandNeedsAClickOnlyInline() {
        Map<String, String> args = new HashMap<>();
        args.put("w", "320");
        args.put("h", "x");
        args.put("shouldUseCustomClose", "true");
        FlurryAdMraidCommand expand = FlurryAdMraidCommandFactory.create("expand", args, null);
        assertTrue(expand instanceof FlurryAdMraidCommandExpand);
        assertTrue(expand.isCommandDependentOnUserClick(MraidView.PlacementType.INLINE));
        assertFalse(expand.isCommandDependentOnUserClick(MraidView.PlacementType.INTERSTITIAL));
        // Integer arguments parse from text, so "320" gives 320, while "x" cannot parse and yields
        // -1.
        assertEquals(320, expand.getIntFromParamsForKey("w"));
        assertEquals(-1, expand.getIntFromParamsForKey("h"));
        assertTrue(expand.getBooleanFromParamsForKey("shouldUseCustomClose"));
        // Names match case-sensitively, and addEventListener yields no command object, so both
        // calls return null.
        assertNull(FlurryAdMraidCommandFactory.create("Expand", args, null));
        assertNull(FlurryAdMraidCommandFactory.create("addEventListener", args, null));
        // Unlike expand, open needs a user click even in an interstitial placement.
        assertTrue(FlurryAdMraidCommandFactory.create("open", args, null)
                .isCommandDependentOnUserClick(MraidView.PlacementType.INTERSTITIAL));
    }
}
