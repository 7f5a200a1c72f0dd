/*
 * Routes a view click to one of two static handlers on the web view activity, picked by an integer
 * fixed at construction.
 */
package app.webview.click;

import android.view.View;

import com.yahoo.mobile.client.android.abuwebbrowser.AbuSimpleWebViewActivity;

public final class ActivityClickListener implements View.OnClickListener {
    public final int selector;
    public final AbuSimpleWebViewActivity activity;

    public ActivityClickListener(AbuSimpleWebViewActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.selector) {
            case 0:
                AbuSimpleWebViewActivity.onBackClick(this.activity, view);
                return;
            // Only selector 0 reaches the back handler; every other value, including negatives,
            // falls through to the close handler.
            default:
                AbuSimpleWebViewActivity.onCloseClick(this.activity, view);
        }
    }
}
