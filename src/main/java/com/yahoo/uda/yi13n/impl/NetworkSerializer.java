/*
 * Turns a buffer of events into a spool file for later upload. serializeAsync runs on this actor's
 * queue, asks buildPayload for the upload body and writes a small JSON envelope through
 * vNodeDataProvider under a time-stamped name. buildPayload wraps the events with batch
 * parameters, compresses them, Base64-encodes the result into a quoted statement and form-encodes
 * that as field q. cookieData is fetched lazily and replaced by onCookieChanged, while batchNumber
 * rises by one per payload and is written to preferences.
 */
package com.yahoo.uda.yi13n.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.yahoo.actorkit.Actor;
import com.yahoo.actorkit.QueueBase;
import com.yahoo.data.bcookieprovider.BCookieProvider;
import com.yahoo.data.bcookieprovider.CookieData;
import com.yahoo.uda.yi13n.internal.Callback;
import com.yahoo.uda.yi13n.internal.Event;
import com.yahoo.uda.yi13n.internal.I13NEventBuffer;
import com.yahoo.uda.yi13n.internal.Utils;

import analytics.uploader.PreferenceInitializer;
import analytics.uploader.CompressedOutputStream;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class for serialize I13NEventBuffer into JSON objects and write them
 * to files for upload.
 */
public class NetworkSerializer extends Actor implements BCookieProvider.OnCookieChangeObserver {
    public VNodeDataProvider vNodeDataProvider;
    public CookieData cookieData;
    public BCookieProvider cookieProvider;
    public static final String TAG = "NetworkSerializer";
    /**
     * The current value goes into the batch parameters and is then incremented, so the first
     * payload carries 1 and stores 2.
     */
    public long batchNumber = 1;
    public static String fallbackValue = "";

    public final Context context;
    /**
     * The constructor does not assign this, and while it is null the preference write in
     * buildPayload throws and is ignored.
     */
    public SharedPreferences.Editor prefsEditor;

    public NetworkSerializer(QueueBase queue,
                             final Properties properties,
                             final String token,
                             final Context cxt,
                             final VNodeDataProvider vNodeDataProvider,
                             final BCookieProvider cookieProvider) {
        super(TAG, queue);
        this.context = cxt;
        this.vNodeDataProvider = vNodeDataProvider;
        this.cookieProvider = cookieProvider;

        // Preference setup is queued on this actor, not run inline in the constructor.
        runAsync(new PreferenceInitializer(this));
    }


    /**
     * Builds the url encoded upload payload for a batch of events.
     * @return the encoded payload, empty if it could not be built
     */
    public static String buildPayload(NetworkSerializer s, JSONArray requests) {
        StringBuilder stringBuilder = new StringBuilder();
        JSONObject payload = new JSONObject();
        JSONObject batchParam = null;

        try {
            // Cookie data is fetched once on demand; later changes arrive through onCookieChanged.
            if (s.cookieData == null) {
                s.cookieData = s.cookieProvider.getCookieData();
            }
            batchParam = Utils.createTransferParams(s.cookieData, s.batchNumber++);

            // The event count is the length of the request array passed in.
            batchParam.put("_evcnt", requests.length());

            // A separate try keeps a failed preference write from aborting the payload; the batch
            // number has already advanced in memory.
            try {
                s.prefsEditor.putLong("I13NBATCHNUM", s.batchNumber);
                s.prefsEditor.apply();
            } catch (Exception e) {
                //ignore preference failures
            }

            payload.put("r", requests);
            payload.put("bp", batchParam);

            Logger.d(TAG, "JSON Written into file : " + payload.toString());
            Logger.d(TAG, "Batch param : " + batchParam.toString());

            String payloadStr;
            payloadStr = new String(payload.toString().getBytes("UTF-8"), "UTF-8");

            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            // Closing the buffered stream flushes it through the compressing stream into bao,
            // which must happen before toByteArray is read.
            BufferedOutputStream bos
                    = new BufferedOutputStream(new CompressedOutputStream(s, bao), 4096);

            bos.write(payloadStr.getBytes("UTF-8"));
            bos.close();

            payloadStr = "INSERT INTO data.track2 (trackdata) VALUES ('"
                    + Base64.encodeToString(bao.toByteArray(), Base64.DEFAULT)
                    + "')";

            // Gives a form body of the shape q=<encoded statement>.
            stringBuilder.append(URLEncoder.encode("q", "UTF-8"))
                    .append("=")
                    .append(URLEncoder.encode(payloadStr, "UTF-8"));

        } catch (Exception e) {
            // The final append is the last step, so most failures leave the builder empty and an
            // empty string is returned.
            Logger.e(TAG, "Error happened when constructing payload : ", e);
        }

        return stringBuilder.toString();
    }

    @Override
    public void onCookieChanged(BCookieProvider provider, final CookieData data) {
        // The update is queued on this actor; a null argument is ignored, so the last known
        // cookies stay in use.
        runAsync(new Runnable() {
            @Override
            public void run() {
                if (data != null) {
                    cookieData = data;
                }
            }
        });
    }

    public void serializeAsync(final I13NEventBuffer buf, final Callback.FlushCallback flushCallback) {
        final Actor thiz = this;
        runAsync(new Runnable() {
            @Override
            public void run() {
                // A null or empty buffer reports success (0) without writing any file.
                if (buf == null || buf.length() == 0) {
                    if (flushCallback != null) {
                        flushCallback.onCompleted(0);
                    }
                    return;
                }

                JSONObject spoolfile = new JSONObject();
                // A JSON error is swallowed, and the file is still written with whatever fields
                // were added before it.
                try{
                    spoolfile.put("fileversion", 1);
                    spoolfile.put("body", buildPayload(NetworkSerializer.this,
                            buf.getEventArray()));
                    // The device id is added only when cookie data is present; buildPayload loads
                    // it just before unless the provider returned null.
                    if (cookieData != null) {
                        spoolfile.put("_di", cookieData.deviceId);
                    }
                }catch(JSONException e){}
              
                String tmpFileName = System.currentTimeMillis() + ".YI13N";
                vNodeDataProvider.writeJsonToFile(tmpFileName, spoolfile, new Callback.FileContentWriteCallback() {
                    @Override
                    public void onCompleted(final int error) {
                        // The write callback may run on another thread, so the flush callback is
                        // moved back onto this actor's queue.
                        thiz.runAsync(new Runnable() {
                            @Override
                            public void run() {
                                if (flushCallback != null) {
                                    flushCallback.onCompleted(error);
                                }
                            }
                        });
                    }
                });

            }
        });
    }

    public boolean serializeSynchronous(ArrayList<Event> resultBundle) {
        return true;
    }
}
