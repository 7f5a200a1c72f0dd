package com.yahoo.canvass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import org.robolectric.RuntimeEnvironment;
import com.yahoo.canvass.api.Canvass;
import com.yahoo.canvass.stream.data.service.CanvassInjector;
import com.yahoo.canvass.stream.external.api.CanvassParams;
import okhttp3.Request;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CanvassHeadlessTest {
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
                .build());
    }

    @After
    public void tearDown() {
        System.clearProperty("canvass.apiEndpoint");
    }

    private static CanvassParams params(String namespace) {
        return new CanvassParams.Builder().namespace(namespace).contextId("ctx-1").build();
    }

    @Test
    public void initBuildsTheComponentThatTheScreensUse() {
        assertTrue(Canvass.isInitialized());
        assertNotNull(CanvassInjector.getDaggerStreamComponent());
        assertSame(CanvassInjector.getDaggerStreamComponent().canvassUser(),
                CanvassInjector.getDaggerStreamComponent().canvassUser());
    }

    @Test
    public void totalMessageCountComesFromTheServer() {
        server.answer("/ns/news/contexts/ctx-1/messages/count", "{\"canvassMessages\":{\"count\":42}}");

        int count = Canvass.getInstance().getTotalMessageCount(params("news")).blockingGet();

        assertEquals(42, count);
        Request request = server.requests.get(server.requests.size() - 1);
        assertEquals("http://127.0.0.1:1337/ns/news/contexts/ctx-1/messages/count", request.url().newBuilder().query(null).build().toString());
    }

    @Test
    public void countsNeedANamespace() {
        assertThrows(IllegalArgumentException.class, () -> Canvass.getInstance().getTotalMessageCount(params(" ")));
    }
}
