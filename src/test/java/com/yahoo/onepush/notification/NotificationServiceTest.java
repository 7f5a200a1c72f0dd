/*
 * These tests drive the notification library's comet path over real HTTP on localhost:
 * registration and delivery against NewsStandInServer, and the reactions of HttpTransport and
 * Client to bad handshake answers from a JDK HttpServer. The library keeps its state in statics,
 * so each test first resets the initialized flag, the instance map and the foreground flag.
 * Callbacks arrive from other threads or through the main looper, so results go into blocking
 * queues. next() alternates between running main-looper work and short polls until an item
 * appears.
 */
package com.yahoo.onepush.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.yahoo.onepush.notification.comet.CometException;
import com.yahoo.onepush.notification.comet.CometService;
import com.yahoo.onepush.notification.comet.client.Client;
import com.yahoo.onepush.notification.comet.message.Message;
import com.yahoo.onepush.notification.comet.transport.HttpTransport;
import com.yahoo.onepush.notification.comet.transport.Transport;
import com.yahoo.onepush.notification.registration.IRegistrationMessageListener;
import com.yahoo.onepush.notification.registration.PrivateCometService;
import com.yahoo.onepush.notification.registration.RegisterOperationContext;
import com.yahoo.onepush.notification.registration.Registration;
import com.yahoo.onepush.notification.registration.credential.YahooGUIDCredential;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import server.NewsStandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationServiceTest {

    /** The library's state is process-wide: each test initializes it on its own application. */
    @Before
    public void freshLibrary() {
        // Returns the static flags and instance cache to their starting values, because static
        // fields can carry over from an earlier test in the same process.
        NotificationService.initialized.set(false);
        NotificationService.instances.clear();
        NotificationActivityLifecycleCallbacks.foreground = false;
    }

    /**
     * Tries up to 200 rounds of 50 ms, about 10 seconds, and fails through assertNotNull if
     * nothing arrives. Each round first runs pending main-looper work, because callbacks posted
     * there would never run while the test thread blocks in poll.
     */
    private static <T> T next(BlockingQueue<T> queue) throws InterruptedException {
        T item = null;
        for (int i = 0; i < 200 && item == null; i++) {
            ShadowLooper.idleMainLooper();
            item = queue.poll(50, TimeUnit.MILLISECONDS);
        }
        assertNotNull(item);
        return item;
    }

    /** A backend publishes to a comet channel (a plain Bayeux POST to the server). */
    private static void publish(int port, String channel, JSONObject data) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://localhost:" + port + "/comet").openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(new JSONArray().put(new JSONObject().put("channel", channel).put("data", data)).toString()
                    .getBytes(StandardCharsets.UTF_8));
        }
        // The server's reply is a JSON array whose first object must report delivered = 1, so a
        // publish to a channel with no live subscription fails right here.
        assertEquals(1, new JSONArray(new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getJSONObject(0).getInt("delivered"));
    }

    /** With the app in the foreground, register subscribes the user's mailbox over comet (the comet_server_url
     *  setting); a message published to it reaches the registration's listener with its topic; the app's pause and
     *  resume stop and restart the polling; a second register of the same user gives the same registration. */
    @Test
    public void registerThenReceiveOverComet() throws Exception {
        NewsStandInServer server = NewsStandInServer.start(0, new JSONObject());
        Registration registration = null;
        try {
            Application app = RuntimeEnvironment.getApplication();
            // The comet server URL is stored in the library's shared preferences before initialize
            // and register, and points at the local server's /comet path.
            app.getSharedPreferences(NotificationService.SHARED_PREFERENCE_FILE, 0).edit()
                    .putString(PrivateCometService.SERVER_URL_KEY, "http://localhost:" + server.getPort() + "/comet").commit();
            NotificationService.initialize(app, Log.Level.ERROR);
            ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup(); // foreground

            NotificationService service = NotificationService.getInstance("news", "comet");
            BlockingQueue<Object[]> completed = new LinkedBlockingQueue<>();
            YahooGUIDCredential user = new YahooGUIDCredential("guid1", "T=token");
            // The callback receives the RegisterOperationContext and the Registration, which are
            // queued together as one pair for next().
            service.register(user, NotificationType.PUSH, (context, result) -> completed.add(new Object[] {context, result}));
            Object[] done = next(completed);
            assertEquals(OperationError.ERR_OK, ((RegisterOperationContext) done[0]).getErrorCode());
            registration = (Registration) done[1];
            // The channel combines the service name and the GUID: "news" and "guid1" give
            // /news/guid1.
            assertEquals("/news/guid1", registration.getCometChannel());

            BlockingQueue<String> received = new LinkedBlockingQueue<>();
            service.listenToRegistration(registration, new IRegistrationMessageListener() {
                @Override public void onInvalidCredential(Registration r) { }
                @Override public void onMessage(String topic, NotificationType type, JSONObject json) {
                    received.add(topic + ":" + json.optString("title"));
                }
            });
            // meta.topic in the published data becomes the listener's topic, and title stays in
            // the JSON, which yields "breaking:Hello".
            publish(server.getPort(), "/news/guid1", new JSONObject("{\"meta\":{\"topic\":\"breaking\"},\"title\":\"Hello\"}"));
            assertEquals("breaking:Hello", next(received));

            // in the background the client stops polling once the held connect ends; resumed, it gets what waited
            screen.pause();
            // The sleep must outlast the connect request the server is holding open, so that
            // polling has stopped before the next publish.
            Thread.sleep(2500);
            publish(server.getPort(), "/news/guid1", new JSONObject("{\"title\":\"Later\"}"));
            // While the activity is paused, nothing may reach the listener within 500 ms.
            assertNull(received.poll(500, TimeUnit.MILLISECONDS));
            screen.resume();
            // This message has no meta.topic, so the listener gets a null topic, which string
            // concatenation turns into "null".
            assertEquals("null:Later", next(received));

            service.register(user, NotificationType.PUSH, (context, result) -> completed.add(new Object[] {context, result}));
            // Registering the same credential again must return the identical Registration object,
            // not an equal copy.
            assertSame(registration, next(completed)[1]);
        } finally {
            // The registration's comet service is closed in finally, so its polling stops even
            // after a failed assertion, and only then is the server stopped.
            if (registration != null) {
                registration.getPrivateCometSerivce().close();
            }
            server.stop();
        }
    }

    /** A server that answers the handshake without a body (204, gzip) fails it: the listeners hear of it and
     *  the lane is free for the next handshake. */
    @Test
    public void answerWithoutBodyFailsTheHandshake() throws Exception {
        // Port 0 picks a free port. Every /comet request gets status 204 with no body (length -1)
        // and a gzip Content-Encoding header.
        HttpServer http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        http.createContext("/comet", exchange -> {
            exchange.getResponseHeaders().add("Content-Encoding", "gzip");
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        http.start();
        try {
            HttpTransport transport = new HttpTransport("http://localhost:" + http.getAddress().getPort() + "/comet");
            BlockingQueue<String> failed = new LinkedBlockingQueue<>();
            transport.addListener(new Transport.TransportListener() {
                @Override public void onReceive(List<Message> messages) { }
                @Override public void onFailureToSend(List<Message> messages, CometException e) {
                    failed.add(messages.get(0).getChannel());
                }
            });
            transport.send(Message.createMessage("/meta/handshake", null));
            // The failure listener receives the list that was sent; its first message's channel
            // must be the handshake, and it must arrive within 5 seconds.
            assertEquals("/meta/handshake", failed.poll(5, TimeUnit.SECONDS));
            // After the failure, c2sBusy must be false, so the failed handshake does not hold the
            // client-to-server lane against later sends.
            assertFalse(transport.c2sBusy.get());
        } finally {
            http.stop(0);
        }
    }

    /** A subscribe made before there is a session waits for the handshake; a server that refuses the handshake
     *  and advises no reconnect ends the session, and the subscribe's listener hears that it failed. */
    @Test
    public void aSubscribeWaitingForARefusedHandshakeFails() throws Exception {
        // The handler blocks on this latch, for at most 5 seconds, so the refusal cannot arrive
        // before subscribe has queued behind the pending handshake.
        CountDownLatch queued = new CountDownLatch(1);
        HttpServer http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        http.createContext("/comet", exchange -> {
            try {
                queued.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // A handshake reply with successful false and reconnect advice "none".
            byte[] body = "[{\"channel\":\"/meta/handshake\",\"successful\":false,\"advice\":{\"reconnect\":\"none\"}}]"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        try {
            NotificationService.initialize(RuntimeEnvironment.getApplication(), Log.Level.ERROR);
            Client client = new Client("http://localhost:" + http.getAddress().getPort() + "/comet",
                    new Client.ClientIdStorage() {
                        // The storage keeps nothing: it never returns a saved id, and it drops
                        // every update.
                        @Override public String getRecentClientId() { return ""; }
                        @Override public void updateRecentClientId(String id) { }
                    });
            // The test sets the connection manager's active flag itself; no activity is started in
            // this test.
            client.connectionManager.active.set(true);
            BlockingQueue<CometException> failed = new LinkedBlockingQueue<>();
            client.subscribe("/news/guid1", new CometService.OperationListener() {
                @Override public void onSuccess() { }
                @Override public void onFailure(CometException e) { failed.add(e); }
            }, message -> { });
            // Releases the server's answer only after subscribe has returned.
            queued.countDown();
            // The subscribe's onFailure must deliver a CometException within next()'s wait.
            next(failed);
        } finally {
            http.stop(0);
        }
    }
}
