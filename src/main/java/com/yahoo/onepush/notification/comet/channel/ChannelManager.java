/*
 * Keeps a registry of channels by name and routes incoming messages and send failures to the
 * matching Channel. getChannel creates channels on first use. A foreground flag, set by onActivate
 * and onDeactivate, decides what happens to app-channel messages. In the foreground they are
 * dispatched at once. In the background they are stored in shared preferences keyed by channel
 * name and replayed on the next onActivate. On disconnect, app channels are dropped and the
 * listeners waiting on meta channels are told of the failure.
 */
package com.yahoo.onepush.notification.comet.channel;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.yahoo.onepush.notification.Log;
import com.yahoo.onepush.notification.NotificationActivityLifecycleCallbacks;
import com.yahoo.onepush.notification.comet.CometException;
import com.yahoo.onepush.notification.comet.CometService;
import com.yahoo.onepush.notification.comet.connection.ConnectionListener;
import com.yahoo.onepush.notification.comet.message.CreateMessageException;
import com.yahoo.onepush.notification.comet.message.Message;
import com.yahoo.onepush.notification.comet.message.MessageHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * manages lifecycles of channels and dispatches message delivery events to channels
 */
public class ChannelManager implements MessageHandler, ConnectionListener {

    public final ConcurrentHashMap<String, Channel> channels = new ConcurrentHashMap<>();

    public boolean foreground;

    public ChannelManager() {
        // The starting state comes from the lifecycle callbacks, so messages that arrive before
        // any onActivate call are routed correctly.
        foreground = NotificationActivityLifecycleCallbacks.inForeground();
    }

    public List<String> getAppChannelList() {
        List<String> ch = Collections.synchronizedList(new ArrayList<String>());
        for (Channel channel : channels.values()) {
            if (!channel.isMetaChannel()) {
                ch.add(channel.getName());
            }
        }

        return ch;
    }

    public Channel getChannel(final String name) {
        // putIfAbsent followed by get makes concurrent callers for the same name share one
        // Channel. A spare Channel is still built on every call.
        channels.putIfAbsent(name, new Channel(name));
        return channels.get(name);
    }

    public boolean hasChannel(final String name) {
        return channels.containsKey(name);
    }

    @Override
    public void onActivate() {
        foreground = true;
        final SharedPreferences prefs =
                CometService.getAppContext().getSharedPreferences("notification_comet_messages_to_deliver",
                        Context.MODE_PRIVATE);

        // The entries are copied and the store cleared before dispatching, so no message is
        // replayed twice. Only one message per channel survives, because onReceive overwrites by
        // channel name.
        Map<String,?> keys = prefs.getAll();
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();

        for(Map.Entry<String,?> entry : keys.entrySet()) {
            String channelName = entry.getKey();
            // The cast relies on onReceive having written the value with putString. Channels that
            // are no longer registered are skipped, and their stored message is lost.
            String message = (String) entry.getValue();

            Channel channel = channels.get(channelName);
            if (channel != null) {
                try {
                    JSONObject msgObj = new JSONObject(message);
                    channel.dispatch(new Message(msgObj), null);
                } catch (JSONException e) {
                    Log.e(ChannelManager.class.getName(), "JSON error:"+e.getMessage());
                }
            }
        }
    }

    @Override
    public void onDeactivate() {
        foreground = false;
    }

    @Override
    public void onDisconnect() {
        // clean up listeners for application channels
        List<String> appChannels = getAppChannelList();
        // Removing an app channel discards its listeners along with it.
        for (String channelName : appChannels) {
            this.channels.remove(channelName);
        }

        // clean up for meta channels
        List<Channel> metaChannels = Collections.synchronizedList(new ArrayList<Channel>());
        for (Channel channel : channels.values()) {
            if (channel.isMetaChannel()) {
                metaChannels.add(channel);
            }
        }

        for (Channel channel : metaChannels) {
            try {
                // A synthetic message with an exception makes dispatch call onFailureToSend on the
                // matching listeners and remove them, since the channel is meta. If the message
                // can't be built, the listeners are cleared without being notified.
                channel.dispatch(Message.createMessage(channel.getName(),null), new CometException("disconnect called, will not send other messages"));
            } catch (CreateMessageException e) {
                synchronized (channel.getListeners()) {
                    channel.getListeners().clear();
                }
            }
        }
    }

    @Override
    public void onFailureToSend(Message message, CometException exception) {
        String channelId = message.getChannel();
        if (TextUtils.isEmpty(channelId)) {
            // may not get here
            throw new AssertionError();
        } else {
            // send to this specific channel
            Channel channel = channels.get(channelId);
            if (channel != null) {
                channel.dispatch(message, exception);
            }
        }
    }

    @Override
    public void onReceive(Message message) {
        String channelId = message.getChannel();
        if (!TextUtils.isEmpty(channelId)) {
            Channel channel = channels.get(channelId);
            if (channel != null) {
                // Meta-channel replies are always delivered at once. App messages are delivered
                // only while in the foreground.
                if (channel.isMetaChannel() || foreground) {
                    channel.dispatch(message, null);
                } else {
                    // hold app channel messages in background until the app is active again
                    final SharedPreferences prefs =
                            CometService.getAppContext().getSharedPreferences("notification_comet_messages_to_deliver", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    // For example, two background messages on /foo leave only the second under key
                    // /foo, and onActivate replays that one.
                    editor.putString(channelId, message.toString());
                    editor.apply();
                }
            }
        }
    }

    @Override
    public void onSuccessfulHandshake(String clientId) {

    }

    public void removeChannel(String name) {
        // Meta channels are never removed here. A request for one, or for an unknown name, is only
        // logged.
        if (Channel.isMetaChannelName(name)) {
            Log.w(ChannelManager.class.getName(), "Removing a meta channel is not allowed: " + name);
        } else {
            if (!hasChannel(name)) {
                Log.e(ChannelManager.class.getName(),"Channel to remove does not exists");
            } else {
                channels.remove(name);
            }
        }
    }

    public void setChannel(String name, Channel channel) {
        // Unlike getChannel, this replaces any existing Channel under that name, together with its
        // listeners.
        channels.put(name, channel);
    }
}
