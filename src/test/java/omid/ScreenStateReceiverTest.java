package omid;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.iab.omid.library.verizonmedia.b.b_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Screen off and user-present broadcasts reach the measurement listener. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // HomerunApplication is not in the build yet
public class ScreenStateReceiverTest {

    @Test
    public void screenOffAndUnlockAreReported() {
        b_2 listener = new b_2();
        ScreenStateReceiver receiver = new ScreenStateReceiver(listener);
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(listener.screenOff);
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_USER_PRESENT));
        assertFalse(listener.screenOff);
        receiver.onReceive(RuntimeEnvironment.getApplication(), null);
        assertFalse(listener.screenOff);
    }
}
