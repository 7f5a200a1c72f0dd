/*
 * A dialog anchored at the bottom of the screen that lists the device's apps able to receive
 * plain-text ACTION_SEND, with a fixed group of preferred entries first, and shares the content's
 * title, summary and link through the chosen app. Each static factory puts a share style and the
 * content fields into the argument bundle, and onCreate reads them back. onCreateView must run
 * before onActivityCreated, because onActivityCreated uses the inflated shareView to set the
 * header, build one view per app and lay the views out in rows. A click on any app view dismisses
 * the dialog, starts the share (or opens a store page) and logs an analytics event whose name and
 * fields depend on the share style.
 */
package com.yahoo.mobile.client.android.newsabu.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.view.ShareAppRowView;
import com.yahoo.mobile.common.util.NewsLog;
import com.yahoo.mobile.common.util.ShareAppUtils;
import com.yahoo.mobile.common.util.ShortenLinkManager;
import com.yahoo.mobile.common.util.Yi13nUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareOverlayFragment extends DialogFragment {

    /**
     * A row holds at most four app views. Once there are more than twelve apps (4 × 3), the scroll
     * view's height is capped at three item heights.
     */
    private static final int APP_COUNTS_PER_ROW = 4;
    private static final int APP_COUNTS_MAX_ROW = 3;
    private static final int HEADER_MAX_LINES = 1;

    private static final String TAG = "ShareOverlayFragment";
    /**
     * These are the argument bundle keys. The SHARE_STYLE values that follow choose the logging
     * branch in logShareEvent.
     */
    private static final String KEY_TITLE = "key_title";
    private static final String KEY_ID = "key_id";
    private static final String KEY_URL = "key_url";
    private static final String KEY_SUMMARY = "key_summary";
    private static final String KEY_TYPE = "key_type";
    private static final String KEY_CATEGORY = "key_category";
    private static final String KEY_INDEX = "key_index";
    private static final String KEY_PARENT_SPACE_ID = "key_parent_spaceid";
    private static final String KEY_SHARE_STYLE = "key_share_style";
    private static final String SHARE_STYLE_STREAM = "stream";
    private static final String SHARE_STYLE_ARTICLE = "article";
    private static final String SHARE_STYLE_BOT = "bot";
    private static final String SHARE_STYLE_LIVECHAT = "livechat";
    private static final String SHARE_STYLE_WEATHER_DETAIL = "weather_detail";
    private static final String SHARE_STYLE_WEB_BROWSER = "web_browser";

    /**
     * Set in onAttach only when the host activity implements the interface, and cleared in
     * onDetach, so it may be null at any time.
     */
    private OnSharePreferenceClickListener listener;
    @Nullable
    private String contentTitle;
    @Nullable
    private String contentSummary;
    @Nullable
    private String contentId;
    /**
     * Starts as the URL from the arguments and may be replaced by the shortened link from
     * onCreate's callback. Whatever it holds at click time is what gets shared.
     */
    @Nullable
    private String articleURL;
    @Nullable
    private String contentType;
    @Nullable
    private String category;
    @Nullable
    private String shareStyle;
    /**
     * -1 unless the article or stream factory supplied an index.
     */
    private int position;
    /**
     * 0 when absent, because getLong returns 0 for a missing key. Only the live chat factory
     * stores it.
     */
    private long parentSpaceId;

    private View shareView;
    private ScrollView svshareViews;
    private View secondLineSeperatorView;
    private View firstLineSeperatorView;
    private TextView tvMoreAppsTitle;
    private LinearLayout llShareViews;

    /**
     * Final display order: the preferred views first, then every other app in query order. These
     * views are laid out by addAppViews.
     */
    private List<View> allApps;
    /**
     * Holds the mail, line, facebook and tumblr entries, in that order, skipping any slot that has
     * no view.
     */
    private List<View> preferredApps;
    private List<ResolveInfo> appList;

    /**
     * Callbacks the host activity can implement to receive like, dislike and save actions.
     */
    public interface OnSharePreferenceClickListener {
        public void onLikeClick();
        public void onDislikeClick();
        public void onSaveClick();
    }

    /**
     * An empty public constructor is required so the framework can re-create the fragment. All
     * state travels in the arguments bundle instead.
     */
    public ShareOverlayFragment() {

    }

    /**
     * Only this factory and the stream factory store an index and a category, and logShareEvent
     * reads them only for the stream style.
     */
    public static ShareOverlayFragment newInstanceFromArticle(@Nullable String title, @Nullable String summary,
                                                        @Nullable String id, String url, int position,
                                                              @Nullable String type, @Nullable String category) {
        ShareOverlayFragment fragment = new ShareOverlayFragment();
        Bundle args = new Bundle();
        args.putString(KEY_SHARE_STYLE, SHARE_STYLE_ARTICLE);
        args.putString(KEY_TITLE, title);
        args.putString(KEY_SUMMARY, summary);
        args.putString(KEY_ID, id);
        args.putString(KEY_URL, url);
        args.putInt(KEY_INDEX, position);
        args.putString(KEY_TYPE, type);
        args.putString(KEY_CATEGORY, category);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The type is fixed to "outlink" and no id is stored, so onCreate never requests a shortened
     * link. The web browser style logs no event.
     */
    public static ShareOverlayFragment newInstanceFromWebBrowser(@Nullable String title,
                                                          String url) {
        ShareOverlayFragment fragment = new ShareOverlayFragment();
        Bundle args = new Bundle();
        args.putString(KEY_SHARE_STYLE, SHARE_STYLE_WEB_BROWSER);
        args.putString(KEY_TITLE, title);
        args.putString(KEY_URL, url);
        args.putString(KEY_TYPE, "outlink");
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No index or category is stored, and the bot style logs no event.
     */
    public static ShareOverlayFragment newInstanceFromBot(@Nullable String title, @Nullable String summary,
                                                          @Nullable String id, @Nullable String type, String url) {
        ShareOverlayFragment fragment = new ShareOverlayFragment();
        Bundle args = new Bundle();
        args.putString(KEY_SHARE_STYLE, SHARE_STYLE_BOT);
        args.putString(KEY_TITLE, title);
        args.putString(KEY_SUMMARY, summary);
        args.putString(KEY_ID, id);
        args.putString(KEY_URL, url);
        args.putString(KEY_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    public static ShareOverlayFragment newInstanceFromStream(@Nullable String title, @Nullable String summary,
                                                        @Nullable String id, String url, int position,
                                                             @Nullable String type, @Nullable String category) {
        ShareOverlayFragment fragment = new ShareOverlayFragment();
        Bundle args = new Bundle();
        args.putString(KEY_SHARE_STYLE, SHARE_STYLE_STREAM);
        args.putString(KEY_TITLE, title);
        args.putString(KEY_SUMMARY, summary);
        args.putString(KEY_ID, id);
        args.putString(KEY_URL, url);
        args.putInt(KEY_INDEX, position);
        args.putString(KEY_TYPE, type);
        args.putString(KEY_CATEGORY, category);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The parent space id is stored only here and is passed to the live chat event in
     * logShareEvent.
     */
    public static ShareOverlayFragment newInstanceFromLiveChat(@Nullable String title, @Nullable String summary,
                                                               @Nullable String id, String url, long parentSpaceId, @Nullable String contentType) {
        ShareOverlayFragment fragment = new ShareOverlayFragment();
        Bundle args = new Bundle();
        args.putString(KEY_SHARE_STYLE, SHARE_STYLE_LIVECHAT);
        args.putString(KEY_TITLE, title);
        args.putString(KEY_SUMMARY, summary);
        args.putString(KEY_ID, id);
        args.putString(KEY_URL, url);
        args.putLong(KEY_PARENT_SPACE_ID, parentSpaceId);
        args.putString(KEY_TYPE, contentType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No id is stored, so the URL is never shortened. Logging reports the URL itself under pstaid.
     */
    public static ShareOverlayFragment newInstanceFromWeatherDetail(String title, String summary, String url) {
        ShareOverlayFragment fragment = new ShareOverlayFragment();
        Bundle args = new Bundle();
        args.putString(KEY_SHARE_STYLE, SHARE_STYLE_WEATHER_DETAIL);
        args.putString(KEY_TITLE, title);
        args.putString(KEY_SUMMARY, summary);
        args.putString(KEY_URL, url);
        args.putString(KEY_TYPE, "outlink");
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The listener is taken only from an activity that implements OnSharePreferenceClickListener;
     * otherwise it stays null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnSharePreferenceClickListener) {
            listener = (OnSharePreferenceClickListener)activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is non-null only when the fragment was built by a factory, so
        // constructing it directly and showing it fails here.
        contentTitle = getArguments().getString(KEY_TITLE);
        contentSummary = getArguments().getString(KEY_SUMMARY);
        contentId = getArguments().getString(KEY_ID);
        articleURL = getArguments().getString(KEY_URL);
        contentType = getArguments().getString(KEY_TYPE);
        // Defaults apply only to missing keys: category becomes "unknown" and position becomes -1.
        category = getArguments().getString(KEY_CATEGORY, "unknown");
        shareStyle = getArguments().getString(KEY_SHARE_STYLE);
        position = getArguments().getInt(KEY_INDEX, -1);
        parentSpaceId = getArguments().getLong(KEY_PARENT_SPACE_ID);

        // A shortened link is requested only when an id exists. If the callback has not run before
        // a click, the URL from the arguments is shared.
        if(null != contentId) {
            ShortenLinkManager.getInttance().fetchLink(contentId, contentType,
                    new ShortenLinkManager.FetchResultCallBack() {
                        @Override
                        public void onResult(int errno, String resultURL) {
                            // 1 means the link could not be shortened; keep the original URL
                            if (errno != 1) {
                                articleURL = resultURL;
                            }
                        }
                    });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The separator and "more apps" title views are inflated without a parent. A view can be
        // attached to only one parent.
        shareView = inflater.inflate(R.layout.fragment_share_overlay, container, false);
        firstLineSeperatorView =  inflater.inflate(R.layout.line_seperator, null);
        tvMoreAppsTitle = (TextView)inflater.inflate(R.layout.share_overlay_more_apps, null);

        Dialog shareDialog = getDialog();
        // Window features must be requested before the dialog's content is set, and DialogFragment
        // sets that content after onCreateView returns.
        shareDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        shareDialog.getWindow().setGravity(Gravity.BOTTOM);
        // A BitmapDrawable with no bitmap draws nothing, which leaves the window background
        // transparent around the layout.
        shareDialog.getWindow().setBackgroundDrawable(new BitmapDrawable(getResources()));
        return shareView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: getAppsForSharing fills allApps, and showAppsForSharing reads it.
        setHeaderText();
        getAppsForSharing();
        showAppsForSharing();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    private void setHeaderText() {
        final TextView tvHeader = (TextView)shareView.findViewById(R.id.share_overlay_header);
        // A null title leaves the header empty.
        tvHeader.setText(contentTitle);
        tvHeader.setTextColor(getResources().getColor(R.color.black));
    }

    private void showAppsForSharing() {
        svshareViews = (ScrollView)shareView.findViewById(R.id.svshareViews);
        llShareViews = (LinearLayout)shareView.findViewById(R.id.llshareViews);
        // Clearing the container first keeps a repeated call from stacking duplicate rows.
        llShareViews.removeAllViews();
        addAppViews(allApps, llShareViews);
    }

    /**
     * The parameter shadows the field of the same name. With 13 apps, 13 > 12 caps the scroll view
     * at 3 item heights, and the loop fills rows of 4, 4, 4 and 1.
     */
    private void addAppViews(List<View> allApps, LinearLayout llShareView) {
        // The dimension read is the height of one share item. Three of them give the visible
        // height, so the remaining rows must be scrolled to.
        if(allApps.size() > (APP_COUNTS_PER_ROW * APP_COUNTS_MAX_ROW)) {
            final int screenHeight = getResources().getDimensionPixelSize(R.dimen.share_app_item_height);
            final ViewGroup.LayoutParams params = svshareViews.getLayoutParams();
            params.height = screenHeight * APP_COUNTS_MAX_ROW;
        }

        ShareAppRowView containerView = new ShareAppRowView(getActivity(), APP_COUNTS_PER_ROW);
        LinearLayout.LayoutParams paramsRow = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        containerView.setLayoutParams(paramsRow);

        for(int childIndex = 0, size = allApps.size(); childIndex < size; childIndex++) {
            // A new row starts only once the current one already holds four views. The check runs
            // before each add, so no row ever exceeds four.
            if(containerView.getChildCount() >= APP_COUNTS_PER_ROW) {
                llShareView.addView(containerView);
                containerView = new ShareAppRowView(getActivity(), APP_COUNTS_PER_ROW);
                containerView.setLayoutParams(paramsRow);
            }

            containerView.addView(allApps.get(childIndex));
        }
        // The last row is always added, even when it is partial. With no apps at all, a single
        // empty row is added.
        llShareView.addView(containerView);
    }

    /**
     * Labels are matched case-insensitively against resource strings, and each match fills a slot
     * in appIdsFinalOrder. Example: a device offers facebook, an app X and the default mail app,
     * but not tumblr. The result is mail, facebook and the tumblr placeholder as preferred
     * entries, so allApps is [mail, facebook, tumblr, X].
     */
    private void getAppsForSharing() {
        PackageManager pm = getActivity().getPackageManager();
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // Flags 0 returns every activity that accepts a plain-text ACTION_SEND, in the order
        // PackageManager gives.
        appList = pm.queryIntentActivities(sendIntent, 0);
        preferredApps = new ArrayList<View>();
        allApps = new ArrayList<View>();
        String yahoo_mail = getResources().getString(R.string.yahoo_mail);
        String yahoo_mail_display = getResources().getString(R.string.yahoo_mail_display);
        String line = getResources().getString(R.string.line);
        String facebook = getResources().getString(R.string.facebook);
        String tumblr = getResources().getString(R.string.tumblr);
        String plainMailValue = getResources().getString(R.string.default_mail);
        String plainMailKey = getResources().getString(R.string.default_email);
        Map<String, View> appIdsFinalOrder = new HashMap<String, View>();
        View plainMailApp = null;
        // This order, not the order of the query, decides how the preferred entries appear.
        final String[] appIds = {plainMailKey, line, facebook, tumblr};

        for(ResolveInfo ri : appList) {
            final String appTitle = ri.loadLabel(pm).toString();
            final Drawable imgIcon = ri.loadIcon(pm);
            if(appTitle.equalsIgnoreCase(tumblr)) {
                // If two activities share a matched label, the later one replaces the earlier in
                // the map.
                appIdsFinalOrder.put(tumblr, (RelativeLayout)createShareAppView(ri, R.drawable.icn_tumblr, appTitle));
            } else if(appTitle.equalsIgnoreCase(yahoo_mail)) {
                // A yahoo_mail match takes the plainMailKey slot, shown with yahoo_mail_display
                // and the email icon.
                appIdsFinalOrder.put(plainMailKey, (RelativeLayout)createShareAppView(ri, R.drawable.icn_email, yahoo_mail_display));
            } else if(appTitle.equalsIgnoreCase(line)) {
                // The line entry keeps the app's own icon; the other matches use bundled
                // drawables.
                appIdsFinalOrder.put(line, (RelativeLayout)createShareAppView(ri, imgIcon, appTitle));
            } else if(appTitle.equalsIgnoreCase(facebook)) {
                appIdsFinalOrder.put(facebook, (RelativeLayout)createShareAppView(ri, R.drawable.icn_facebook, appTitle));
            } else if (!appTitle.equalsIgnoreCase(plainMailValue) && !appTitle.equalsIgnoreCase(plainMailKey)){
                // Any label that is neither a preferred app nor the plain mail app joins the
                // general list in query order.
                allApps.add(createShareAppView(ri, imgIcon, appTitle));
            } else {
                // The plain mail app is held back until every app has been seen. If several
                // activities match, only the last is kept.
                plainMailApp = (RelativeLayout)createShareAppView(ri, R.drawable.icn_email, plainMailKey);
            }
        }

        if(appIdsFinalOrder.get(tumblr) == null) {
            // With no tumblr activity installed, a placeholder still appears in the tumblr slot.
            // Its click opens a store page instead of sharing.
            appIdsFinalOrder.put(tumblr, (RelativeLayout)createShareAppViewForTumblr(R.drawable.icn_tumblr, tumblr));
        }

        if(plainMailApp != null) {
            // The plain mail app fills the mail slot only when no yahoo_mail activity claimed it;
            // otherwise it moves among the other apps.
            if(appIdsFinalOrder.get(plainMailKey) == null) {
                appIdsFinalOrder.put(plainMailKey, plainMailApp);
            } else {
                allApps.add(plainMailApp);
            }
        }

        for(String mAppId : appIds) {
            RelativeLayout layoutForApp = (RelativeLayout)appIdsFinalOrder.get(mAppId);
            if(layoutForApp != null) {
                preferredApps.add(layoutForApp);
            }
        }
        // Inserting at index 0 puts the preferred views ahead of all others, keeping their fixed
        // order.
        allApps.addAll(0, preferredApps);
    }

    /**
     * The placeholder has no ResolveInfo. Its click opens the store for the "com.tumblr" package,
     * dismisses the dialog and logs the title as the destination.
     */
    private View createShareAppViewForTumblr(int drawResId, String appTitle) {
        final RelativeLayout appLayout = (RelativeLayout)createViewForShareRow(drawResId, appTitle);

        appLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareAppUtils.launchAppStore(
                        "com.tumblr",
                        getActivity()
                );
                getDialog().dismiss();
                logShareEvent(appTitle);
            }
        });
        return appLayout;
    }

    /**
     * Uses the drawable loaded from the app itself, whereas the overload below uses a bundled
     * resource.
     */
    private View createShareAppView(ResolveInfo info, Drawable imgIcon, String appTitle) {
        final RelativeLayout appLayout = (RelativeLayout)createViewForShareRow(imgIcon, appTitle);
        appLayout.setOnClickListener(createLayoutOnClickListener(info, appTitle));
        return appLayout;
    }

    @NonNull
    private View.OnClickListener createLayoutOnClickListener(final ResolveInfo info, final String appTitle) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the launch, so it closes even if the launch
                // throws.
                getDialog().dismiss();
                /* share any app on device */
                try {
                    ShareAppUtils.launchShareApp(info,
                            contentTitle,
                            contentSummary,
                            articleURL,
                            getActivity());
                } catch (SecurityException se) {
                    NewsLog.e(TAG, "SecurityException: " + se.getMessage());
                }
                logShareEvent(appTitle);

            }
        };
    }

    private View createShareAppView(ResolveInfo info, int drawResId, String appTitle) {
        final RelativeLayout appLayout = (RelativeLayout)createViewForShareRow(drawResId, appTitle);
        appLayout.setOnClickListener(createLayoutOnClickListener(info, appTitle));
        return appLayout;
    }

    /**
     * Each overload inflates a fresh share_overlay_item. The callers cast the result to
     * RelativeLayout, which relies on that layout's root type.
     */
    private View createViewForShareRow(Drawable imgIcon, String appTitle) {
        final RelativeLayout rl_App = (RelativeLayout)View.inflate(getActivity(), R.layout.share_overlay_item, null);
        final ImageView appImage = (ImageView)rl_App.findViewById(R.id.appImageView);
        appImage.setImageDrawable(imgIcon);
        TextView appTitleView = (TextView)rl_App.findViewById(R.id.appTitleView);
        appTitleView.setText(appTitle);

        return rl_App;
    }

    private View createViewForShareRow(int drawResId, String appTitle) {
        final RelativeLayout rl_App = (RelativeLayout)View.inflate(getActivity(), R.layout.share_overlay_item, null);
        final ImageView appImage = (ImageView)rl_App.findViewById(R.id.appImageView);
        appImage.setImageResource(drawResId);
        TextView appTitleView = (TextView)rl_App.findViewById(R.id.appTitleView);
        appTitleView.setText(appTitle);
        return rl_App;
    }

    /**
     * Identical to the overload above, except the title comes from a string resource id.
     */
    private View createViewForShareRow(int drawResId, int textResId) {
        final RelativeLayout rl_App = (RelativeLayout)View.inflate(getActivity(), R.layout.share_overlay_item, null);
        final ImageView appImage = (ImageView)rl_App.findViewById(R.id.appImageView);
        appImage.setImageResource(drawResId);
        TextView appTitleView = (TextView)rl_App.findViewById(R.id.appTitleView);
        appTitleView.setText(textResId);

        return rl_App;
    }

    /**
     * The given view is attached to the container. Attaching a view that already has a parent
     * throws IllegalStateException.
     */
    private void addLineSeperator(LinearLayout view, View line) {
        view.addView(line);
    }

    /**
     * The common fields are stored before the style check. A null style returns without logging,
     * and the bot, web browser and unknown styles log nothing.
     */
    private void logShareEvent(final String dest) {
        final Yi13nUtils.EventParams params = new Yi13nUtils.EventParams();
        params.addToStore("pstaid", contentId);
        params.addToStore("type", contentType);
        params.addToStore("title", contentTitle);
        params.addToStore("dest", dest);

        if(null == shareStyle) {
            return;
        }

        switch (shareStyle) {
            case SHARE_STYLE_ARTICLE: {
                // Only the article style adds a screen name to its event.
                params.addToStore("sn", "Article_Detail");
                Yi13nUtils.logEvent("article_share_click", true, params);
                break;
            }
            case SHARE_STYLE_BOT: {
                break;
            }
            case SHARE_STYLE_STREAM: {
                // The stream event carries the category ("unknown" when absent) and the position
                // (-1 when absent).
                params.addToStore("news_cat", category);
                params.addToStore("cpos", position);
                Yi13nUtils.logEvent("stream_share_click", true, params);
                break;
            }
            case SHARE_STYLE_WEB_BROWSER: {
                break;
            }
            case SHARE_STYLE_LIVECHAT: {
                // Live chat passes parentSpaceId to an overload of logEvent, and 0 is sent when no
                // space id was supplied.
                Yi13nUtils.logEvent("Live_Sharebtn_Click", parentSpaceId, true, params);
                break;
            }
            case SHARE_STYLE_WEATHER_DETAIL: {
                params.addToStore("news_cat", "unknown");
                // The weather event stores the URL under pstaid, after the content id was already
                // stored there. The weather factory sets no id, so that earlier value is null.
                params.addToStore("pstaid", articleURL);
                Yi13nUtils.logEvent("article_share_btn_click", true, params);
                break;
            }
            default: {
                break;
            }
        }
    }
}
