/*
 * Runs the client side of the comet session. handshake() obtains a clientId, then connect messages
 * are sent one after another. onReceive merges the advice map from every message, and the handle
 * methods read its "reconnect" entry to choose between disconnecting, scheduling a connect, or
 * scheduling a new handshake. State goes UNCONNECTED to CONNECTING in handshake, to CONNECTED on a
 * successful connect, and back to UNCONNECTED on disconnect or a failed handshake. Each scheduled
 * retry waits the advised interval plus the current backoff; success resets the backoff and
 * failure grows it. Listeners hear of activation, deactivation, disconnect and a successful
 * handshake.
 */
package com.yahoo.onepush.notification.comet.connection;

import com.yahoo.onepush.notification.Log;
import com.yahoo.onepush.notification.NotificationActivityLifecycleCallbacks;
import com.yahoo.onepush.notification.comet.CometException;
import com.yahoo.onepush.notification.comet.channel.Channel;
import com.yahoo.onepush.notification.comet.channel.ChannelManager;
import com.yahoo.onepush.notification.comet.channel.ConnectListener;
import com.yahoo.onepush.notification.comet.channel.HandshakeListener;
import com.yahoo.onepush.notification.comet.message.CreateMessageException;
import com.yahoo.onepush.notification.comet.message.Message;
import com.yahoo.onepush.notification.comet.message.MessageHandler;
import com.yahoo.onepush.notification.comet.transport.TransportProxy;

import advice.Advice;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Connection strategy for comet end.
 */
public class ConnectionManager implements MessageHandler {
    public enum State {
        UNCONNECTED,
        CONNECTING,
        CONNECTED,
    }

    public final ChannelManager channelManager;
    public final TransportProxy transportProxy;

    /**
     * The list is synchronized, but iteration still needs the manual synchronized blocks used
     * below. disconnect and handleSuccessfulHandshake copy the list first, so callbacks run
     * outside the lock.
     */
    public final List<ConnectionListener> listeners = Collections.synchronizedList(new ArrayList<ConnectionListener>());
    public String clientId = null;
    public Advice advice;
    public BackoffStrategy backoffStrategy;
    public State state = State.UNCONNECTED;
    /**
     * Starts from the foreground check and is flipped by activate and deactivate;
     * Client.backoffSubscribe reads it through isActive to skip resubscribing while inactive.
     */
    public AtomicBoolean active;

    public ConnectionManager(ChannelManager channelManager, TransportProxy transportProxy) {
        this.channelManager = channelManager;
        this.transportProxy = transportProxy;

        // Registered so that onReceive sees every message's advice and onFailureToSend sees every
        // send failure.
        this.transportProxy.addListener(this);

        this.advice = new Advice();
        this.backoffStrategy = new BackoffStrategy();
        this.active = new AtomicBoolean(NotificationActivityLifecycleCallbacks.inForeground());
    }

    public void activate() {
        this.active.set(true);

        synchronized (listeners) {
            for (ConnectionListener l : listeners) {
                l.onActivate();
            }
        }

        // Without a session (UNCONNECTED) a clientId must first come from a handshake; otherwise
        // connect resumes polling with the current clientId.
        if (state == State.UNCONNECTED) {
            this.handshake();
        } else {
            this.connect();
        }
    }

    public void addListener(ConnectionListener listener) {
        synchronized (listeners) {
            this.listeners.add(listener);
        }
    }

    public void connect() {
        if (state != State.CONNECTING && state != State.CONNECTED) {
            Log.i(ConnectionManager.class.getName(), "current state: " + state
                    + " is neither CONNECTED nor CONNECTING. Just skip connect");
            return;
        }
        Channel channel = channelManager.getChannel("/meta/connect");
        // The listener is attached to the meta channel before sending, so the reply can reach it.
        channel.addListener(new ConnectListener(this));
        // create a connect message and send
        Message message;
        try {
            message = Message.createMessage("/meta/connect", clientId);
            transportProxy.send(message);
        } catch (CreateMessageException e) {
            Log.e(ConnectionManager.class.getName(), "Create connect message failed: " + e.getMessage());
            /* Connect fails, retry after specified interval. */
            this.scheduleConnect();
            this.backoffStrategy.increaseBackoffTime();
        }
    }

    public void deactivate() {
        this.active.set(false);

        synchronized (listeners) {
            for (ConnectionListener l : listeners) {
                l.onDeactivate();
            }
        }
    }

    public void disconnect() {
        ArrayList<ConnectionListener> listenerArrayList;
        synchronized (listeners) {
            // Snapshot the listeners so onDisconnect callbacks run without holding the lock. They
            // are called before clientId and state are reset.
            listenerArrayList = new ArrayList<ConnectionListener>(listeners);
        }
        for (ConnectionListener listener : listenerArrayList) {
            listener.onDisconnect();
        }
        // only issue the disconnect request if current status is connected
        if (state == State.CONNECTED || state == State.CONNECTING) {
            // create a disconnect message and send it.
            Message message;
            try {
                message = Message.createMessage("/meta/disconnect", clientId);
                transportProxy.queueSend(message);
            } catch (CreateMessageException e) {
                Log.e(ConnectionManager.class.getName(),
                        "Create disconnect message failed: " + e.getMessage());
            }
            // reset clientId once issuing disconnection request regardless of failure status
            setClientId(null);
        }
        // Set state as UNCONNECTED whatever the current state is.
        setState(State.UNCONNECTED);
    }

    public String getClientId() {
        return this.clientId;
    }

    public State getState() {
        return state;
    }

