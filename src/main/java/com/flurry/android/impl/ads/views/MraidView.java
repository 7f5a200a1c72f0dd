package com.flurry.android.impl.ads.views;

import android.content.Context;
import android.net.Uri;
import android.view.MotionEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.flurry.android.impl.ads.mraid.FlurryAdMraidCommand;
import com.flurry.android.impl.ads.mraid.FlurryAdMraidCommandFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * The web view that shows a rich-media (MRAID) ad. The ad's script sends commands as
 * {@code mraid://<command>?<args>} navigations; each runs through its {@link FlurryAdMraidCommand},
 * unless it needs a user click that has not happened yet.
 */
public class MraidView extends WebView {
    public enum PlacementType {
        INLINE,
        INTERSTITIAL
    }

    private final PlacementType mPlacementType;
    private boolean mUserClicked;

    public MraidView(Context context, PlacementType placementType) {
        super(context);
        this.mPlacementType = placementType;
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleCommand(request.getUrl());
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mUserClicked = true;
        }
        return super.onTouchEvent(event);
    }

    /** True when the address was an MRAID command (run or refused), false for any other address. */
    public boolean handleCommand(Uri uri) {
        if (!"mraid".equals(uri.getScheme())) {
            return false;
        }
        Map<String, String> args = new HashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            args.put(name, uri.getQueryParameter(name));
        }
        FlurryAdMraidCommand command = FlurryAdMraidCommandFactory.create(uri.getHost(), args, this);
        if (command != null && (mUserClicked || !command.isCommandDependentOnUserClick(mPlacementType))) {
            command.execute();
        }
        return true;
    }

    public PlacementType getPlacementType() {
        return mPlacementType;
    }
}
