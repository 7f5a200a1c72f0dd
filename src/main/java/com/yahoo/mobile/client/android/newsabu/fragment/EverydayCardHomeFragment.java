package com.yahoo.mobile.client.android.newsabu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.yahoo.mobile.client.android.newsabu.adapter.EverydayCardHomeAdapter;
import com.yahoo.mobile.client.android.newsabu.io.dataprocessor.WidgetGroupProcessor;
import com.yahoo.mobile.client.android.newsabu.io.factory.ContentProviderFactory;
import com.yahoo.mobile.client.android.newsabu.model.content.Category;
import com.yahoo.mobile.client.android.newsabu.model.everydaycard.EverydayCard;
import com.yahoo.mobile.common.util.NewsLog;

/**
 * The news tab's page of everyday cards (weather, oil, air, lottery, stocks, ...) for the
 * "cardhome" category: the cards of the category's widget group, shown from the stored copy first
 * and then from the server. {@link #scrollToCard(String)} brings one card to the top.
 */
public class EverydayCardHomeFragment extends Fragment implements IStreamControl {

    private static final String TAG = "EverydayCardHomeFragment";
    private static final String KEY_CATEGORY = "key_category";
    private static final String KEY_POSITION = "key_position";

    private Category category;
    private int positionInStreamControl = -1;
    private ListView listView;
    private EverydayCardHomeAdapter adapter;
    @Nullable private String pendingCardId;

    public static EverydayCardHomeFragment newInstance(Category category) {
        EverydayCardHomeFragment fragment = new EverydayCardHomeFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_CATEGORY, category);
        fragment.setArguments(args);
        return fragment;
    }

    public void setCategory(Category category, int position) {
        setStreamCategory(category, position);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (category == null && getArguments() != null) {
            category = getArguments().getParcelable(KEY_CATEGORY);
        }
        if (savedInstanceState != null) {
            positionInStreamControl = savedInstanceState.getInt(KEY_POSITION, -1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        listView = new ListView(inflater.getContext());
        adapter = new EverydayCardHomeAdapter(inflater.getContext());
        listView.setAdapter(adapter);
        return listView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (category == null) {
            return;
        }
        String groupId = category.getId();
        adapter.update(ContentProviderFactory.getContentProvider().getWidgets(groupId, "stream"));
        new WidgetGroupProcessor(requireContext(), groupId).process(this,
                items -> {
                    adapter.update(items);
                    if (pendingCardId != null) {
                        scrollToCard(pendingCardId);
                    }
                },
                error -> NewsLog.w(TAG, "cards of " + groupId + " not fetched: " + error));
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_POSITION, positionInStreamControl);
    }

    /** Scrolls the card with this id to the top; kept for when the cards arrive if it isn't there yet. */
    public void scrollToCard(String cardId) {
        pendingCardId = cardId;
        if (adapter == null || cardId == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof EverydayCard && cardId.equals(((EverydayCard) item).getId())) {
                listView.setSelection(i);
                pendingCardId = null;
                return;
            }
        }
    }

    @Override
    public void setStreamCategory(Category category, int pagePosition) {
        this.category = category;
        this.positionInStreamControl = pagePosition;
    }

    @Override
    public int getPositionInStreamControl() {
        return positionInStreamControl;
    }

    @Override
    public Category getCategory() {
        return category;
    }

    @Override
    public void onStreamScrolledIn() {
    }

    @Override
    public void onStreamScrolledOut() {
    }

    @Override
    public void onStreamScrollStateChanged(int state) {
    }
}
