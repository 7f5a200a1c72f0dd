package com.dratemex.mobile.client.android.player.ui.cast;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.dratemex.mobile.client.android.player.ui.R;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.yahoo.mobile.client.android.newsabu.video.AbuCastControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The cast button opens the player's own controller dialog once a cast device is selected. The device is a
 * stand-in route provider (Google Play services, which publishes the real Cast routes, is not here).
 */
@RunWith(RobolectricTestRunner.class)
public class CastDialogTest {

    /** Stand-in for a Cast receiver: one route that takes Cast's control category for the given receiver app. */
    private static final class StandInCastDevice extends MediaRouteProvider {
        StandInCastDevice(Context context, String category) {
            super(context);
            IntentFilter filter = new IntentFilter();
            filter.addCategory(category);
            setDescriptor(new MediaRouteProviderDescriptor.Builder()
                    .addRoute(new MediaRouteDescriptor.Builder("tv", "Living room TV")
                            .addControlFilter(filter)
                            .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
                            .build())
                    .build());
        }

        @Override
        public RouteController onCreateRouteController(String routeId) {
            return new RouteController() { };
        }
    }

    @Test
    public void castButtonOpensTheControllerDialogForTheSelectedDevice() throws Exception {
        // a router an earlier test class made still holds the framework router of that test
        java.lang.reflect.Field global = MediaRouter.class.getDeclaredField("sGlobal");
        global.setAccessible(true);
        global.set(null, null);
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        FragmentActivity activity = controller.setup().get();
        String category = CastMediaControlIntent.categoryForCast(activity.getString(R.string.cast_app_id));
        MediaRouter router = MediaRouter.getInstance(activity);
        router.addProvider(new StandInCastDevice(activity, category));
        // the cast button of the app's player chrome
        MediaRouteButton button = new AbuCastControl().inflateView(new FrameLayout(activity));
        button.setRouteSelector(new MediaRouteSelector.Builder().addControlCategory(category).build());
        activity.setContentView(button);
        shadowOf(Looper.getMainLooper()).idle();
        for (MediaRouter.RouteInfo route : router.getRoutes()) {
            if (route.getName().equals("Living room TV")) {
                route.select();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(button.performClick());
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment fragment = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CustomMediaRouteControllerDialogFragment) {
                fragment = (DialogFragment) f;
            }
        }
        CustomMediaRouteControllerDialog dialog = (CustomMediaRouteControllerDialog) fragment.getDialog();
        assertTrue(dialog.isShowing());
        // Play and pause wait for the receiver's first status reply.
        assertFalse(((Button) dialog.findViewById(R.id.cast_play_button)).isEnabled());
        assertFalse(((Button) dialog.findViewById(R.id.cast_pause_button)).isEnabled());
    }
}
