package com.yahoo.mobile.client.android.newsabu.io.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.yahoo.mobile.client.android.newsabu.io.factory.ContentProviderFactory;
import com.yahoo.mobile.client.android.newsabu.io.factory.StreamControllerFactory;
import com.yahoo.mobile.client.android.newsabu.io.request.JsonHttpClientFactory;
import com.yahoo.mobile.client.android.newsabu.model.content.Category;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.model.content.NewsFeed;
import com.yahoo.mobile.client.android.newsabu.model.content.Poll;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.NewsStandInServer;

/**
 * Runs the stream controller's jobs the way the app joins them, against the news stand-in server
 * (stubs/server): the controller starts the service, the service runs the processor, the processor
 * stores its result and broadcasts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ProcessorServiceJobs {
    protected NewsStandInServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = NewsStandInServer.start(0, new File(NewsStandInServer.DEFAULT_DATA));
        JsonHttpClientFactory.MOCK_SERVER_PORT = server.getPort();
        JsonHttpClientFactory.setEnableMockableClient(true);
        // the JVM's proxy for plain-http hosts, as the start has it: this server
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() throws Exception {
        // the AsyncTask loads and data requests that the test started end first, as the screen tests' do
        com.yahoo.mobile.client.android.newsabu.activity.ServerScreenTestBase.waitForScreenWork();
        JsonHttpClientFactory.setEnableMockableClient(false);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    /** Runs the service intent the controller started and waits for one of the given broadcasts. */
    protected Intent runService(String... answers) throws InterruptedException {
        // the request the answers belong to; other services that the app started meanwhile (its sign-in listeners) are passed over
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && !answers[0].startsWith(started.getAction() + "_")) {
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull("the controller started no service", started);
        final List<Intent> received = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        };
        IntentFilter filter = new IntentFilter();
        for (String answer : answers) {
            filter.addAction(answer);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        Robolectric.buildService(ProcessorService.class, started).create().startCommand(0, 1);
        for (int i = 0; i < 500 && received.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        assertEquals("broadcasts", 1, received.size());
        return received.get(0);
    }

    /** Runs the main looper until one answer (a result or an error) came back, at most 5 s. */
    protected static void await(List<?> got) throws InterruptedException {
        for (int i = 0; i < 250 && got.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, got.size());
    }
}
