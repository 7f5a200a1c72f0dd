/*
 * Builds a multipart/form-data request body in memory under a random boundary. Parts are appended
 * to body in call order. writeTo then closes the form with the epilogue and copies the bytes out;
 * after that, appendPart throws IllegalStateException. contentType gives the header value naming
 * the same boundary.
 */
package com.yahoo.mobile.client.crashmanager.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

public class MultipartForm {
    public final String boundary;
    public final ByteArrayOutputStream body;
    public boolean epilogueWritten;

    public MultipartForm() {
        this(1024);
    }

    public MultipartForm(int capacity) {
        byte[] buf = new byte[16];
        new Random().nextBytes(buf);
        // Each form gets its own boundary, the Util.toHexString form of 16 random bytes, to
        // separate its parts.
        boundary = Util.toHexString(buf);
        epilogueWritten = false;

        // Room for the epilogue ("--" + boundary + "--\r\n") plus the requested capacity.
        int size = boundary.length() + 2 + 4 + capacity;
        body = new ByteArrayOutputStream(size);
    }

    public String contentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    /**
     * Before writeTo or appendEpilogue, the count leaves out the closing boundary. Call
     * appendEpilogue first when the length must match what writeTo sends.
     */
    public int contentLength() {
        return body.size();
    }

    public void writeTo(OutputStream out) throws IOException {
        appendEpilogue();
        body.writeTo(out);
    }

    public void appendEpilogue() {
        // Repeated calls, including the one inside each writeTo, add the closing boundary only
        // once.
        if (epilogueWritten) {
            return;
        }
        appendString("--" + boundary + "--\r\n");
        epilogueWritten = true;
    }

    public void appendPart(String name, byte[] data, String contentType) {
        appendPart(name, data, contentType, null);
    }

    public void appendPart(String name, byte[] data, String contentType, String filename) {
        if (epilogueWritten) {
            throw new IllegalStateException("appendPart called after appendEpilogue");
        }

        if (name == null) {
            throw new IllegalArgumentException("name must not be null");
        }
        if (contentType == null) {
            throw new IllegalArgumentException("contentType must not be null");
        }

        // Don't bother adding data-less parts.
        if (data == null || data.length == 0) {
            return;
        }

        // A part comes out as "--<boundary>", then the Content-Disposition line with the encoded
        // name and optional filename. The Content-Type and Content-Transfer-Encoding: binary lines
        // follow, then a blank line, the raw bytes and a closing CRLF.
        appendString("--");
        appendString(boundary);
        appendString("\r\n");
        appendString("Content-Disposition: form-data; name=\"");
        appendString(Util.toUrlEncodedString(name));
        appendString("\"");
        if (filename != null) {
            appendString("; filename=\"");
            appendString(Util.toUrlEncodedString(filename));
            appendString("\"");
        }
        appendString("\r\n");
        appendString("Content-Type: ");
        appendString(contentType);
        appendString("\r\n");
        appendString("Content-Transfer-Encoding: binary\r\n\r\n");
        body.write(data, 0, data.length);
        appendString("\r\n");
    }

    /**
     * Writes the bytes returned by Util.toUtf8 and returns this so calls can be chained.
     */
    public final MultipartForm appendString(String s) {
        byte[] array = Util.toUtf8(s);
        body.write(array, 0, array.length);
        return this;
    }
}
