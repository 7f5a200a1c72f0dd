/*
 * Parses an uploaded crash report, sent as multipart/form-data, into three display strings. The
 * constructor takes the boundary from the content type and then reads the parts "meta", "raw" and
 * "log" in that order. seekPart skips unrelated parts, and readPart reads a body and unzips it if
 * needed. The meta JSON's raw_format decides how the raw part is shown: as pretty JSON, as plain
 * text, or as a placeholder for a binary minidump. The stream only moves forward, so the three
 * named parts must appear in this order.
 */
package com.yahoo.mobile.client.share.crashmanager;

import app.strings.UriBuilders;

import com.yahoo.mobile.client.crashmanager.utils.MultipartStream;
import com.yahoo.mobile.client.crashmanager.utils.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class YCrashReportParser {

    public static final Pattern boundaryPattern;
    public static final Pattern dispositionPattern;

    static {
        boundaryPattern = Pattern.compile("^multipart/form-data; boundary=(.+)$");
        // Flags 40 are DOTALL plus MULTILINE, so the trailing .* can run across the remaining
        // header lines. Because matches() covers the whole input, Content-Disposition must still
        // be the first header line.
        dispositionPattern = Pattern.compile("^Content-Disposition: form-data; name=\"([^\"]+)\".*", 40);
    }

    public final String metaText;
    public final String rawText;
    public final String logText;

    public YCrashReportParser(final InputStream inputStream, final String contentType) throws IOException {
        final Matcher boundaryMatcher = YCrashReportParser.boundaryPattern.matcher(contentType);
        if (!boundaryMatcher.matches()) {
            // A bad content type is reported as IllegalArgumentException, not IOException.
            throw new IllegalArgumentException(UriBuilders.concatStrings("Invalid contentType: ", contentType));
        }

        final String boundaryString = boundaryMatcher.group(1);
        final MultipartStream multipartStream = new MultipartStream(inputStream, Util.toUtf8(boundaryString));
        multipartStream.setHeaderEncoding(StandardCharsets.UTF_8.name());

        if (!multipartStream.skipPreamble()) {
            throw new IOException("Form has no parts");
        }

        seekPart(multipartStream, "meta");

        final JSONObject metaJson;
        try {
            metaJson = new JSONObject(readPart(multipartStream));
        } catch (JSONException e) {
            throw new IOException(e);
        }

        // optString returns an empty string when raw_format is missing, and that value falls
        // through to the invalid-format error below.
        final String rawFormat = metaJson.optString("raw_format");
        metaText = Util.toPrettyJsonString(metaJson);

        seekPart(multipartStream, "raw");

        if ("java_stacktrace_v2".equals(rawFormat)) {
            final JSONObject json;
            try {
                json = new JSONObject(readPart(multipartStream));
            } catch (JSONException e) {
                throw new IOException(e);
            }

            rawText = Util.toPrettyJsonString(json);
        } else if ("microdump".equals(rawFormat)) {
            rawText = readPart(multipartStream);
        } else if ("minidump".equals(rawFormat)) {
            rawText = "(minidump binary report)";
            // The binary body is skipped, then the boundary is read so the stream sits at the next
            // part's headers, which is where seekPart expects to start.
            multipartStream.discardBodyData();
            multipartStream.readBoundary();
        } else {
            throw new IOException(UriBuilders.concatStrings("Invalid raw_format: ", rawFormat));
        }

        seekPart(multipartStream, "log");
        logText = readPart(multipartStream);
    }

    /**
     * Consumes the body and its closing boundary, leaving the stream ready for the next part. Gzip
     * is detected from the bytes themselves, so compressed and plain parts are both decoded as
     * UTF-8.
     */
    public static String readPart(final MultipartStream stream) throws IOException {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream(8192);
        stream.readBodyData(bos);
        stream.readBoundary();
        byte[] bytes = bos.toByteArray();

        if (Util.isGzipData(bytes)) bytes = Util.gzipInflate(bytes);

        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Must be called with the stream positioned just after a boundary. Non-matching parts are
     * discarded. When readBoundary reports there are no more parts before a match, the loop ends
     * and IOException is thrown.
     */
    public static void seekPart(final MultipartStream stream, final String name) throws IOException {
        boolean hasMore = true;
        while (hasMore) {
            final String headers = stream.readHeaders();
            final Matcher matcher = dispositionPattern.matcher(headers);
            if (matcher.matches() && matcher.group(1).equals(name)) return;

            stream.discardBodyData();
            hasMore = stream.readBoundary();
        }

        throw new IOException(UriBuilders.concat3("Form part '", name, "' not found"));
    }

    public String prettyString() {
        return UriBuilders.appendWithSeparator(new StringBuilder().append(metaText).append("\n\n")
                .append(rawText).append("\n\n"), logText, "\n");
    }
}
