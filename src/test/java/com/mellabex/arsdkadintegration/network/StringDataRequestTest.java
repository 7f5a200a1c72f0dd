/*
 * Starts a loopback HttpsServer once for the class, using a freshly generated self-signed
 * certificate, and points HttpsURLConnection's process-wide default socket factory at a TLS
 * context that trusts it; the previous factory is restored after the tests. Three routes serve a
 * gzip-encoded JSON body, an empty body, and a 404 with a text body. The tests check that
 * StringDataRequest returns the decompressed body both synchronously and through its future, and
 * that it throws HttpError carrying the status and body, or EmptyResponseException naming the URL.
 */
package com.mellabex.arsdkadintegration.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mellabex.arsdk.exceptions.NetworkException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** The ad integration's HTTPS GET against a local HTTPS server with a throw-away certificate. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's own TLS on both ends
public class StringDataRequestTest {
    private static HttpsServer server;
    private static SSLSocketFactory previousFactory;
    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        // createTempFile only reserves a unique name; the file is then deleted and the same path
        // is made into a directory for the keystore.
        File dir = File.createTempFile("arsdk-tls", "");
        dir.delete();
        dir.mkdirs();
        File store = new File(dir, "server.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-alias", "local", "-keyalg", "RSA", "-keysize", "2048", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", "secret", "-keypass", "secret",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-validity", "2")
                .redirectErrorStream(true).start();
        // waitFor returns false if keytool has not ended within 60 s. Its exit code is not
        // checked, so a keytool failure would surface when the store is loaded.
        assertTrue(keytool.waitFor(60, TimeUnit.SECONDS));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keyStore.load(in, "secret".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "secret".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The trust managers are built from the same keystore, so the self-signed certificate
        // serves as its own trust anchor.
        trust.init(keyStore);
        SSLContext tls = SSLContext.getInstance("TLS");
        // A null SecureRandom makes the context use the default source of randomness.
        tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);

        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/experience.json", exchange -> {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write("[{\"uid\":\"exp-1\"}]".getBytes(StandardCharsets.UTF_8));
            }
            // This header tells the client that the body is gzip-compressed, so it must decompress
            // it to get the plain JSON compared in the test.
            exchange.getResponseHeaders().add("Content-Encoding", "gzip");
            send(exchange, 200, zipped.toByteArray());
        });
        server.createContext("/empty", exchange -> send(exchange, 200, new byte[0]));
        server.createContext("/missing", exchange -> send(exchange, 404, "no such ad".getBytes(StandardCharsets.UTF_8)));
        server.start();
        // The base uses the name localhost rather than the loopback IP so that it matches the
        // certificate's SAN.
        base = "https://localhost:" + server.getAddress().getPort();

        previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        // The default factory applies to HttpsURLConnection instances created after this call,
        // which includes those made by the requests under test.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws java.io.IOException {
        // In HttpExchange a length of 0 means a chunked body of any size and -1 means no body, so
        // an empty body must be sent as -1; writing zero bytes afterwards is harmless.
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @AfterClass
    public static void stopServer() {
        // Restores the previous factory first, so later test classes in the same JVM do not keep
        // trusting this certificate.
        HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
        server.stop(0);
    }

    @Test
    public void getReturnsTheUnzippedBody() throws Exception {
        assertEquals("[{\"uid\":\"exp-1\"}]", new StringDataRequest(base + "/experience.json", 0).executeSync());
        assertEquals("[{\"uid\":\"exp-1\"}]",
                new StringDataRequest(base + "/experience.json", 0).executeAsync(null).get(30, TimeUnit.SECONDS));
    }

    @Test
    public void errorStatusAndEmptyBodyFail() {
        // Kotlin declares no checked exceptions, so the calls are caught broadly.
        try {
            new StringDataRequest(base + "/missing", 2).executeSync();
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof NetworkException.HttpError);
            // The 404 error must carry both the status and the response body text in its message.
            assertTrue(e.getMessage(), e.getMessage().contains("404") && e.getMessage().contains("no such ad"));
        }
        try {
            new StringDataRequest(base + "/empty", 0).executeSync();
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof NetworkException.EmptyResponseException);
            // The empty-body error names the requested path in its message.
            assertTrue(e.getMessage().contains("/empty"));
        }
    }
}
