/*
 * Shows a weather page in a WebView under a colored action bar with back and share buttons and a
 * row of four share icons. newInstance stores the page URL, share URL, title, summary and category
 * name as arguments. onCreate copies them into fields, and onCreateView builds the views and loads
 * the page URL. When a page finishes loading, the nested WebViewClient calls back into the
 * fragment, which shows the share row and plays a staggered pop-in animation once per created
 * view. All clicks pass through onClick: back goes to an outside listener, and the rest open a
 * share overlay or a specific share target.
 */
package com.yahoo.mobile.client.android.newsabu.home;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.ActivityNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.application.HomerunApplication;
import com.yahoo.mobile.client.android.newsabu.fragment.ShareOverlayFragment;
import com.yahoo.mobile.client.android.newsabu.view.ToastManager;
import com.yahoo.mobile.common.util.FujiUiUtils;
import com.yahoo.mobile.common.util.NewsLog;
import com.yahoo.mobile.common.util.ShareAppUtils;
import com.yahoo.mobile.common.util.Yi13nUtils;

import io.embrace.android.embracesdk.ViewSwazzledHooks;
import io.embrace.android.embracesdk.WebViewClientSwazzledHooks;

public class WeatherDetailFragment extends Fragment implements View.OnClickListener  {
    public static long $_classId = 2003864786L;

    public long $_getClassId() {
        return $_classId;
    }
    /**
     * Screen name and space id sent with the screen-view event in logScreenView.
     */
    private static final String SCREEN_NAME = "weather_detail_view_classic";
    private static final long SPACEID = 964321302;
    /**
     * Argument keys; createArgs writes the same five keys that initData reads back.
     */
    public static final String KEY_PAGE_URL = "key_page_url";
    public static final String KEY_SHARE_URL = "key_share_url";
    public static final String KEY_TITLE = "key_title";
    public static final String KEY_SUMMARY = "key_summary";
    public static final String KEY_CATEGORY_NAME = "key_category_name";

    public static final String TAG = WeatherDetailFragment.class.getSimpleName();

    @Nullable
    private String pageUrl;

    @Nullable
    private String shareUrl;

    @Nullable
    private String mTitle;

    @Nullable
    private String mSummary;

    @Nullable
    private String mCategoryName;

    private WebView wvContent;
    private ContentWebViewClient webViewClient;
    private WeatherDetailListener listener;

    private View ivBack;
    private View ivShare;
    private TextView tvTitle;
    private View vActionBar;

    private View shareButtonContainer;
    private ImageView ivShareFacebook;
    private ImageView ivShareLineorWhats;
    private ImageView ivShareTumblr;
    private ImageView ivShareMail;
    /**
     * Looked up in onResume. When tumblrInfo is null, launchShare opens the app store; when
     * lineInfo is null, it shows a toast instead of sharing.
     */
    private ResolveInfo tumblrInfo;
    private ResolveInfo lineInfo;
    /**
     * Set when the animation starts and reset in onCreateView, so the share icons pop in once per
     * created view even if onPageFinished fires several times.
     */
    private boolean alreadyPlayShareAnim = false;
    /**
     * Set in onCreate and cleared after the first log, so the screen view is logged once per
     * onCreate rather than on every resume.
     */
    private boolean firstIn = true;

    private static Bundle createArgs(String pageUrl, String shareUrl, String title, String summary, String categoryName) {
        Bundle bundle = new Bundle();
        bundle.putString(WeatherDetailFragment.KEY_PAGE_URL, pageUrl);
        bundle.putString(WeatherDetailFragment.KEY_SHARE_URL, shareUrl);
        bundle.putString(WeatherDetailFragment.KEY_TITLE, title);
        bundle.putString(WeatherDetailFragment.KEY_SUMMARY, summary);
        bundle.putString(WeatherDetailFragment.KEY_CATEGORY_NAME, categoryName);
        return bundle;
    }

    /**
     * Expects a non-null bundle, so a fragment made without newInstance has no arguments and fails
     * here. Keys missing from the bundle leave the matching fields null.
     */
    private void initData(Bundle bundle) {
        NewsLog.d(TAG, "initData " + bundle);
        pageUrl = bundle.getString(KEY_PAGE_URL);
        shareUrl = bundle.getString(KEY_SHARE_URL);
        mTitle = bundle.getString(KEY_TITLE);
        mSummary = bundle.getString(KEY_SUMMARY);
        mCategoryName = bundle.getString(KEY_CATEGORY_NAME);
    }

