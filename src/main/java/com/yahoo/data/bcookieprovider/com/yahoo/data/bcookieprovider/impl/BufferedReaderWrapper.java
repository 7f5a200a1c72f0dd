package com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * Opens the cache files as text; tests can hand the disk cache another one.
 */
public class BufferedReaderWrapper {

    public BufferedReader getBufferedReader(InputStream in) {
        return new BufferedReader(new InputStreamReader(in, Charset.forName("UTF-8")));
    }
}
