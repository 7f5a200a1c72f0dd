package com.yahoo.mobile.client.crashmanager.utils;

import java.io.InputStream;

/**
 * Reads the multipart/form-data body of a stored report; the parsing is commons-fileupload's.
 */
public class MultipartStream extends org.apache.commons.fileupload.MultipartStream {

    public MultipartStream(InputStream input, byte[] boundary) {
        super(input, boundary, 4096, null);
    }
}
