/*
 * Sends comet messages by HTTP POST, each request on its own thread, over two independent lanes.
 * The s2c lane carries only /meta/connect, and the c2s lane carries handshakes and batches of
 * other messages. An AtomicBoolean guards each lane, so at most one request per lane is in flight.
 * Other messages queue in c2sBatch, and flushC2sBatch drains the queue whenever the c2s lane is
 * free. RequestThread posts the messages as a JSON array and reads the reply, which may be
 * gzipped. It then either parses the reply into messages for the listeners or reports a
 * CometException. On success and on each handled failure it calls releaseClient, which frees the
 * lane and, for c2s, flushes anything queued meanwhile.
 */
package com.yahoo.onepush.notification.comet.transport;

import android.text.TextUtils;

import com.yahoo.onepush.notification.Log;
import com.yahoo.onepush.notification.comet.CometException;
import com.yahoo.onepush.notification.comet.message.Message;
import com.yahoo.onepush.notification.comet.util.URL;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpTransport extends Transport {

  /**
   * Extra headers added to every request; they are read when each request is built, so a map set
   * later applies to later requests.
   */
  public ConcurrentMap<String, String> headers = new ConcurrentHashMap<String, String>();

  /**
   * Queue of messages waiting for the c2s lane. Copying and clearing happen under its lock, so a
   * message added in between is not lost.
   */
  public final List<Message> c2sBatch = Collections.synchronizedList(new ArrayList<Message>());

  /**
   * Built from mServerEndpoint by the first RequestThread unless setUrl supplied one.
   */
  public URL url = null;

  /**
   * True while a handshake or batch request is in flight.
   */
  public final AtomicBoolean c2sBusy = new AtomicBoolean(false);

  /**
   * True while a connect request is in flight.
   */
  public final AtomicBoolean s2cBusy = new AtomicBoolean(false);

  //string used for logging
  private static final String TAG = "com.yahoo.onepush.notification.comet.transport.HttpTransport";

  public HttpTransport(String serverEndpoint) {
    super(serverEndpoint);
  }

  public final void flushC2sBatch()
  {
    // Only one caller wins the compareAndSet. The others return at once and rely on the winner's
    // releaseClient to flush again once its request ends.
    if(c2sBusy.compareAndSet(false, true)) {
      List<Message> messagesToSend;
      if(c2sBatch.isEmpty()) {
        c2sBusy.set(false);
        // Re-checking after clearing the flag closes a gap. A send could queue messages after the
        // empty check, and its own flush would lose the compareAndSet because the flag was still
        // set; without this, those messages would wait for some later send.
        if(!c2sBatch.isEmpty()) {
          flushC2sBatch();
        }
        return;
      }
      synchronized(c2sBatch) {
        // Everything queued goes in one request: three waiting messages become one POST with a
        // three-element array.
        messagesToSend = new ArrayList<Message>(c2sBatch);
        c2sBatch.clear();
      }
      new RequestThread(messagesToSend).start();
      Log.v(TAG, "flush message mC2SBatchMessagesToSend ...");
    } else {
      Log.d(TAG, "c2s HTTP client is busy");
    }
  }

  public final InputStream wrapResponseStream(HttpURLConnection conn, InputStream inputStream) throws IOException {
    // check if the server sent us something gzipped
    String encoding = conn.getHeaderField("Content-Encoding");
    // Only an exact "gzip" value is decompressed; a missing header or any other encoding is just
    // buffered.
    if(encoding != null && encoding.equals("gzip")) {
      return new GZIPInputStream(inputStream);
    } else {
      return new BufferedInputStream(inputStream);
    }
  }

  public final String buildPostBody(List<Message> messagesToSend)
  {
    // Messages keep list order in the array; an empty list gives "[]".
    JSONArray array = new JSONArray();
    for(int i = 0; i < messagesToSend.size(); i++) {
      JSONObject msg = messagesToSend.get(i).getJsonObject();
      array.put(msg);
    }
    return array.toString();
  }

  public final String readResponseBody(InputStream inputStream)
  {
    String response = "";
    byte[] buff = new byte[1024];
    // collect raw bytes first so multi-byte characters split across reads decode correctly
    ByteArrayOutputStream received = new ByteArrayOutputStream();
    try {
      int readlen = 0;
      // Reads to end of stream in 1024-byte chunks; on an IOException, the catch below still
      // returns whatever bytes arrived before it.
      while((readlen = inputStream.read(buff)) != -1) {
        received.write(buff, 0, readlen);
      }
      response = received.toString();

      Log.d(TAG, "Response body: ");
      Log.d(TAG, response);

      inputStream.close();
    } catch(IOException e) {
      response = received.toString();
      Log.e(TAG, "Error happened reading response: " + e.getMessage());
    }
    return response;
  }

  public final void handleResponse(String resp, List<Message> messagesSent) {
    // The lane is freed before parsing, so a listener that sends again from onReceive finds it
    // free.
    releaseClient(messagesSent);
    List<Message> messagesReceived = new ArrayList<Message>();
    try {
      // The reply must be a JSON array of objects; if the text or any element fails to parse, no
      // message is delivered and the whole sent batch is reported as failed.
      JSONArray messages = new JSONArray(resp.trim());
      for(int i = 0; i < messages.length(); i++) {
        JSONObject msg = messages.getJSONObject(i);
        messagesReceived.add(new Message(msg));
      }
      notifyListeners(messagesReceived);
    } catch (JSONException e) {
      Log.e(TAG, "JSON parse error: " + e.getMessage() + " response: " + resp);
      CometException cometException = new CometException("JSON parse error:" + resp, e);
      notifyListeners(cometException, messagesSent);
    }
  }

  public final void releaseClient(List<Message> messagesSent) {
    // A lone /meta/connect frees the s2c lane; anything else frees c2s and flushes, so a
    // one-element handshake list frees c2s.
    boolean isConnect = (messagesSent.size() <= 1)
        && ("/meta/connect".equals(messagesSent.get(0).getChannel()));
    if(isConnect) {
      Log.v(TAG, "unlock s2c client");
      s2cBusy.set(false);
    } else {
      c2sBusy.set(false);
      Log.v(TAG, "unlock c2s client");
      flushC2sBatch();
    }
  }

  /**
   * Performs one POST on its own thread; mMessagesToSend both picks the lane in releaseClient and
   * is the list reported to listeners on failure.
   */
  public class RequestThread extends Thread {

    public final List<Message> mMessagesToSend;

    public RequestThread(List<Message> messagesToSend) {
      mMessagesToSend = messagesToSend;
    }

    @Override
    public void run() {

      HttpURLConnection conn = null;

      try {
        // Lazy URL creation, double-checked under the transport's own lock so concurrent threads
        // build it once.
        if(url == null) {
          synchronized (HttpTransport.this) {
            if(url == null) {
              url = new URL(mServerEndpoint);
            }
          }
        }
        conn = url.openConnection();
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestProperty("Accept-Encoding","gzip"); // HTTP Gzip compression.

        // set headers for the requests from manager
        for (ConcurrentMap.Entry<String, String> header : headers.entrySet())
        {
          conn.setRequestProperty(header.getKey(), header.getValue());
        }

        // Connect timeout of 5 minutes
        conn.setConnectTimeout(5 * 60 * 1000);

        // format body according to comet and send req
        String body = buildPostBody(mMessagesToSend);
        if (TextUtils.isEmpty(body)) {
          CometException cometException = new CometException("Failed to generate post body");
          HttpTransport.this.releaseClient(mMessagesToSend);
          notifyListeners(cometException, mMessagesToSend);
          return;
        }
        Map<String, List<String>> requestHeaders = conn.getRequestProperties();

        Log.d(TAG, "Request URL: " + mServerEndpoint);
        Log.d(TAG, "Request headers:");
        for (Map.Entry<String, List<String>> entry : requestHeaders.entrySet()) {
          Log.d(TAG, entry.getKey() + ": " + entry.getValue());
        }
        Log.d(TAG, "Request body: ");
        Log.d(TAG, body);

        OutputStream out = new BufferedOutputStream(conn.getOutputStream());
        out.write(body.getBytes());
        out.flush();
        // The body is fully written and closed before getResponseCode, which then waits for the
        // server; for a connect that wait is the long poll.
        out.close();

        int statusCode = conn.getResponseCode();
        // Only 200 counts as success; any other status, including other 2xx codes, takes the error
        // path.
        if (statusCode == 200) {
          InputStream in = wrapResponseStream(conn, conn.getInputStream());
          String resp = readResponseBody(in);
          if(!TextUtils.isEmpty(resp)) {
            handleResponse(resp, mMessagesToSend);
          } else {
            CometException cometException = new CometException("Empty response");
            HttpTransport.this.releaseClient(mMessagesToSend);
            notifyListeners(cometException, mMessagesToSend);
          }
        } else {
          Log.e(TAG, "HTTP status: " + statusCode);
          // getErrorStream is null when the server sent no body; an empty string then selects the
          // message without a body.
          InputStream errorStream = conn.getErrorStream();
          String resp = errorStream == null ? "" : readResponseBody(wrapResponseStream(conn, errorStream));
          if(!TextUtils.isEmpty(resp)) {
            CometException cometException = new CometException("HTTP not 200 OK: " + resp);
            HttpTransport.this.releaseClient(mMessagesToSend);
            notifyListeners(cometException, mMessagesToSend);
          } else {
            CometException cometException = new CometException("HTTP not 200 OK");
            HttpTransport.this.releaseClient(mMessagesToSend);
            notifyListeners(cometException, mMessagesToSend);
          }
        }

      } catch (MalformedURLException e) {
        Log.e(TAG, "Malformed URL: " + mServerEndpoint);
        CometException cometException = new CometException("Malformed URL: " + mServerEndpoint, e);
        HttpTransport.this.releaseClient(mMessagesToSend);
        notifyListeners(cometException, mMessagesToSend);
      } catch (SocketTimeoutException e) {
        Log.e(TAG, "HTTP timeout: " + e.getMessage());
        CometException cometException = new CometException("HTTP timeout", e);
        HttpTransport.this.releaseClient(mMessagesToSend);
        notifyListeners(cometException, mMessagesToSend);
      } catch (IOException e) {
        Log.e(TAG, "HTTP error: " + e.getMessage());
        CometException cometException = new CometException("HTTP connection error", e);
        HttpTransport.this.releaseClient(mMessagesToSend);
        notifyListeners(cometException, mMessagesToSend);
      } finally {
        // Runs after listeners have been notified, since every notification happens inside the
        // try.
        if (conn != null) {
          conn.disconnect();
        }
      }
    }
  }

  /**
   * Keeps the caller's map itself, so its later changes show up in later requests.
   */
  public void setHeaders(ConcurrentMap<String, String> aheaders)
  {
    headers = aheaders;
  }

  public void setUrl(URL aurl)
  {
    url = aurl;
  }

  @Override
  public void send(Message message) {

    String channel = message.getChannel();
    if ("/meta/connect".equals(channel) || "/meta/handshake".equals(channel)) {
      // singletonList cannot be changed; the synchronized wrapper does not alter that.
      List<Message> messagesToSend = Collections.synchronizedList(Collections.singletonList(message));
      if("/meta/connect".equals(channel)) {
        if(s2cBusy.compareAndSet(false, true)) {
          Log.v(TAG, "Sending connect message asynchronously ...");
          new RequestThread(messagesToSend).start();
        } else {
          Log.d(TAG, "There is already one connecting message ongoing");
        }
      } else {
        // when sending handshake, the c2sBusy flag is set to true when sending handshake
        // to prevent unnecessary request sent. The c2sBusy flag is set to false
        // when onFailure or onReceive are called.
        if (c2sBusy.compareAndSet(false, true)) {
          Log.v(TAG, "Sending handshake message asynchronously ...");
          new RequestThread(messagesToSend).start();
        } else {
          CometException cometException = new CometException("http client busy");
          notifyListeners(cometException, messagesToSend);
          Log.d(TAG, "c2s HTTP client is busy");
        }
      }
    } else {
      throw new AssertionError("Channel should either /meta/handshake or /meta/connect");
    }
  }

  @Override
  public void send(List<Message> messages) {
    for (int i = 0; i < messages.size(); i++) {
      String channel = messages.get(i).getChannel();
      if ("/meta/connect".equals(channel) || "/meta/handshake".equals(channel)) {
        throw new AssertionError("Channel should not be neither/meta/handshake nor /meta/connect");
      }
    }
    Log.v(TAG, "Add batch of messages to mC2SBatchMessagesToSend, waiting for sending ...");
    synchronized (c2sBatch) {
      c2sBatch.addAll(messages);
    }
    flushC2sBatch();
  }
}
