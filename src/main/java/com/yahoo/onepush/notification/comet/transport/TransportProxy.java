package com.yahoo.onepush.notification.comet.transport;

import com.yahoo.onepush.notification.comet.CometException;
import com.yahoo.onepush.notification.comet.connection.ConnectionListener;
import com.yahoo.onepush.notification.comet.message.Message;
import com.yahoo.onepush.notification.comet.message.MessageHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Sits between the comet client and the HTTP transport: keeps the request headers, holds
 * messages that need a session until the handshake gives one, and hands every received or failed
 * message to each handler.
 */
public class TransportProxy implements Transport.TransportListener, ConnectionListener {
    public static final String AUTH_TOKEN_HEADER = "Comet-auth-token";
    public static final String COOKIE_HEADER = "Cookie";

    public final HttpTransport transport;
    public final ConcurrentMap<String, String> headers = new ConcurrentHashMap<String, String>();
    public final List<MessageHandler> handlers = Collections.synchronizedList(new ArrayList<MessageHandler>());
    /**
     * Messages queued before a session exists; sent with the client id of the next handshake, or
     * reported as failed to the handlers on a disconnect.
     */
    public final List<Message> waiting = new ArrayList<Message>();
    public String clientId;

    public TransportProxy(String serverUrl) {
        transport = new HttpTransport(serverUrl);
        transport.setHeaders(headers);
        transport.addListener(this);
    }

    public void addListener(MessageHandler handler) {
        handlers.add(handler);
    }

    public void setCustomerHeader(String key, String value) {
        headers.put(key, value);
    }

    public void setYTCookie(String cookie) {
        headers.put(COOKIE_HEADER, cookie);
    }

    public void setAuthToken(String token) {
        if (token == null) {
            headers.remove(AUTH_TOKEN_HEADER);
        } else {
            headers.put(AUTH_TOKEN_HEADER, token);
        }
    }

    /** Sends a handshake or connect message at once. */
    public void send(Message message) {
        transport.send(message);
    }

    /** Sends a batched message; one that lacks a session waits for the next handshake. */
    public void queueSend(Message message) {
        synchronized (waiting) {
            if (message.getClientId() == null || message.getClientId().isEmpty()) {
                if (clientId == null) {
                    waiting.add(message);
                    return;
                }
                message.setClientId(clientId);
            }
        }
        transport.send(Collections.singletonList(message));
    }

    @Override
    public void onReceive(List<Message> messages) {
        for (Message message : messages) {
            for (MessageHandler handler : handlersLastFirst()) {
                handler.onReceive(message);
            }
        }
    }

    @Override
    public void onFailureToSend(List<Message> messages, CometException e) {
        for (Message message : messages) {
            for (MessageHandler handler : handlersLastFirst()) {
                handler.onFailureToSend(message, e);
            }
        }
    }

    /**
     * The connection manager registers after the channel manager; it sees each message first so
     * that the advice a response carries is in place before the channel listeners act on it.
     */
    private List<MessageHandler> handlersLastFirst() {
        List<MessageHandler> list;
        synchronized (handlers) {
            list = new ArrayList<MessageHandler>(handlers);
        }
        Collections.reverse(list);
        return list;
    }

    @Override
    public void onActivate() {
    }

    @Override
    public void onDeactivate() {
    }

    @Override
    public void onDisconnect() {
        List<Message> dropped;
        synchronized (waiting) {
            clientId = null;
            dropped = new ArrayList<Message>(waiting);
            waiting.clear();
        }
        onFailureToSend(dropped, new CometException("disconnect called, will not send other messages"));
    }

    @Override
    public void onSuccessfulHandshake(String id) {
        List<Message> toSend;
        synchronized (waiting) {
            clientId = id;
            toSend = new ArrayList<Message>(waiting);
            waiting.clear();
        }
        for (Message message : toSend) {
            message.setClientId(id);
        }
        if (!toSend.isEmpty()) {
            transport.send(toSend);
        }
    }
}
