/*
 * Shows a horizontally paging strip of game cards, one GameView per GameModuleContent, and
 * forwards card taps to the HomeWidgetAdapter callback. bind builds a fresh Adapter for each group
 * and installs it on the ViewPager. The adapter creates a page view per position, keys it with a
 * ViewHolder, and stores the position as a second tag that onClick reads back.
 */
package com.yahoo.mobile.client.android.newsabu.view.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.home.HomeWidgetAdapter;
import com.yahoo.mobile.client.android.newsabu.model.content.GameModuleContent;
import com.yahoo.mobile.client.android.newsabu.model.content.GameModuleGroup;

import java.util.List;

public class GameModuleView extends FrameLayout {

    private HomeWidgetAdapter.Callback callback;
    private ViewPager pager;

    public GameModuleView(Context context, HomeWidgetAdapter.Callback callback) {
        super(context);

        this.callback = callback;

        LayoutInflater.from(context).inflate(R.layout.view_game_module, this);
        setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


        pager = (ViewPager) findViewById(R.id.pager);
        // Keeps up to three pages on each side of the current one alive, so nearby cards are not
        // rebuilt while swiping.
        pager.setOffscreenPageLimit(3);
    }

    public void bind(GameModuleGroup group) {
        // A null group leaves the previously installed adapter and its pages in place.
        if(group == null) return;

        Adapter adapter = new Adapter(getContext(), group.getGameList(), callback);
        pager.setAdapter(adapter);
    }

    public static class Adapter extends PagerAdapter implements View.OnClickListener {
        private List<GameModuleContent> itemList;
        private Context context;
        private HomeWidgetAdapter.Callback callback;

        public Adapter(Context context, List<GameModuleContent> itemList, HomeWidgetAdapter.Callback callback) {
            this.itemList = itemList;
            this.context = context;
            this.callback = callback;
        }

        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public float getPageWidth(int position) {
            // Each page takes 48% of the pager width, so two cards fill 96% and a sliver of a
            // third shows.
            return 0.48f;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page is keyed by its ViewHolder, which instantiateItem also stores as the view's
            // tag, so an identity check matches a view to its page.
            return view.getTag() == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ViewHolder item = (ViewHolder) object;
            container.removeView(item.view);
            // The click listener is cleared when a page leaves so the detached view no longer
            // points at the adapter.
            item.view.setOnClickListener(null);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewHolder item = new ViewHolder();

            item.view = createGameView(itemList.get(position));
            item.content = itemList.get(position);
            item.view.setTag(item);
            // The position goes under a separate tag id because the plain tag already holds the
            // ViewHolder.
            item.view.setTag(R.id.position, position);
            item.view.setOnClickListener(this);

            container.addView(item.view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            return item;
        }

        private View createGameView(GameModuleContent item) {
            GameView view = new GameView(context);
            view.bind(item);
            return view;
        }

        @Override
        public void onClick(View v) {
            if (callback != null && v.getTag() instanceof ViewHolder) {
                ViewHolder holder = (ViewHolder) v.getTag();
                // Falls back to position 0 when the position tag is missing or not an Integer.
                int position = (v.getTag(R.id.position) instanceof Integer) ? (Integer) v.getTag(R.id.position) : 0;
                callback.onVerticalGameClick(holder.content, position);
            }
        }

        public class ViewHolder {
            public GameModuleContent content;
            public View view;

            private ViewHolder() {
            }
        }
    }
}
