/*
 * A list footer that switches between a progress bar and a message container: both hidden, both
 * shown, the loader alone or the message alone. Each method sets both views, so the result never
 * depends on earlier calls. The views are looked up once in the code-only constructor.
 */
package com.yahoo.mobile.client.android.newsabu.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.yahoo.mobile.client.android.newsabu.R;

/**
 * Footer View: a progress bar and a message container
 */
public class FooterView extends RelativeLayout {
    private View footerProgressBar;
    private View containerMessage;

    public FooterView(Context context) {
        super(context);
        inflate(context, R.layout.view_footer, this);
        footerProgressBar = findViewById(R.id.pbFooter);
        containerMessage = findViewById(R.id.containerMessage);
    }

    public void hide() {
        footerProgressBar.setVisibility(View.GONE);
        containerMessage.setVisibility(View.GONE);
    }
    
    public void show() {
        footerProgressBar.setVisibility(View.VISIBLE);
        containerMessage.setVisibility(View.VISIBLE);
    }

    public void showLoader() {
        footerProgressBar.setVisibility(View.VISIBLE);
        containerMessage.setVisibility(View.GONE);
    }

    public void showMessage() {
        footerProgressBar.setVisibility(View.GONE);
        containerMessage.setVisibility(View.VISIBLE);
    }
}
