package com.yahoo.canvass;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.yahoo.canvass.api.CookieProvider;
import com.yahoo.canvass.api.CookieRefreshListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Test helper: the comments server, answering each request path with the JSON that a test gives it
 * (404 for the rest), inside the client handed to {@code Canvass.Config}.
 */
final class FakeCanvassServer implements Interceptor {
    final List<Request> requests = new ArrayList<>();
    private final Map<String, String> bodies = new HashMap<>();

    FakeCanvassServer answer(String pathSuffix, String json) {
        bodies.put(pathSuffix, json);
        return this;
    }

    /** The signed-in user's Y/T cookies as the host app hands them over. */
    static CookieProvider cookies() {
        return new CookieProvider() {
            @Override
            public String getYTCookies() {
                return "Y=v=1; T=z=1";
            }

            @Override
            public void refreshCookies(CookieRefreshListener listener) {
                listener.onSuccess();
            }
        };
    }

    /**
     * Runs the main looper until {@code done} holds (at most 5 s): the client's calls answer on
     * OkHttp's own threads, and their results come back through the main looper.
     */
    static void awaitMain(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < deadline);
    }

    OkHttpClient client() {
        return new OkHttpClient.Builder().addInterceptor(this).build();
    }

    @Override
    public Response intercept(Chain chain) {
        Request request = chain.request();
        synchronized (requests) {
            requests.add(request);
        }
        String path = request.url().encodedPath();
        String body = null;
        for (Map.Entry<String, String> entry : bodies.entrySet()) {
            if (path.endsWith(entry.getKey())) {
                body = entry.getValue();
            }
        }
        return new Response.Builder()
                .request(request)
                .protocol(Protocol.HTTP_1_1)
                .code(body == null ? 404 : 200)
                .message(body == null ? "Not Found" : "OK")
                .body(ResponseBody.create(body == null ? "{}" : body, MediaType.get("application/json")))
                .build();
    }
}
