/*
 * Runnable that loads one fixed URL into one WebView when run, so the load can be posted to run
 * later instead of at once.
 */
package omid;

import android.webkit.WebView;

import com.iab.omid.library.verizonmedia.b.e_2;

public class LoadUrlRunnable implements Runnable {

    public final WebView webView;
    public final String url;

    public LoadUrlRunnable(final e_2 session, final WebView webView, final String url) {
        this.webView = webView;
        this.url = url;
    }

    @Override
    public void run() {
        webView.loadUrl(url);
    }
}
