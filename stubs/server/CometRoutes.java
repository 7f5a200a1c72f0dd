// Stand-in for the comet (Bayeux long-polling) push server that the onepush client posts its JSON message arrays to
// (the library's "comet_server_url" preference: http://<this server>/comet). It hands out sessions (/meta/handshake),
// keeps each session's subscriptions (/meta/subscribe, /meta/unsubscribe), holds a session's /meta/connect until a
// message for it is published or the advised timeout passes, and relays each message published on a channel (a
// non-meta message, e.g. a test's or a backend's POST) to the sessions subscribed to it.
package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CometRoutes {
    /** how long a connect is held when nothing is published, in ms (the advice's timeout) */
    static final long CONNECT_TIMEOUT = 2000;

    private static final class Session {
        final Set<String> channels = new HashSet<>();
        final List<JSONObject> pending = new ArrayList<>();
    }

    private final Map<String, Session> sessions = new HashMap<>();
    private int nextId;

    public CometRoutes(JSONObject data) {
    }

    public void exchange(HttpExchange ex) throws IOException {
        JSONArray answer = new JSONArray();
        try {
            JSONArray messages = new JSONArray(NewsStandInServer.read(ex.getRequestBody()).trim());
            for (int i = 0; i < messages.length(); i++) {
                answer.put(handle(messages.getJSONObject(i), answer));
            }
        } catch (JSONException | InterruptedException e) {
            NewsStandInServer.sendJson(ex, 400, "[{\"successful\":false,\"error\":"
                    + JSONObject.quote("400::" + e.getMessage()) + "}]");
            return;
        }
        NewsStandInServer.sendJson(ex, 200, answer.toString());
    }

    private JSONObject handle(JSONObject message, JSONArray answer) throws JSONException, InterruptedException {
        String channel = message.getString("channel");
        JSONObject reply = new JSONObject().put("channel", channel).putOpt("id", message.opt("id"));
        if (!channel.startsWith("/meta/")) {
            int delivered = publish(channel, message.optJSONObject("data"));
            return reply.put("successful", true).put("delivered", delivered);
        }
        if (channel.equals("/meta/handshake")) {
            String clientId;
            synchronized (this) {
                clientId = "c" + (++nextId);
                sessions.put(clientId, new Session());
            }
            return reply.put("successful", true).put("clientId", clientId).put("version", "1.0")
                    .put("supportedConnectionTypes", new JSONArray().put("long-polling")).put("advice", advice("retry"));
        }
        String clientId = message.optString("clientId");
        Session session;
        synchronized (this) {
            session = sessions.get(clientId);
        }
        reply.put("clientId", clientId);
        if (session == null) {
            return reply.put("successful", false).put("error", "402::Unknown client").put("advice", advice("handshake"));
        }
        switch (channel) {
            case "/meta/subscribe":
            case "/meta/unsubscribe":
                String subscription = message.getString("subscription");
                synchronized (this) {
                    if (channel.equals("/meta/subscribe")) {
                        session.channels.add(subscription);
                    } else {
                        session.channels.remove(subscription);
                    }
                }
                return reply.put("successful", true).put("subscription", subscription);
            case "/meta/connect":
                synchronized (this) {
                    long end = System.currentTimeMillis() + CONNECT_TIMEOUT;
                    while (session.pending.isEmpty() && System.currentTimeMillis() < end) {
                        wait(end - System.currentTimeMillis());
                    }
                    for (JSONObject delivery : session.pending) {
                        answer.put(delivery);
                    }
                    session.pending.clear();
                }
                return reply.put("successful", true).put("advice", advice("retry"));
            case "/meta/disconnect":
                synchronized (this) {
                    sessions.remove(clientId);
                }
                return reply.put("successful", true);
            default:
                return reply.put("successful", false).put("error", "400::Unknown meta channel");
        }
    }

    /** Queues the message for each session subscribed to the channel (or to its parent's "/*") and wakes their connects. */
    private synchronized int publish(String channel, JSONObject data) throws JSONException {
        String parent = channel.substring(0, Math.max(channel.lastIndexOf('/'), 0)) + "/*";
        int delivered = 0;
        for (Session session : sessions.values()) {
            if (session.channels.contains(channel) || session.channels.contains(parent)) {
                session.pending.add(new JSONObject().put("channel", channel).put("data", data));
                delivered++;
            }
        }
        notifyAll();
        return delivered;
    }

    private static JSONObject advice(String reconnect) throws JSONException {
        return new JSONObject().put("reconnect", reconnect).put("interval", 0).put("timeout", CONNECT_TIMEOUT);
    }
}
