package com.quatador.mobile.platform.phoenix.core;

/**
 * Opens the fetched legal link on the UI thread: the terms link (the pair's key) for launch type
 * 100, the privacy link (its value) otherwise.
 */
public class LinksRunnable implements Runnable {

    public final LegalLinksCallback callback;
    public final int code;
    public final StringPair links;

    public LinksRunnable(LegalLinksCallback callback, int code, StringPair links) {
        this.callback = callback;
        this.code = code;
        this.links = links;
    }

    @Override
    public void run() {
        callback.activity.openLegalUrl(code == 100 ? links.key : links.value);
    }
}
