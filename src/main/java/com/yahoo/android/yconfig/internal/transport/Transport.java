package com.yahoo.android.yconfig.internal.transport;

import com.yahoo.android.yconfig.ConfigManagerError;
import com.yahoo.android.yconfig.internal.ConfigManagerImpl;
import com.yahoo.android.yconfig.internal.NetworkRequestType;
import com.yahoo.mobile.client.share.logging.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for loading resources as InputStream.
 */
public abstract class Transport implements Runnable {

    /**
     * Subclasses fill these response fields during openStream, and callers read them through the
     * getters.
     */
    public NetworkRequestType mRequestType;
    public int mResponseCode;
    public String mRequestId;
    public long mDuration;
    public String mYUID;
    public String mGUID;
    public String mEtag;

    public String payload;
    public ConfigManagerError error;

    /**
     * Use this method to load whatever resource you need to send.
     * <p>
     * Make sure that when implementing Transport.close, you are closing all open streams and cleaning up.
     *
     * @return null if no InputStream could be found.
     * @throws IOException
     */
    public abstract InputStream openStream() throws IOException;

    /**
     * Cleanup any open resources.
     */
    public abstract void close();

    /**
     * Returns the error recorded during the last call to run.
     *
     * @return {@link com.yahoo.android.yconfig.ConfigManagerError} or null
     */
    public ConfigManagerError getError() {
        return this.error;
    }

    /**
     * Return the asset payload that was loaded.
     *
     * @return a JSON string.
     */
    public String getPayload() {
        return payload;
    }

    /**
     * Returns the payload as a {@link org.json.JSONObject}.
     *
     * @return a JSONObject for the payload.
     * @throws JSONException
     */
    public JSONObject getJsonPayload() throws JSONException {
        return new JSONObject(payload);
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public long getDuration() {
        return mDuration;
    }

    public String getYUID() {
        return mYUID;
    }

    public String getGUID() {
        return mGUID;
    }

    public String getETag() {
        return mEtag;
    }

    public NetworkRequestType getRequestType() {
        return mRequestType;
    }

    @Override
    public void run() {
        InputStream is = null;

        // Only the error is reset per run. A failed run leaves the payload from the previous
        // successful run in place.
        error = null;
        try {
            is = this.openStream();

            // A null stream is reported as an IO error rather than thrown.
            if (is == null) {
                Log.e("YCONFIG", "Null InputStream");
                error = new ConfigManagerError(ConfigManagerError.Category.IO, "Null InputStream");
                return;
            }

            ReadableByteChannel rbc = Channels.newChannel(is);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            WritableByteChannel wbc = Channels.newChannel(baos);

            ByteBuffer buffer = ByteBuffer.allocateDirect(1024 * 16);
            // The loop keeps going after end of stream while bytes remain in the buffer, because
            // one write may not drain it all.
            while (rbc.read(buffer) >= 0 || buffer.position() > 0) {
                buffer.flip();
                wbc.write(buffer);
                buffer.compact();
            }

            baos.flush();
            // Decoding happens only after the whole body is read, so multi-byte UTF-8 characters
            // split across reads stay intact.
            payload = new String(baos.toByteArray(), "utf-8");

        } catch (MalformedURLException mue) {
            // MalformedURLException extends IOException, so this handler has to come before the
            // IOException one.
            ConfigManagerImpl.increaseErrorCounter();
            error = new ConfigManagerError(ConfigManagerError.Category.OTHER, mue.toString());
        } catch (IOException ioe) {
            Log.e("YCONFIG", ioe.getMessage(), ioe);
            ConfigManagerImpl.increaseErrorCounter();
            error = new ConfigManagerError(ConfigManagerError.Category.IO, ioe.toString());
        } catch (Exception e) {
            ConfigManagerImpl.increaseErrorCounter();
            error = new ConfigManagerError(ConfigManagerError.Category.OTHER, e.toString());
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException ioe) {
                Log.w("YCONFIG", ioe.getMessage(), ioe);
            }

            // To allow integrations to clean up
            this.close();
        }
    }
}
