/*
 * Shows a category's every-day cards in a plain ListView fed by EverydayCardHomeAdapter. The pager
 * sets the category through setStreamCategory, or onCreate reads it from the arguments. onStart
 * then asks the stream controller for the related content and listens on the local broadcast that
 * answers it, and onStop stops listening. When a broadcast for the same category id arrives, its
 * stream widgets are handed to the adapter. Card buttons call back into onButtonsClick, which
 * shares or opens the card's link.
 */
package com.yahoo.mobile.client.android.newsabu.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.adapter.EverydayCardHomeAdapter;
import com.yahoo.mobile.client.android.newsabu.io.factory.StreamControllerFactory;
import com.yahoo.mobile.client.android.newsabu.minibrowser.MiniBrowserActivity;
import com.yahoo.mobile.client.android.newsabu.model.WidgetItem;
import com.yahoo.mobile.client.android.newsabu.model.content.Category;
import com.yahoo.mobile.client.android.newsabu.model.everydaycard.EverydayCard;
import com.yahoo.mobile.client.android.newsabu.view.everyday.CardView;

import java.util.ArrayList;

/**
 * The "cardhome" page of the category tabs: the every-day cards of the category's stream widgets,
 * one card a row. The cards come with the category's related content; More opens the card's page
 * and Share shares its link.
 */
public class EverydayCardHomeFragment extends Fragment implements CardView.OnButtonsClickListener, IStreamControl {
    private static final String KEY_CATEGORY = "category";
    /**
     * Must match the action string the stream controller broadcasts on exactly, or the receiver
     * never fires and the list stays empty.
     */
    private static final String ACTION_STREAM_RELATED_SUCCESS =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_STREAM_RELATED_SUCCESS";

    private Category category;
    /**
     * Page index given by setStreamCategory and read back by the stream control; it is zero until
     * set.
     */
    private int position;
    private ListView listView;
    private EverydayCardHomeAdapter adapter;

    public static EverydayCardHomeFragment newInstance(Category category) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_CATEGORY, category);
        EverydayCardHomeFragment fragment = new EverydayCardHomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setCategory(Category category, int position) {
        this.category = category;
        this.position = position;
    }

    @Override
    public void setStreamCategory(Category category, int pagePosition) {
        setCategory(category, pagePosition);
    }

    @Override
    public int getPositionInStreamControl() {
        return position;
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

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A category set through setCategory before onCreate wins over the one in the arguments.
        if (category == null && getArguments() != null) {
            category = getArguments().getParcelable(KEY_CATEGORY);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        adapter = new EverydayCardHomeAdapter(getActivity());
        // The fragment itself takes the cards' More and Share clicks.
        adapter.setOnSettingsClickListener(this);
        listView = new ListView(getActivity());
        listView.setDivider(null);
        listView.setAdapter(adapter);
        return listView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver is registered before the fetch starts, so the reply finds it in place; each
        // start fetches again.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(streamRelatedReceiver,
                new IntentFilter(ACTION_STREAM_RELATED_SUCCESS));
        // Without a category nothing is fetched, and the list stays empty.
        if (category != null) {
            StreamControllerFactory.getStreamController().fetchStreamRelated(category);
        }
    }

    @Override
    public void onStop() {
        // Unregistering here pairs with onStart, so broadcasts that come while the fragment is
        // stopped update nothing.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(streamRelatedReceiver);
        super.onStop();
    }

    /**
     * Scrolls to the card with this id; an id that no card has leaves the list where it is.
     */
    public void scrollToCard(String cardId) {
        // Before onCreateView there is no adapter, so a call at that point does nothing.
        if (adapter == null || cardId == null) {
            return;
        }
        // Linear search where the first card with the id wins; for example, ids [a, b, b] with id
        // b select row 1.
        for (int i = 0; i < adapter.getCount(); i++) {
            EverydayCard card = (EverydayCard) adapter.getItem(i);
            if (card != null && cardId.equals(card.getId())) {
                listView.setSelection(i);
                return;
            }
        }
    }

    @Override
    public void onButtonsClick(View v) {
        // CardView puts itself in the clicked button's tag.
        CardView cardView = (CardView) v.getTag();
        if (v.getId() == R.id.ivShare) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_SUBJECT, cardView.getTitle());
            share.putExtra(Intent.EXTRA_TEXT, cardView.getShareUrl());
            startActivity(Intent.createChooser(share, cardView.getTitle()));
        } else if (v.getId() == R.id.vMore && !cardView.onMoreClicked()) {
            startActivity(MiniBrowserActivity.getIntent(getActivity(), cardView.getMoreUrl()));
        }
    }

    private final BroadcastReceiver streamRelatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Category c = intent.getParcelableExtra("key_category_obj");
            // Broadcasts for other categories are ignored by comparing ids, and isAdded keeps a
            // fragment that has left its activity from updating.
            if (isAdded() && category != null && c != null && category.getId().equals(c.getId())) {
                ArrayList<WidgetItem> streamWidgets = intent.getParcelableArrayListExtra("key_widgets_for_stream");
                // Hands the whole widget list from the broadcast's extras to the adapter.
                adapter.update(streamWidgets);
            }
        }
    };
}
