/*
 * Wraps one JSON object as a Bayeux-style comet message and builds outgoing ones. createMessage
 * gives each message a process-wide increasing id. It attaches the per-channel extension object,
 * which initChannelExtensions builds lazily once. It then adds headers that depend on the channel:
 * version and connection types for a handshake, connection type for a connect, and a device id for
 * subscribe and unsubscribe. getDeviceId caches a SHA-1 hex hash of the device serial and Android
 * ID in shared preferences, so later calls in any run return the same value. The getters use
 * org.json opt methods, which return an empty string, null or false for a missing field instead of
 * throwing.
 */
package com.yahoo.onepush.notification.comet.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.yahoo.onepush.notification.Log;
import com.yahoo.onepush.notification.NotificationService;
import com.yahoo.onepush.notification.comet.channel.Channel;

import java.security.MessageDigest;
import java.util.Formatter;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Message
{
  public static final String MSG_ID = "msgId";

  public static final String MSG_CHANNEL = "msgChannel";

  public static final String VERSION_FIELD = "version";

  public static final String CHANNEL_FIELD = "channel";

  public static final String SUBSCRIPTION_FIELD = "subscription";

  public static final String DATA_FIELD = "data";

  public static final String CLIENT_ID_FIELD = "clientId";

  public static final String ID_FIELD = "id";

  public static final String ERROR_FIELD = "error";

  public static final String CONNECTION_TYPE_FIELD = "connectionType";

  public static final String SUPPORTED_CONNECTION_TYPES_FIELD = "supportedConnectionTypes";

  public static final String SUCCESSFUL_FIELD = "successful";

  public static final String ADVICE_FIELD = "advice";

  public static final String TIMEOUT_FIELD = "timeout";

  public static final String INTERVAL_FIELD = "interval";

  public static final String EXT_FIELD = "ext";

  public static final String EXT_COMET_SUBSCRIBER_AUTH_INFO_FIELD =
      "Comet-subscriber-auth-info";

  public static final String EXT_COMET_API_VERSION_FIELD = "Comet-api-version";

  public static final String EXT_COMET_COMET_AUTH_TOKEN =
      "Comet-auth-token";

  public static final String EXT_COMET_DEVICE_ID = "Comet-device-id";

  public static final String CATCHUP_FIELD = "catchup";

  public static final String RECONNECT_FIELD = "reconnect";

  public static final String RECONNECT_NONE_VALUE = "none";

  public static final String RECONNECT_HANDSHAKE_VALUE = "handshake";

  public static final String RECONNECT_RETRY_VALUE = "retry";

  /**
   * Maps a channel name to the ext object sent with messages on that channel. It is null until the
   * first createMessage, and volatile so the double-checked setup there publishes the finished map
   * to other threads.
   */
  public static volatile JSONObject sChannelExt = null;

  /**
   * The wrapped message; the setters change it in place and getJsonObject hands out this same
   * instance.
   */
  public final JSONObject jsonObject;

  /**
   * One counter shared by every created message; it starts at 0, so the first message gets id "0"
   * and the next "1".
   */
  public static final AtomicInteger sMessageId = new AtomicInteger(0);

  public Message(JSONObject jsonObject)
  {
    this.jsonObject = jsonObject;
  }

  /**
   * Synchronized on the class, the same monitor createMessage's setup block uses, so two threads
   * cannot both compute and store an id. A stored non-empty id wins; otherwise a new one is
   * derived, hashed and saved.
   */
  public synchronized static String getDeviceId()
  {
    Context context = NotificationService.getAppContext();
    SharedPreferences deviceId_store = context.getSharedPreferences("membership_nsdk_device_id", Context.MODE_PRIVATE);
    String deviceId = "";
    try {
      // A non-string value stored under this key throws ClassCastException; deviceId then stays
      // empty, so a fresh id is computed and overwrites it.
      deviceId = deviceId_store.getString("device_id", "");
    }
    catch (ClassCastException e) {
      Log.e(Message.class.getSimpleName(), android.util.Log.getStackTraceString(e));
    }

    if(!TextUtils.isEmpty(deviceId)) {
      return deviceId;
    }

    StringBuilder sBuilder = new StringBuilder();
    String serialno = android.os.Build.SERIAL;
    // The Build.UNKNOWN placeholder is treated like a missing serial so it never becomes part of
    // the id.
    if(TextUtils.isEmpty(serialno) || serialno.equals(Build.UNKNOWN)) {
      serialno = null;
    }
    Log.d(Message.class.getSimpleName(), "Serial is " + serialno);
    if(serialno != null) {
      sBuilder.append(serialno);
    }
    String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    Log.d(Message.class.getSimpleName(), "Android id is " + androidId);
    // The serial, when there is one, comes first: serial "ABC" and Android ID "123" give "ABC123"
    // before hashing.
    deviceId = sBuilder.append(androidId).toString();

    // Hash it
    deviceId = hashSha1(deviceId);
    // apply updates the in-memory preferences at once and writes to disk in the background, so the
    // next call in this process already finds the value.
    deviceId_store.edit().putString("device_id", deviceId).apply();
    Log.d(Message.class.getSimpleName(), "setDeviceId: " + deviceId);
    return deviceId;
  }

  /**
   * The subscriber auth info is set to JSONObject.NULL so the key is serialized as null rather
   * than left out. The map is assigned to sChannelExt only after it is fully built, so readers
   * never see it half filled.
   */
  public static void initChannelExtensions() throws JSONException
  {
    JSONObject channelExt = new JSONObject();
    JSONObject subscribeExt = new JSONObject();
    subscribeExt.put(EXT_COMET_API_VERSION_FIELD,
        "1.1");
    subscribeExt.put(EXT_COMET_SUBSCRIBER_AUTH_INFO_FIELD,
        JSONObject.NULL);
    channelExt.put("/meta/subscribe", subscribeExt);
    channelExt.put("/meta/unsubscribe", subscribeExt);
    sChannelExt = channelExt;
  }


  /**
   * Returns hex string of SHA1 hash of the "in" string
   */
  public static String hashSha1(String in)
  {
    MessageDigest digest;
    // Every exception in the try returns early, so this empty default never reaches the formatter.
    byte[] bytes = {};
    try {
      digest = MessageDigest.getInstance("SHA-1");
      digest.update(in.getBytes("UTF-8"));
      bytes = digest.digest();
    } catch (Exception e) {
      // any exception occurs, log it. Return "in"
      Log.w(Message.class.getSimpleName(), e.getMessage());
      return in;
    }

    Formatter formatter = new Formatter();
    for (byte b : bytes) {
      // Formatter treats a negative byte as unsigned, so -1 prints "ff" and 10 prints "0a"; a
      // 20-byte SHA-1 digest gives 40 hex characters.
      formatter.format("%02x", b);
    }
    String hashedString = formatter.toString();
    formatter.close();
    return hashedString;
  }

  public static Message createMessage(String channel, String clientId)
      throws CreateMessageException
    {
    Message message;
    try {
      // Double-checked setup: the outer check skips the lock once the map exists, and the inner
      // one stops a second thread from rebuilding it.
      if (sChannelExt == null) {
        synchronized (Message.class) {
          if (sChannelExt == null) {
            initChannelExtensions();
          }
        }
      }

      JSONObject jsonMessage = new JSONObject();
      jsonMessage.put(ID_FIELD,
          Integer.toString(sMessageId.getAndIncrement()));
      jsonMessage.put(CHANNEL_FIELD, channel);

      // Only channels with an entry in the map, here subscribe and unsubscribe, carry an ext
      // field.
      if (sChannelExt.optJSONObject(channel) != null)
      {
        // TODO: currently, we use the same extension object 
        // here. Setting this for any of the channels will
        // result in a problem.
        jsonMessage.put(EXT_FIELD, sChannelExt.optJSONObject(channel));
      }

      // A null clientId leaves the field out entirely rather than writing a null value.
      if (clientId != null) {
        jsonMessage.put(CLIENT_ID_FIELD, clientId);
      }

      // Set message headers
      if (channel.equals("/meta/handshake")) {
        jsonMessage.put(VERSION_FIELD, "1.2");
        // Parsed from a literal, which gives a one-element JSON array.
        JSONArray supportedConnectionTypes = new JSONArray(
            "[\"long-polling\"]");
        jsonMessage.put(SUPPORTED_CONNECTION_TYPES_FIELD,
            supportedConnectionTypes);
      } else if (channel.equals("/meta/connect")) {
        jsonMessage.put(CONNECTION_TYPE_FIELD, "long-polling");
      } else if ((channel.equals("/meta/subscribe")) ||
          (channel.equals("/meta/unsubscribe"))) {
        // Relies on the ext field added above; initChannelExtensions always creates entries for
        // these two channels, so optJSONObject finds one here.
        jsonMessage.optJSONObject(EXT_FIELD).put(EXT_COMET_DEVICE_ID,
            getDeviceId());
      }

      message = new Message(jsonMessage);
    } catch (JSONException e) {
      // Any JSONException, including one from initChannelExtensions, is wrapped, so the caller
      // never receives a partly built message.
      throw new CreateMessageException("JSON erorr happened", e);
    }
    return message;
  }

  public JSONObject getAdvice()
  {
    return jsonObject.optJSONObject(ADVICE_FIELD);
  }

  public String getChannel()
  {
    return jsonObject.optString(CHANNEL_FIELD);
  }

  public String getClientId()
  {
    return jsonObject.optString(CLIENT_ID_FIELD);
  }

  public JSONObject getData()
  {
    return jsonObject.optJSONObject(DATA_FIELD);
  }

  public String getError()
  {
    return jsonObject.optString(ERROR_FIELD);
  }

  public JSONObject getExt() {
    return jsonObject.optJSONObject(EXT_FIELD);
  }

  public String getId()
  {
    return jsonObject.optString(ID_FIELD);
  }

  public JSONObject getJsonObject()
  {
    return jsonObject;
  }

  public String getSubscription()
  {
    return jsonObject.optString(SUBSCRIPTION_FIELD);
  }

  public boolean isMetaMessage()
  {
    String channelStr = jsonObject.optString(CHANNEL_FIELD);
    // A missing or empty channel counts as not meta without building a Channel.
    return (channelStr != null && !channelStr.isEmpty()) ?
        (new Channel(channelStr)).isMetaChannel() : false;
  }

  /**
   * This setter and the ones below log a failing put and carry on; the field keeps its old value
   * and the caller gets no signal.
   */
  public void setAdvice(JSONObject advice)
  {
    try {
      jsonObject.put(ADVICE_FIELD, advice);
    } catch (JSONException e) {
      Log.e(Message.class.getSimpleName(),
          "Set advice field failed: " + e.getMessage());
    }
  }

  public void setCatchup(JSONArray missedMessages)
  {
    try {
      jsonObject.put(CATCHUP_FIELD, missedMessages);
    } catch (JSONException e) {
      Log.e(Message.class.getSimpleName(),
          "Set catchup field failed: " + e.getMessage());
    }
  }

  public void setClientId(String clientId)
  {
    try {
      jsonObject.put(CLIENT_ID_FIELD, clientId);
    } catch (JSONException e) {
      Log.e(Message.class.getSimpleName(),
          "Set ClientId failed: " + e.getMessage() + ". clientId:" +
          clientId);
    }
  }

  /**
   * Stores the subscription name under the subscription field, which getSubscription reads back.
   */
  public void setSubscpriton(String subscription)
  {
    try {
      jsonObject.put(SUBSCRIPTION_FIELD, subscription);
    } catch (JSONException e) {
      Log.e(Message.class.getSimpleName(),
          "Set subscription field failed: " + e.getMessage() +
          ". value:" + subscription);
    }
  }

  public void setSuccessful(boolean bool)
  {
    try {
      jsonObject.put(SUCCESSFUL_FIELD, bool);
    } catch (JSONException e) {
      Log.e(Message.class.getSimpleName(),
          "Set successful field failed: " + e.getMessage());
    }
  }

  public boolean successful()
  {
    // A missing field reads as false.
    return jsonObject.optBoolean(SUCCESSFUL_FIELD);
  }

  @Override
  public String toString()
  {
    // Gives the compact JSON text of the wrapped object.
    return jsonObject.toString();
  }
}
