/*
 * Base for message transports: it holds the server endpoint and a listener list and passes
 * received messages or send failures on to every registered listener. Subclasses implement the two
 * send methods and call notifyListeners from whichever thread handles a response.
 */
package com.yahoo.onepush.notification.comet.transport;

import com.yahoo.onepush.notification.comet.CometException;
import com.yahoo.onepush.notification.comet.message.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class Transport {

  public final String mServerEndpoint;

  public interface TransportListener {

    void onReceive(List<Message> messages);

    void onFailureToSend(List<Message> messages, CometException e);
  }

  /**
   * The notify methods copy this list under its lock and call listeners outside it. A listener can
   * then add listeners during a callback without blocking, and the added ones wait for the next
   * round.
   */
  public final List<TransportListener> listeners = Collections.synchronizedList(new ArrayList<TransportListener>());

  public Transport(String serverEndpoint)
  {
    mServerEndpoint = serverEndpoint;
  }

  public void addListener(TransportListener l) {
    synchronized (listeners) {
      listeners.add(l);
    }
  }

  public void notifyListeners(List<Message> messages) {
    List<TransportListener> listenersList;
    synchronized (listeners) {
      listenersList = new ArrayList<TransportListener>(listeners);
    }
    for(TransportListener listener: listenersList) {
      listener.onReceive(messages);
    }
  }

  /**
   * Passes along the messages that were being sent, so a listener knows which ones failed.
   */
  public void notifyListeners(CometException ex, List<Message> messages) {
    List<TransportListener> listenersList;
    synchronized (listeners) {
      listenersList = new ArrayList<TransportListener>(listeners);
    }
    for (TransportListener listener: listenersList) {
      listener.onFailureToSend(messages, ex);
    }
  }

  public abstract void send(Message message);

  public abstract void send(List<Message> messages);
}
