/*
 * Screen that shows a YouCardListFragment configured from intent extras: a start index,
 * comma-separated tags, an order key and a list type. The static launchers build those extras. One
 * lists cards for a single category by creation time with type 0. The other lists cards related to
 * several tags by relevance with type 1.
 */
package com.yahoo.mobile.client.android.newsabu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.fragment.youcard.YouCardListFragment;

import org.apache.commons.lang3.StringUtils;

public class YouCardListActivity extends AppCompatActivity {
    public static final String TAG = "YouCardListActivity";


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youcard_list);

        // The fragment is only added on first creation. After recreation the fragment manager
        // restores the existing one, so adding it again would duplicate it.
        if (savedInstanceState == null) {
            String tagsKey = "";
            String order_by_key = "create_time";
            int youCardListType = 0;
            int start = 0;

            Bundle extras = getIntent().getExtras();

            // Each extra falls back to its default when missing. For example, a launch with no
            // extras lists from start 0 with empty tags, ordered by create_time, with type 0.
            if (extras != null) {
                start = extras.getInt("CARD_STACK_LIST_START", start);
                tagsKey = extras.getString("CARD_STACK_LIST_TAGS", tagsKey);
                order_by_key = extras.getString("CARD_STACK_LIST_ORDER_BY_KEY", order_by_key);
                youCardListType = extras.getInt("YOUCARDLIST_TYPE", youCardListType);
            }

            FragmentManager fragmentManager = getSupportFragmentManager();
            YouCardListFragment youCardListFragment = YouCardListFragment.getInstance(start, tagsKey, order_by_key, youCardListType);
            fragmentManager.beginTransaction()
                    .add(R.id.container, youCardListFragment, "YouCardListFragment")
                    .commit();
        }
    }

    public static boolean launch(final Context context) {
        // An empty category tag is passed on to the fragment unchanged.
        return launchCategory(context, "");
    }

    public static boolean launchCategory(final Context context, final String categoryTag) {
        // No start index is put in, so onCreate uses 0.
        Bundle bundle = new Bundle();
        bundle.putString("CARD_STACK_LIST_TAGS", categoryTag);
        bundle.putString("CARD_STACK_LIST_ORDER_BY_KEY", "create_time");
        bundle.putInt("YOUCARDLIST_TYPE", 0);
        Intent intent = new Intent(context, YouCardListActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
        return true;
    }

    /**
     * Launch youcard list for the given tags, ordered by relevance
     * @param categoryTags tags to list cards for
     * @return false if no tags are given, true otherwise
     */
    public static boolean launchMoreRelated(final Context context, final String[] categoryTags) {
        // Only null is rejected; an empty array still launches, with an empty tag string.
        if(categoryTags == null) {
            return false;

        } else {
            // For example, {"news", "sports"} becomes "news,sports".
            String tagsKey = StringUtils.join(categoryTags, ",");

            Bundle bundle = new Bundle();
            bundle.putString("CARD_STACK_LIST_TAGS", tagsKey);
            bundle.putString("CARD_STACK_LIST_ORDER_BY_KEY", "relevance");
            bundle.putInt("YOUCARDLIST_TYPE", 1);
            Intent intent = new Intent(context, YouCardListActivity.class);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
        // Reached only after the activity has been started.
        return true;
    }
}