    /**
     * Must run after onCreateView has found the four icon views. Each icon's background is cast to
     * GradientDrawable, so any other background type throws here.
     */
    private void initShareButton() {
        GradientDrawable drawableFacebook = (GradientDrawable) ivShareFacebook.getBackground();
        drawableFacebook.setStroke((int) getResources().getDimension(R.dimen.share_button_bg_stroke), getResources().getColor(R.color.share_button_facebook));

        GradientDrawable drawableLineorWhats = (GradientDrawable) ivShareLineorWhats.getBackground();
        // In TW the second icon keeps its layout image and gets the Line stroke. Elsewhere it
        // becomes WhatsApp, and its content description changes too, because launchShare picks the
        // share target from that text.
        if (HomerunApplication.isTW()) {
            drawableLineorWhats.setStroke((int) getResources().getDimension(R.dimen.share_button_bg_stroke), getResources().getColor(R.color.share_button_line));
        } else {
            ivShareLineorWhats.setImageResource(R.drawable.share_whatsapp);
            ivShareLineorWhats.setContentDescription(getResources().getString(R.string.whatsapp));
            drawableLineorWhats.setStroke((int) getResources().getDimension(R.dimen.share_button_bg_stroke), getResources().getColor(R.color.share_button_whatsapp));
        }

        GradientDrawable drawableTumblr = (GradientDrawable) ivShareTumblr.getBackground();
        drawableTumblr.setStroke((int) getResources().getDimension(R.dimen.share_button_bg_stroke), getResources().getColor(R.color.share_button_tumblr));

        GradientDrawable drawableMail = (GradientDrawable) ivShareMail.getBackground();
        drawableMail.setStroke((int) getResources().getDimension(R.dimen.share_button_bg_stroke), getResources().getColor(R.color.share_button_mail));

        // Icons start at zero scale, so they stay invisible until startShareButtonAnim grows them
        // to full size.
        ivShareFacebook.setScaleX(0);
        ivShareFacebook.setScaleY(0);
        ivShareLineorWhats.setScaleX(0);
        ivShareLineorWhats.setScaleY(0);
        ivShareTumblr.setScaleX(0);
        ivShareTumblr.setScaleY(0);
        ivShareMail.setScaleX(0);
        ivShareMail.setScaleY(0);

        ivShareFacebook.setOnClickListener(this);
        ivShareLineorWhats.setOnClickListener(this);
        ivShareTumblr.setOnClickListener(this);
        ivShareMail.setOnClickListener(this);
    }

    /**
     * Chooses the share target by matching the view's content description against localized
     * strings, not by view identity. A description that matches none of them does nothing. The
     * description must be non-null, or toString throws. A click is logged only after its launch
     * call returns without throwing.
     */
    private void launchShare(View target) {
        String contentDescription = target.getContentDescription().toString();

        if (getString(R.string.default_email).equals(contentDescription)) {
            ShareAppUtils.launchShareMail(mTitle, shareUrl, getActivity());
            Yi13nUtils.logClickShareBtn(pageUrl, "outlink", mTitle,
                    "ymail", "unknown");
        } else if (getString(R.string.tumblr).equals(contentDescription)) {
            // Tumblr falls back to its app store page when it was not found on the last resume.
            if (tumblrInfo != null) {
                ShareAppUtils.launchShareApp(tumblrInfo, mTitle, shareUrl, getActivity());
                Yi13nUtils.logClickShareBtn(pageUrl, "outlink", mTitle,
                        "tumblr", "unknown");
            } else {
                ShareAppUtils.launchAppStore("com.tumblr", getActivity());
            }
        } else if (getString(R.string.line).equals(contentDescription)) {
            if (lineInfo != null) {
                ShareAppUtils.launchShareApp(lineInfo, mTitle, shareUrl, getActivity());
                Yi13nUtils.logClickShareBtn(pageUrl, "outlink", mTitle,
                        "line", "unknown");
            } else {
                ToastManager.getInstance().show(getActivity().getApplicationContext(),
                        String.format(getString(R.string.share_app_not_support_text), getString(R.string.line)));
            }
        } else if (getString(R.string.facebook).equals(contentDescription)) {
            // Facebook and WhatsApp are launched by package name. When no activity can handle the
            // share, the ActivityNotFoundException becomes a "not supported" toast.
            try {
                ShareAppUtils.launchShareApp("com.facebook.katana", mTitle, shareUrl, getActivity());
                Yi13nUtils.logClickShareBtn(pageUrl, "outlink", mTitle,
                        "facebook", "unknown");
            } catch (ActivityNotFoundException e) {
                ToastManager.getInstance().show(getActivity().getApplicationContext(),
                        String.format(getString(R.string.share_app_not_support_text), getString(R.string.facebook)));
            }
        } else if (getString(R.string.whatsapp).equals(contentDescription)) {
            try {
                ShareAppUtils.launchShareApp("com.whatsapp", mTitle, shareUrl, getActivity());
                Yi13nUtils.logClickShareBtn(pageUrl, "outlink", mTitle,
                        "whatsapp", "unknown");
            } catch (ActivityNotFoundException e) {
                ToastManager.getInstance().show(getActivity().getApplicationContext(),
                        String.format(getString(R.string.share_app_not_support_text), getString(R.string.whatsapp)));
            }
        }
    }

