package com.yahoo.canvass;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import androidx.recyclerview.widget.RecyclerView;
import com.yahoo.canvass.api.Canvass;
import com.yahoo.canvass.stream.ui.view.activity.GifSelectorActivity;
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
public class CanvassGifTest {
    private static final String GIF =
            "{\"id\":\"%s\",\"gifs\":[{\"image\":{\"url\":\"https://media.example/%s.gif\",\"width\":200,\"height\":100,\"mimeType\":\"image/gif\"}}]}";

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
    public void pickerShowsThePopularGifs() throws Exception {
        server.answer("/gifs/popular", "{\"tenor\":{\"offset\":\"2\",\"gifresult\":["
                + String.format(GIF, "g1", "g1") + "," + String.format(GIF, "g2", "g2") + "]}}");

        GifSelectorActivity screen = Robolectric.buildActivity(GifSelectorActivity.class).setup().get();
        RecyclerView grid = screen.findViewById(R.id.show_gif);
        FakeCanvassServer.awaitMain(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);

        assertEquals(2, grid.getAdapter().getItemCount());
    }
}
