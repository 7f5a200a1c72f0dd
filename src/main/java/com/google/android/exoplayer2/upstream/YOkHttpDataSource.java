/*
 * Streams HTTP responses for the player's data source interface through an OkHttp call factory,
 * with two other sources: playlist text held in an in-memory map keyed by URI string, and a
 * Lightray SDK path used for segment names ending in "ts" or "mp4". open() builds the request,
 * picks the transport, checks status and content type, and sets bytesToSkip and bytesToRead.
 * read() first discards any prefix to skip, then copies body bytes up to the expected length.
 * close() reports timing and releases the body. Caller-set headers are shared under a lock, and
 * the "skt" token in customParams is sent on key requests and refreshed from key responses.
 */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Predicate;
import com.yahoo.mobile.client.android.lightraysdk.LightrayParams;
import com.yahoo.mobile.client.android.lightraysdk.OkLightrayResponseFactory;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class YOkHttpDataSource extends BaseDataSource implements HttpDataSource {
    private static final String AES_LICENSE_SERVER_PATH_FILTER = "/keys/";
    /**
     * Shared by every instance: a 4096-byte scratch buffer is taken with getAndSet(null) while
     * skipping and put back afterwards, so a skip that finds it taken allocates its own.
     */
    private static final AtomicReference<byte[]> skipBufferReference = new AtomicReference();
    private static final String ATLAS_MARKERS_HEADER = "X-ATLAS-MARKERS";
    /**
     * Bytes expected from the body after skipping, or -1 when unknown; it comes from
     * dataSpec.length or from Content-Length minus bytesToSkip.
     */
    private long bytesToRead;
    /**
     * Leading body bytes to discard before returning data. It is nonzero only when a 200 reply
     * answers a request for a nonzero position.
     */
    private long bytesToSkip;
    private final CacheControl cacheControl;
    private final Call.Factory callFactory;
    private final Predicate<String> contentTypePredicate;
    private DataSpec dataSpec;
    /**
     * Every access synchronizes on this map, and makeRequest copies its entries into headers under
     * the same lock.
     */
    private final HashMap<String, String> requestProperties;
    private Response response;
    private InputStream responseByteStream;
    private boolean opened;
    private String TAG = "YOkHttpDataSource";

    private final String userAgent;
    private final TransferListener listener;
    private final Map<String, String> localMediaPlaylistCache;
    private final YDataSourceListener dataSourceListener;
    private long dataSourceOpenTime;
    private long bytesRead;
    private long bytesSkipped;
    private static final String HEADER_KEY_FOR_AES_TOKEN = "skt";
    private static final String HOST_FOR_AES_KEYS = "video-api.example";
    /**
     * May be null. makeRequest reads its "skt" entry and updateSktHeader overwrites it; the
     * factory hands the same map to each source it creates, so an update here is seen by later
     * sources.
     */
    private Map<String, String> customParams;
    private final LightrayParams lightrayParams;
    /**
     * lightrayNeeded is fixed at construction when the params carry an SDK; lightrayAvailable is
     * first set by setupLightray and then re-queried on each network open.
     */
    private boolean lightrayAvailable;
    private boolean lightrayNeeded;

    public YOkHttpDataSource(Call.Factory callFactory, String userAgent, Predicate<String> contentTypePredicate) {
        this(callFactory, userAgent, contentTypePredicate, (TransferListener)null);
    }

    public YOkHttpDataSource(Call.Factory callFactory, String userAgent, Predicate<String> contentTypePredicate, TransferListener listener) {
        this(callFactory, userAgent, contentTypePredicate, listener, (CacheControl)null, (Map)null, (YDataSourceListener)null, (LightrayParams)null, (Map)null);
    }

    /**
     * Rejects a null call factory or an empty user agent; the other arguments may be null. When
     * Lightray is needed, setupLightray pushes the parameters to the SDK once, and only if the SDK
     * reports itself available.
     */
    public YOkHttpDataSource(Call.Factory callFactory, String userAgent, Predicate<String> contentTypePredicate, TransferListener listener, CacheControl cacheControl, Map<String, String> localMediaPlaylistCache, YDataSourceListener dataSourceListener, LightrayParams lightrayParams, Map<String, String> customParams) {
        super(true);
        this.callFactory = Assertions.checkNotNull(callFactory);
        this.userAgent = Assertions.checkNotEmpty(userAgent);
        this.contentTypePredicate = contentTypePredicate;
        this.listener = listener;
        this.cacheControl = cacheControl;
        this.requestProperties = new HashMap();
        this.localMediaPlaylistCache = localMediaPlaylistCache;
        this.dataSourceListener = dataSourceListener;
        this.customParams = customParams;
        this.lightrayParams = lightrayParams;
        this.lightrayNeeded = lightrayParams != null && lightrayParams.getSdk() != null;
        // The && short-circuits, so setupLightray is never called, and lightrayParams never
        // dereferenced, when Lightray is not needed.
        this.lightrayAvailable = this.lightrayNeeded && setupLightray();


    }

    @Override
    public Uri getUri() {
        // While a response is held, this is the URL of the request OkHttp finally sent, which
        // reflects followed redirects; otherwise it is the requested URI.
        return this.response == null ? this.dataSpec.uri : Uri.parse(this.response.request().url().toString());
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        // Null whenever no response is held, i.e. before a network open or after close.
        return this.response == null ? null : this.response.headers().toMultimap();
    }

    @Override
    public void setRequestProperty(String name, String value) {
        Assertions.checkNotNull(name);
        Assertions.checkNotNull(value);
        synchronized (this.requestProperties) {
            this.requestProperties.put(name, value);
        }
    }

    @Override
    public void clearRequestProperty(String name) {
        Assertions.checkNotNull(name);
        synchronized (this.requestProperties) {
            this.requestProperties.remove(name);
        }
    }

    @Override
    public void clearAllRequestProperties() {
        synchronized (this.requestProperties) {
            this.requestProperties.clear();
        }
    }

    @Override
    public long open(DataSpec dataSpec) throws HttpDataSourceException {
        this.dataSpec = dataSpec;
        this.bytesRead = 0L;
        this.bytesSkipped = 0L;

        // A cached playlist skips the network entirely: the string is served as UTF-8 bytes, and
        // bytesToRead takes dataSpec.length, so with length -1 reads run until the stream ends.
        // opened is not set on this path, so close() sends no events for it.
        if (this.localMediaPlaylistCache != null && localMediaPlaylistCache.get(dataSpec.uri.toString()) != null) {
            String cachedPlaylistString = localMediaPlaylistCache.get(dataSpec.uri.toString());
            this.bytesToRead = dataSpec.length;
            byte[] playlistBytes = cachedPlaylistString.getBytes(Charset.forName("UTF-8"));
            InputStream stream = new ByteArrayInputStream(playlistBytes);
            this.responseByteStream = stream;
            return this.bytesToRead;
        }

        // Start time for the download duration that close() reports.
        this.dataSourceOpenTime = SystemClock.elapsedRealtime();
        boolean useLightray = false;
        Request request = this.makeRequest(dataSpec);

        // Availability is re-queried on every open, so a source drops to plain OkHttp once the SDK
        // stops being available.
        if (lightrayNeeded) {
            lightrayAvailable = lightrayParams.getSdk().isAvailable();
        }
        // The suffix test is on raw text, e.g. "seg1.ts" and "a.mp4" qualify, as does any segment
        // that merely ends in those letters.
        String currentResourcePathSegment = dataSpec.uri.getLastPathSegment();

        // Only download .mp4 or .TS with Lightray
        useLightray = lightrayAvailable && (currentResourcePathSegment.endsWith("ts") || currentResourcePathSegment.endsWith("mp4"));

        // This fallback is reported on every network open while the SDK stays unavailable.
        if (lightrayNeeded && !lightrayAvailable && dataSourceListener != null) {
            dataSourceListener.onLightrayError("DisabledDueToFallback");
        }

        // A TimeoutException clears useLightray so the block below retries the same request with
        // OkHttp; any other IOException is rethrown as a connection failure with no fallback.
        if (useLightray) {
            try {
                this.response = OkLightrayResponseFactory.getInstance().execute(request, lightrayParams);
                if (dataSourceListener != null) {
                    dataSourceListener.onLightrayEnabled(true);
                }
            } catch (TimeoutException e) {
                // Lightray timed out (e.g. UDP is stuck); fall back to a regular request below.
                Log.e(TAG, "Couldn't use lightray", e);
                if (dataSourceListener != null) {
                    dataSourceListener.onLightrayError("UDPTimeout");
                }
                useLightray = false;
            } catch (IOException e) {
                throwHttpDataSourceException(e);
            }
        }

        if (!useLightray) {
            try {
                this.response = this.callFactory.newCall(request)
                        .execute();
            } catch (IOException e) {
                // this.response may still hold a response that was set before this call; in that
                // case the failure is reported through checkValidResponse, otherwise it is wrapped
                // as a connection failure.
                if (this.response != null) {
                    checkValidResponse(dataSpec, request);
                } else {
                    throwHttpDataSourceException(e);
                }
            }
        }

        this.responseByteStream = this.response.body()
                .byteStream();

        int responseCode = this.response.code();
        // On a 200 reply from a URL containing "/keys/", updateSktHeader stores any new "skt"
        // token the server returned, so later key requests send it.
        if (responseCode == 200 && response.request().url().toString().contains(AES_LICENSE_SERVER_PATH_FILTER)) {
            boolean skTokenChanged = updateSktHeader(response);
            if (!skTokenChanged) {
                new HttpDataSourceException("Missing header value for key: " + HEADER_KEY_FOR_AES_TOKEN, dataSpec, 1);
            }
        }

        // A non-2xx status closes the body and throws with the response body text attached.
        checkValidResponse(dataSpec, request);

        MediaType mediaType = this.response.body()
                .contentType();
        String contentType = mediaType != null ? mediaType.toString() : null;
        // The predicate receives null when the response has no Content-Type; a rejection closes
        // the connection before throwing.
        if (this.contentTypePredicate != null && !this.contentTypePredicate.evaluate(contentType)) {
            this.closeConnectionQuietly();
            throw new InvalidContentTypeException(contentType, dataSpec);
        } else {
            // A 200 reply to a request at a nonzero position carries the whole resource, so the
            // first position bytes are discarded; a 206 already starts at position. Example:
            // position 1000, status 200, Content-Length 5000 gives bytesToSkip 1000 and
            // bytesToRead 4000.
            this.bytesToSkip = responseCode == 200L && dataSpec.position != 0L ? dataSpec.position : 0L;
            if (dataSpec.length != -1L) {
                this.bytesToRead = dataSpec.length;
            } else {
                long contentLength = this.response.body()
                        .contentLength();
                this.bytesToRead = contentLength != -1L ? contentLength - this.bytesToSkip : -1L;
            }

            //Handling the header to the data sink
            if (dataSourceListener != null) {
                String atlasMarkersHeader = this.response.header(ATLAS_MARKERS_HEADER);
                if (atlasMarkersHeader != null) {
                    dataSourceListener.onAtlasMarkersChanged(atlasMarkersHeader);
                }
            }

            // opened is set only at the end of a successful network open, and it gates the work in
            // close().
            this.opened = true;
            if (this.listener != null) {
                this.listener.onTransferStart(this, dataSpec, true);
            }

            return this.bytesToRead;
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws HttpDataSourceException {
        try {
            this.skipInternal();
            return this.readInternal(buffer, offset, readLength);
        } catch (IOException e) {
            throw new HttpDataSourceException(e, this.dataSpec, 2);
        }
    }

    @Override
    public void close() throws HttpDataSourceException {
        long finishTime = SystemClock.elapsedRealtime();
        long downloadTimeMs = finishTime - this.dataSourceOpenTime;
        if (this.opened) {
            this.opened = false;
            if (this.listener != null) {
                this.listener.onTransferEnd(this, this.dataSpec, true);
            }
            // This runs before closeConnectionQuietly so getUri still reports the final request
            // URL rather than the requested one.
            if (dataSourceListener != null && getUri() != null) {
                Uri.Builder uriBuilder = getUri().buildUpon();
                dataSourceListener.onNetworkRequestCompleted(uriBuilder.build(), dataSourceOpenTime, downloadTimeMs);
            }
            this.closeConnectionQuietly();

        }
    }

    /**
     * An HttpDataSourceException is rethrown as is to keep its type and details; any other
     * IOException is wrapped with the requested URI in the message.
     */
    private void throwHttpDataSourceException(IOException e) throws HttpDataSourceException {
        if (e instanceof HttpDataSourceException) {
            throw (HttpDataSourceException)e;
        } else {
            throw new HttpDataSourceException("Unable to connect to " + this.dataSpec.uri.toString(), e, this.dataSpec, 1);
        }
    }

    /**
     * Compares the URI strings of the current and given specs; false when either spec or either
     * URI is null.
     */
    private boolean isDuplicateDataSpec(DataSpec dataSpec) {
        return this.dataSpec == null || dataSpec == null ? false : this.dataSpec.uri != null && dataSpec.uri != null && TextUtils.equals(this.dataSpec.uri.toString(), dataSpec.uri.toString());
    }

    public final long bytesRemaining() {
        // Returns -1 when the length is unknown; otherwise, e.g., bytesToRead 4000 with 1500 read
        // gives 2500.
        return this.bytesToRead == -1L ? this.bytesToRead : this.bytesToRead - this.bytesRead;
    }

    private int readInternal(byte[] buffer, int offset, int readLength) throws IOException {
        // A zero-length request, or no open stream, returns 0 without touching the stream.
        if(readLength != 0 && this.responseByteStream != null) {
            int bytesToRead = readLength;
            if(this.bytesToRead != -1L) {
                long bytesRemaining = this.bytesToRead - this.bytesRead;
                if(bytesRemaining == 0L) {
                    return -1;
                }

                // Caps the read at what is left; the cast cannot overflow because the minimum
                // never exceeds readLength.
                bytesToRead = (int)Math.min((long)readLength, bytesRemaining);
            }

            int bytesRead = this.responseByteStream.read(buffer, offset, bytesToRead);
            // When a length is expected, an early end of stream is an EOFException; with an
            // unknown length, -1 is the normal end.
            if(bytesRead == -1) {
                if(this.bytesToRead != -1L) {
                    throw new EOFException();
                } else {
                    return -1;
                }
            } else {
                this.bytesRead += (long)bytesRead;
                if(this.listener != null) {
                    this.listener.onBytesTransferred(this, this.dataSpec, true, bytesRead);
                }
                return bytesRead;
            }
        } else {
            return 0;
        }
    }

    private void closeConnectionQuietly() {
        // Requires a held response. Nulling both fields makes getUri and getResponseHeaders fall
        // back to their no-response results.
        this.response.body().close();
        this.response = null;
        this.responseByteStream = null;
    }

    private Request makeRequest(DataSpec dataSpec) {
        long position = dataSpec.position;
        long length = dataSpec.length;
        // Flag bit 1 allows gzip; without it the request asks for the identity encoding.
        boolean allowGzip = (dataSpec.flags & 1) != 0;

        HttpUrl url = HttpUrl.parse(dataSpec.uri.toString());
        Request.Builder builder = (new Request.Builder()).url(url);
        if (this.cacheControl != null) {
            builder.cacheControl(this.cacheControl);
        }

        // Add the AES token when fetching content keys
        if (TextUtils.equals(dataSpec.uri.getHost(),HOST_FOR_AES_KEYS) && dataSpec.uri.getPath().contains(AES_LICENSE_SERVER_PATH_FILTER)) {
            builder.addHeader(HEADER_KEY_FOR_AES_TOKEN, customParams.get(HEADER_KEY_FOR_AES_TOKEN));
        }

        synchronized (this.requestProperties) {

            for(Map.Entry<String, String> property : this.requestProperties.entrySet()) {
                builder.addHeader(property.getKey(), property.getValue());
            }
        }

        // Example: position 100 and length 50 give "bytes=100-149"; length -1 gives "bytes=100-";
        // position 0 with length -1 sends no Range header.
        if (position != 0L || length != -1L) {
            String rangeHeader = "bytes=" + position + "-";
            if (length != -1L) {
                rangeHeader = rangeHeader + (position + length - 1L);
            }

            builder.addHeader("Range", rangeHeader);
        }

        builder.addHeader("User-Agent", this.userAgent);
        if (!allowGzip) {
            builder.addHeader("Accept-Encoding", "identity");
        }

        byte[] requestBody = dataSpec.postBody;
        if (requestBody != null) {
            MediaType contentType = null;
            // A null media type means the POST body is sent without a Content-Type.
            RequestBody body = RequestBody.create(contentType, requestBody);
            builder.post(body);
        }

        return builder.build();
    }

    private void skipInternal() throws IOException {
        if (this.bytesSkipped != this.bytesToSkip) {
            byte[] skipBuffer = skipBufferReference.getAndSet(null);
            if (skipBuffer == null) {
                skipBuffer = new byte[4096];
            }

            // Reads at most 4096 bytes per pass and never past bytesToSkip, so a skip of 10000
            // takes at least three reads.
            while(this.bytesSkipped != this.bytesToSkip) {
                int readLength = (int)Math.min(this.bytesToSkip - this.bytesSkipped, (long)skipBuffer.length);
                int read = this.responseByteStream.read(skipBuffer, 0, readLength);
                // Thread.interrupted also clears the flag, and the skip stops with an
                // InterruptedIOException instead of reading on.
                if (Thread.interrupted()) {
                    throw new InterruptedIOException();
                }

                if (read == -1) {
                    throw new EOFException();
                }

                // Discarded bytes are still reported to the listener as transferred.
                this.bytesSkipped += (long)read;
                if (this.listener != null) {
                    this.listener.onBytesTransferred(this, this.dataSpec, true, read);
                }
            }

            // The buffer is put back only after a complete skip; if an exception leaves the loop,
            // the next skip allocates a new one.
            skipBufferReference.set(skipBuffer);
        }
    }

    /**
     * Reads the whole error body into a string before closing, so the exception carries it; an
     * IOException from that read is wrapped as a connection failure instead. A 416 (range not
     * satisfiable) also gets a DataSourceException cause with reason 0.
     */
    private void checkValidResponse(DataSpec dataSpec, Request request) throws HttpDataSourceException {
        try {
            if (!this.response.isSuccessful()) {
                Map<String, List<String>> headers = request.headers().toMultimap();
                InvalidResponseCodeWithBodyException response = new InvalidResponseCodeWithBodyException(this.response.code(), headers, dataSpec, this.response.body().string());
                if (this.response.code() == 416) {
                    response.initCause(new DataSourceException(0));
                }

                this.closeConnectionQuietly();
                throw response;
            }
        }catch (IOException e) {
            throwHttpDataSourceException(e);
        }
    }



    /**
     * Status code, the headers of the request that was sent, and the response body text of a
     * non-2xx reply.
     */
    public final static class InvalidResponseCodeWithBodyException extends HttpDataSourceException {
        public final int responseCode;
        public final Map<String, List<String>> headerFields;
        public final String responseBody;

        public InvalidResponseCodeWithBodyException(int responseCode, Map<String, List<String>> headerFields, DataSpec dataSpec, String responseBody) {
            super("Response code: " + responseCode, dataSpec, 1);
            this.responseCode = responseCode;
            this.headerFields = headerFields;
            this.responseBody = responseBody;
        }
    }


    public final long bytesRead() {
        return this.bytesRead;
    }

    public final long bytesSkipped() {
        return this.bytesSkipped;
    }

    /**
     * Pushes the configuration only when the SDK reports itself available, and returns that
     * availability.
     */
    private boolean setupLightray() {
        boolean lightrayopreational = lightrayParams.getSdk().isAvailable();
        if (lightrayopreational) {
            lightrayParams.getSdk().updateConfiguration(lightrayParams.getParameters());
        }
        return lightrayopreational;

    }

    /**
     * Returns true only when the stored and returned tokens are both present and differ, and then
     * stores the returned one. Example: stored "a" and returned "b" leaves "b" stored and returns
     * true; an equal or missing token returns false with no change.
     */
    private boolean updateSktHeader(Response response) {
        boolean updateSuccessful = false;
        if (customParams != null && customParams.get(HEADER_KEY_FOR_AES_TOKEN) != null && response.header(HEADER_KEY_FOR_AES_TOKEN) != null) {
            if (!TextUtils.equals(customParams.get(HEADER_KEY_FOR_AES_TOKEN), response.header(HEADER_KEY_FOR_AES_TOKEN))) {
                Log.d(TAG, "AES Header key changed from previous one stored:");
                this.customParams.put(HEADER_KEY_FOR_AES_TOKEN, response.header(HEADER_KEY_FOR_AES_TOKEN));
                updateSuccessful = true;
            }
        }
        return updateSuccessful;
    }
}
