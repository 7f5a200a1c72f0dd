/*
 * Wraps a TagsFlowLayout inflated from a layout and sized full width with wrapped height. bind,
 * clear and setListener are passed straight to that inner layout, which holds all tag data and
 * listener state.
 */
package com.yahoo.mobile.client.android.newsabu.view.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.model.content.CapTerms;
import com.yahoo.mobile.common.views.TagsFlowLayout;

public class RecommendedTagsView extends FrameLayout {

    private TagsFlowLayout tagsContainer;

    public RecommendedTagsView(@NonNull Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // The layout params are set in code, so the view keeps full width and wrapped height even
        // when added to a parent without params.
        FrameLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);

        LayoutInflater.from(context).inflate(R.layout.view_recommended_tags, this);
        tagsContainer = findViewById(R.id.tagsContainer);
    }

    public void bind(CapTerms capTerms) {
        tagsContainer.bind(capTerms);
    }

    public void clear() {
        tagsContainer.clear();
    }

    public void setListener(TagsFlowLayout.TagsListener listener) {
        tagsContainer.setListener(listener);
    }
}