    /**
     * show can throw IllegalStateException, for example once the activity's state has been saved.
     * The error is only printed, so the overlay simply does not appear.
     */
    private void launchShareFragment() {
        FragmentManager fm = getFragmentManager();
        DialogFragment shareFragment = ShareOverlayFragment.newInstanceFromWeatherDetail(mTitle, mSummary, shareUrl);
        try {
            shareFragment.show(fm, "fragment_share_overlay");
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void loadContent(String url) {
        wvContent.loadUrl(url);
    }

    /**
     * Returns early after the first call, until onCreate sets firstIn again.
     */
    private void logScreenView() {
        if (!firstIn) {
            return;
        }
        Yi13nUtils.logScreenView(SCREEN_NAME, SPACEID, true, new Yi13nUtils.EventParams());
        firstIn = false;
    }

    public static WeatherDetailFragment newInstance(String pageUrl, String shareUrl, String title, String summary, String categoryName) {
        Bundle bundle = createArgs(pageUrl, shareUrl, title, summary,categoryName);
        WeatherDetailFragment fragment = new WeatherDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData(getArguments());
        // Reset so that a recreated fragment logs its screen view again on its next resume.
        firstIn = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_weather_detail, container, false);

        vActionBar = view.findViewById(R.id.llActionBar);
        // The header uses the category default gradient colors, not colors based on mCategoryName.
        FujiUiUtils.setHeaderColor(FujiUiUtils.getCategoryDefaultStartColor(getContext()),
                FujiUiUtils.getCategoryDefaultEndColor(getContext()), vActionBar);

        ivBack = view.findViewById(R.id.menu_item_back);
        ivBack.setOnClickListener(this);

        ivShare = view.findViewById(R.id.menu_item_share);
        ivShare.setOnClickListener(this);

        tvTitle = (TextView) view.findViewById(R.id.menu_item_title);
        tvTitle.setText(mCategoryName);

        wvContent = (WebView) view.findViewById(R.id.wvContent);
        WebSettings settings = wvContent.getSettings();
        settings.setJavaScriptEnabled(true);

        // The client keeps a reference to this fragment until onDestroyView calls clear.
        webViewClient = new ContentWebViewClient(this);
        wvContent.setWebViewClient(webViewClient);

        shareButtonContainer = view.findViewById(R.id.shareButtonGroup);
        ivShareFacebook = (ImageView) shareButtonContainer.findViewById(R.id.ivShareFacebook);
        ivShareLineorWhats = (ImageView) shareButtonContainer.findViewById(R.id.ivShareLine);
        ivShareTumblr = (ImageView) shareButtonContainer.findViewById(R.id.ivShareTumblr);
        ivShareMail = (ImageView) shareButtonContainer.findViewById(R.id.ivShareMail);
        // Reset so that each newly created view plays the share animation again.
        alreadyPlayShareAnim = false;
        initShareButton();

        // Loaded last, so the share row and its listeners exist before onPageFinished can reach
        // them.
        loadContent(pageUrl);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the host makes any later page-finished event from the WebView do nothing, so
        // it cannot touch views from a destroyed layout.
        if (webViewClient != null) {
            webViewClient.clear();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Looked up again on every resume rather than once.
        tumblrInfo = ShareAppUtils.getShareAppInfo(getString(R.string.tumblr),
                getActivity().getApplicationContext());
        // Line is looked up only in TW, matching initShareButton, which shows the Line icon only
        // there. Elsewhere lineInfo keeps its previous value.
        if (HomerunApplication.isTW()) {
            lineInfo = ShareAppUtils.getShareAppInfo(getString(R.string.line),
                    getActivity().getApplicationContext());
        }

        logScreenView();
    }

    /**
     * Views are matched by identity against the fields set in onCreateView. A click from any other
     * view is ignored.
     */
    private void onClickInternal(View view) {
        if (view == ivBack) {
            if (listener != null) {
                listener.onBackClicked();
            }
        } else if (view == ivShare) {
            launchShareFragment();
        } else if (view == ivShareFacebook || view == ivShareLineorWhats || view == ivShareTumblr || view == ivShareMail) {
            launchShare(view);
        }
    }

    /**
     * Only the first of several calls per created view plays the animation; later calls just show
     * the container again.
     */
    private void onPageFinished() {
        // This may run several times for one load. The animation still plays only once per
        // created view.
        shareButtonContainer.setVisibility(View.VISIBLE);
        startShareButtonAnim(ivShareFacebook, ivShareLineorWhats, ivShareTumblr, ivShareMail);
    }

    /**
     * Each view scales from 0 to 1 over 200 ms, and each start is 50 ms later than the one before.
     * With four views the delays are 0, 50, 100 and 150 ms, so the last icon finishes at 350 ms.
     */
    private void startShareButtonAnim(View... views) {
        if (alreadyPlayShareAnim) {
            return;
        }

        alreadyPlayShareAnim = true;
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);

        ObjectAnimator[] animators = new ObjectAnimator[views.length];
        long delay = 0L;
        int i = 0;
        for (View view : views) {
            ObjectAnimator obAnim = ObjectAnimator.ofPropertyValuesHolder(view, scaleX, scaleY)
                    .setDuration(200);
            // Only the first view, with a delay of 0, skips setStartDelay and starts at once.
            if (delay > 0) {
                obAnim.setStartDelay(delay);
            }
            delay += 50;
            animators[i++] = obAnim;
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.start();
    }

    public void setListener(WeatherDetailListener listener) {
        this.listener = listener;
    }

    public interface WeatherDetailListener {
        void onBackClicked();
    }

    /**
     * Static nested class, so it holds no hidden reference to the fragment. It holds only the
     * explicit host, which clear drops.
     */
    public static class ContentWebViewClient extends WebViewClient {
        public static long $_classId = 1225957990L;

        public long $_getClassId() {
            return $_classId;
        }
        private WeatherDetailFragment host;
        public ContentWebViewClient(WeatherDetailFragment host) {
            this.host = host;
        }

        public void clear() {
            host = null;
        }

        /**
         * Forwards the event only while a host is attached. After clear, page-finished events are
         * dropped.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            if (host != null) {
                notifyPageFinished(host);
            }
        }

        @Override
        public void onPageStarted(WebView callbackArg_0, String callbackArg_1, Bitmap callbackArg_2) {
            // Subclasses with their own class id skip the page-start hook.
            if ($_getClassId() != ContentWebViewClient.$_classId) {
                super.onPageStarted(callbackArg_0, callbackArg_1, callbackArg_2);
            } else {
                WebViewClientSwazzledHooks._preOnPageStarted(callbackArg_0, callbackArg_1, callbackArg_2);
                super.onPageStarted(callbackArg_0, callbackArg_1, callbackArg_2);
            }
        }
    }

    public void onClick(View view) {
        // Subclasses with their own class id skip the click hook.
        if ($_getClassId() != WeatherDetailFragment.$_classId) {
            this.onClickInternal(view);
        } else {
            ViewSwazzledHooks.OnClickListener._preOnClick(this, view);
            this.onClickInternal(view);
        }
    }

    /**
     * Lets the static web client reach the fragment's private page-finished handler. The host must
     * be non-null.
     */
    public static void notifyPageFinished(WeatherDetailFragment host) {
        host.onPageFinished();
    }
}
