/*
 * Builds the info tab of a video page in code as a padded vertical column inside a ScrollView. The
 * column is filled in order with the title, summary, tag line, relevant-news rows and
 * related-video rows. ArgsBuilder puts every input into one Bundle, onCreateView reads it back
 * with the same keys, and empty parts are left out. Each row's click hands its list, without ads,
 * and its index to ContentControlFragment, which needs a MainActivityController host.
 */
package com.yahoo.mobile.client.android.newsabu.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.fragment.controller.MainActivityController;
import com.yahoo.mobile.client.android.newsabu.model.content.BatchedContents;
import com.yahoo.mobile.client.android.newsabu.model.content.CapTerms;
import com.yahoo.mobile.client.android.newsabu.model.content.Category;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.model.content.EcSignal;
import com.yahoo.mobile.client.android.newsabu.model.content.Recipe;
import com.yahoo.mobile.client.android.newsabu.view.MediumRowView;
import com.yahoo.mobile.common.util.FujiUiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The info tab of a video page ({@link VodFragment}): the video's title and summary, its tags,
 * then the relevant news and the related videos as rows; a row opens the article pager over its
 * list. The recipe and the shopping signal ride along in the arguments for the page's other tabs.
 */
public class VodContentFragment extends CommonFragment {

    /**
     * The builder and onCreateView must use the same key strings, since the arguments are the only
     * link between them.
     */
    private static final String KEY_CONTENT = "key_content";
    private static final String KEY_CATEGORY = "key_category";
    private static final String KEY_RELATED_VIDEOS = "key_relative_video";
    private static final String KEY_RELEVANT_NEWS = "key_relevant_news";
    private static final String KEY_RECIPE = "key_recipe";
    private static final String KEY_EC_SIGNAL = "key_ec_signal";
    private static final String KEY_CAP_TERMS = "key_cap_terms";

    public static class ArgsBuilder extends CommonFragment.ArgsBuilder<VodContentFragment> {
        /**
         * Each setter writes into this one Bundle and returns the builder, so calls chain. A null
         * argument is stored as null, and onCreateView skips that part.
         */
        private final Bundle args = new Bundle();

        public ArgsBuilder(Content content, Category category) {
            args.putParcelable(KEY_CONTENT, content);
            args.putParcelable(KEY_CATEGORY, category);
        }

        public ArgsBuilder relatedVideos(@Nullable BatchedContents relatedVideos) {
            args.putParcelable(KEY_RELATED_VIDEOS, relatedVideos);
            return this;
        }

        public ArgsBuilder relevantNews(@Nullable BatchedContents relevantNews) {
            args.putParcelable(KEY_RELEVANT_NEWS, relevantNews);
            return this;
        }

        public ArgsBuilder recipe(@Nullable Recipe recipe) {
            args.putParcelable(KEY_RECIPE, recipe);
            return this;
        }

        public ArgsBuilder ecSignal(@Nullable EcSignal.Item ecSignal) {
            args.putParcelable(KEY_EC_SIGNAL, ecSignal);
            return this;
        }

        public ArgsBuilder capterms(@Nullable CapTerms capTerms) {
            args.putParcelable(KEY_CAP_TERMS, capTerms);
            return this;
        }

        @Override
        public VodContentFragment build() {
            VodContentFragment fragment = new VodContentFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        // requireArguments throws if the fragment was made without ArgsBuilder.build.
        Bundle args = requireArguments();
        Content content = args.getParcelable(KEY_CONTENT);

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.page_horizontal_side_margin);
        column.setPadding(padding, padding, padding, padding);

        if (content != null) {
            addText(column, content.getTitle());
            addText(column, content.getSummary());
        }
        // Tags show as one line: each term gets a leading # and the terms are joined by two
        // spaces, so news and tv give "#news  #tv".
        CapTerms capTerms = args.getParcelable(KEY_CAP_TERMS);
        if (capTerms != null && capTerms.getListSize() > 0) {
            List<String> terms = new ArrayList<>();
            for (int i = 0; i < capTerms.getListSize(); i++) {
                terms.add("#" + capTerms.getItem(i).getTerm());
            }
            addText(column, TextUtils.join("  ", terms));
        }
        // Relevant news gets no header because addText skips a null header.
        addRows(column, args.getParcelable(KEY_RELEVANT_NEWS), null);
        addRows(column, args.getParcelable(KEY_RELATED_VIDEOS), getString(R.string.related_video));

        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(column);
        return scrollView;
    }

    private static void addText(LinearLayout column, @Nullable String text) {
        // Null or empty text adds no view, so optional fields leave no blank rows.
        if (!TextUtils.isEmpty(text)) {
            TextView view = new TextView(column.getContext());
            view.setText(text);
            column.addView(view);
        }
    }

    private void addRows(LinearLayout column, @Nullable BatchedContents batch, @Nullable String header) {
        // A missing or empty batch adds neither rows nor a header.
        if (batch == null || batch.getContents() == null || batch.getContents().isEmpty()) {
            return;
        }
        addText(column, header);
        // Ads are dropped first, so row indexes and the list handed to the pager count only non-ad
        // items.
        ArrayList<Content> contents = new ArrayList<>();
        for (Content item : batch.getContents()) {
            if (!item.isAd()) {
                contents.add(item);
            }
        }
        for (int i = 0; i < contents.size(); i++) {
            // The loop index is copied into a final local so the click lambda can capture it.
            final int position = i;
            MediumRowView row = MediumRowView.createMediumRowView(column.getContext());
            // The second bind argument follows the row's place. A lone row gets 3; otherwise the
            // first gets 0, the last 2 and any between 1. For example, three items get 0, 1, 2,
            // and two items get 0, 2.
            row.bind(contents.get(i), contents.size() == 1 ? 3 : (i == 0 ? 0 : (i == contents.size() - 1 ? 2 : 1)));
            row.setOnClickListener(v -> openContent(contents, position));
            column.addView(row);
        }
    }

    private void openContent(ArrayList<Content> contents, int position) {
        FragmentActivity activity = getActivity();
        // Outside a MainActivityController host the click does nothing.
        if (activity instanceof MainActivityController) {
            // The pager opens on the clicked content's uuid and its index within the filtered
            // list, using the default category colours and the relevant page type.
            ContentControlFragment.launchForRelevantOrVaVNews(contents.get(position).getUuid(), position, contents,
                    FujiUiUtils.getCategoryDefaultStartColor(activity),
                    FujiUiUtils.getCategoryDefaultEndColor(activity),
                    FujiUiUtils.getCategoryDefaultThemeColor(activity),
                    activity.getSupportFragmentManager(), (MainActivityController) activity,
                    ContentControlFragment.PAGE_TYPE_RELEVANT);
        }
    }
}