    /**
     * Upon successful connection, set client state as connected
     * and consume the advice to decide next step action.
     * Either deconnect, reconnect or reHandshake
     */
    public void handleSuccessfulConnect() {
        this.backoffStrategy.resetBackoffTime();
        this.setState(State.CONNECTED);
        // "retry" schedules the next connect, which keeps the polling loop going. Any unrecognized
        // value is only logged, so nothing further is scheduled.
        switch (advice.map.get("reconnect")) {
            case "none":
                this.disconnect();
                break;
            case "handshake":
                this.scheduleReHandshake();
                break;
            case "retry":
                this.scheduleConnect();
                break;
            default:
                Log.e(ConnectionManager.class.getName(), "Invalid reconnect advice: "
                        + advice.map.get("reconnect"));
                break;
        }
    }

    public void handleSuccessfulHandshake(Message message) {
        this.backoffStrategy.resetBackoffTime();
        switch (advice.map.get("reconnect")) {
            case "none":
                this.disconnect();
                break;
            case "handshake":
                this.scheduleReHandshake();
                break;
            case "retry":
                // On successful handshake, store the new clientId, notify the listeners
                // and schedule a connect request for given interval
                setClientId(message.getClientId());
                ArrayList<ConnectionListener> listenerArrayList;
                synchronized (listeners) {
                    listenerArrayList = new ArrayList<ConnectionListener>(listeners);
                }
                for (ConnectionListener listener : listenerArrayList) {
                    listener.onSuccessfulHandshake(clientId);
                }
                this.scheduleConnect();
                break;
            default:
                Log.e(ConnectionManager.class.getName(), "Invalid reconnect advice: "
                        + advice.map.get("reconnect"));
                break;
        }
    }

    public void handleUnsuccessfulConnect() {
        switch (advice.map.get("reconnect")) {
            case "none":
                this.disconnect();
                break;
            case "handshake":
                // retry handshake right after it is failure to connect
                this.backoffStrategy.resetBackoffTime();
                this.scheduleReHandshake();
                break;
            case "retry":
                // Unlike connect's own failure path, the increase comes first. A first failed
                // connect therefore already waits interval + 10000 ms.
                this.backoffStrategy.increaseBackoffTime();
                this.scheduleConnect();
                break;
            default:
                Log.e(ConnectionManager.class.getName(), "Invalid reconnect advice: "
                        + advice.map.get("reconnect"));
                break;
        }
    }

    public void handleUnsuccessfulHandshake() {
        if ("none".equals(advice.map.get("reconnect"))) {
            // server advised not to reconnect
            this.disconnect();
        } else {
            // Reset the state and reschedule reHandshake after specified time
            setState(State.UNCONNECTED);
            this.scheduleReHandshake();
            this.backoffStrategy.increaseBackoffTime();
        }
    }

    public void handshake() {
        // The check and the move to CONNECTING happen together under the lock, so concurrent
        // handshake() calls here cannot both get past the check.
        synchronized (this) {
            if (state != State.UNCONNECTED) {
                Log.i(ConnectionManager.class.getName(),
                        "current state: " + state + " is not UNCONNECTED. Just skip handshake");
                return;
            }
            // set the state to connecting
            setState(State.CONNECTING);
        }
        // reset clientId
        setClientId(null);
        // The old clientId, advice and auth token are dropped so the new session starts from the
        // handshake reply alone.
        advice.clear();
        // reset AuthToken to null
        this.transportProxy.setAuthToken(null);
        Channel channel = channelManager.getChannel("/meta/handshake");
        channel.addListener(new HandshakeListener(this));
        // create a handshake message and send
        Message message;
        try {
            // The handshake carries no clientId, because the reply supplies one.
            message = Message.createMessage("/meta/handshake", null);
            transportProxy.send(message);
        } catch (CreateMessageException e) {
            Log.e(ConnectionManager.class.getName(),
                    "Create handshake message failed: " + e.getMessage());
            /* handshake fails, retry after specified interval. */
            this.scheduleReHandshake();
            this.backoffStrategy.increaseBackoffTime();
        }
    }

    public boolean isActive() {
        return this.active.get();
    }

    @Override
    public void onFailureToSend(Message message, CometException e) {
        Throwable cause = e.getCause();
        if (cause instanceof SocketTimeoutException) {
            // A socket timeout overwrites the reconnect advice with "handshake", so the next
            // decision that reads it starts a new session instead of retrying.
            this.advice.map.put("reconnect", "handshake");
        }
    }

    @Override
    public void onReceive(Message message) {
        // copy every advice entry of the message into the current advice
        JSONObject messageAdvice = message.getAdvice();
        if (messageAdvice != null) {
            // optString renders non-string JSON values as text, so a numeric interval such as 0 is
            // stored as "0" for getInterval to parse.
            Iterator<String> keys = messageAdvice.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (key != null) {
                    String value = messageAdvice.optString(key);
                    if (value != null) {
                        this.advice.map.put(key, value);
                    }
                }
            }
        }
    }

    public void setAdvice(Advice advice) {
        this.advice = advice;
    }

    public void setBackoffStrategy(BackoffStrategy backoffStrategy) {
        this.backoffStrategy = backoffStrategy;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setState(State state) {
        this.state = state;
    }

    public final void scheduleConnect() {
        this.backoffStrategy.delayExecute(new ConnectTask(this), getInterval());
    }

    public final int getInterval() {
        // Negative intervals are clamped: "-5" gives 0. delayExecute then adds the backoff, so
        // interval 0 with backoff 20000 waits 20000 ms.
        int interval = Integer.parseInt(advice.map.get("interval"));
        return interval > 0 ? interval : 0;
    }

    public final void scheduleReHandshake() {
        this.backoffStrategy.delayExecute(new ReHandshakeTask(this), getInterval());
    }

}
