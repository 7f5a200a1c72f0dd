package com.yahoo.canvass;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import androidx.recyclerview.widget.RecyclerView;
import com.yahoo.canvass.api.Canvass;
import com.yahoo.canvass.stream.external.api.CanvassParams;
import com.yahoo.canvass.widget.carousel.ui.view.views.Carousel;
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
public class CanvassCarouselTest {
    private static final String MESSAGE =
            "{\"messageId\":\"%s\",\"contextId\":\"ctx-1\",\"namespace\":\"news\",\"index\":\"i-%s\","
                    + "\"meta\":{\"type\":\"TEXT\",\"createdAt\":1700000000,\"author\":{\"guid\":\"u-%s\",\"nickname\":\"User %s\"}},"
                    + "\"details\":{\"userText\":\"%s\"},"
                    + "\"reactionStats\":{\"upVoteCount\":1,\"downVoteCount\":0,\"abuseVoteCount\":0,\"replyCount\":0}}";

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

    private static String message(String id, String text) {
        return String.format(MESSAGE, id, id, id, id, text);
    }

    @Test
    public void carouselShowsTopCommentsUpToItsLimit() throws Exception {
        server.answer("/ns/news/contexts/ctx-1/messageswithreplies",
                "{\"canvassMessages\":[" + message("m1", "one") + "," + message("m2", "two") + "," + message("m3", "three") + "],"
                        + "\"total\":{\"count\":3}}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Carousel carousel = new Carousel(host);
        CanvassParams params = new CanvassParams.Builder().namespace("news").contextId("ctx-1").carouselItemLimit(2).build();

        Canvass.getInstance().initializeCarousel(params, carousel);
        RecyclerView cards = carousel.findViewById(R.id.canvass_carousel_stream);
        FakeCanvassServer.awaitMain(() -> cards.getAdapter().getItemCount() > 0);

        assertEquals(2, cards.getAdapter().getItemCount());
    }
}
