package omid;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dratemex.mobile.client.android.om.OMSDK;
import com.iab.omid.library.verizonmedia.b.b_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/** The OM SDK's activation (the video SDK's start-up call) has the screen's broadcasts reach the measurement's
 *  screen state: off, then on again when the screen comes on unlocked or the user unlocks it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScreenStateReceiverTest {

    private static void broadcast(Application app, String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void activationFollowsTheScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Field instance = OMSDK.class.getDeclaredField("instance"); // activated once a process: again on this app
        instance.setAccessible(true);
        instance.set(null, null);
        OMSDK.createAndActivateOMSDK(app);

        broadcast(app, Intent.ACTION_SCREEN_OFF);
        assertTrue(b_2.instance.screenOff);
        broadcast(app, Intent.ACTION_USER_PRESENT);
        assertFalse(b_2.instance.screenOff);
        broadcast(app, Intent.ACTION_SCREEN_OFF);
        broadcast(app, Intent.ACTION_SCREEN_ON);
        assertFalse(b_2.instance.screenOff);
    }
}
