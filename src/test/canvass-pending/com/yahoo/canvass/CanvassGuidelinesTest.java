package com.yahoo.canvass;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;
import com.yahoo.canvass.api.Canvass;
import com.yahoo.canvass.stream.ui.view.activity.GuidelinesActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CanvassGuidelinesTest {
    private final FakeCanvassServer server = new FakeCanvassServer();

    @Before
    public void setUp() {
        System.setProperty("canvass.apiEndpoint", "Mock");
        Canvass.init(new Canvass.Config.Builder()
                .context(RuntimeEnvironment.getApplication())
                .cookieProvider(FakeCanvassServer.cookies())
                .oAuthApiKey("test-key")
                .oAuthApiSecret("test-secret")
                .okHttpClient(server.client())
                .threadPool(Runnable::run)
                .userAuthenticationListener(activity -> { })
                .build());
    }

    @After
    public void tearDown() {
        System.clearProperty("canvass.apiEndpoint");
    }

    @Test
    public void guidelinesScreenShowsTheRules() {
        GuidelinesActivity screen = Robolectric.buildActivity(GuidelinesActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        TextView practices = screen.findViewById(R.id.guideline_practices_text);
        assertTrue(practices.getText().length() > 0);
    }
}
