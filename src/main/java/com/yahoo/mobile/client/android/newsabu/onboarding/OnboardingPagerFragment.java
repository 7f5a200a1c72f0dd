/*
 * Shows the onboarding tutorial as a swipeable pager of fixed pages over a
 * white-plus-vertical-gradient background, with a tab strip under it. The fragment creates a
 * TutorialAdapter in onViewCreated and detaches it in onDestroyView, so the adapter drops its
 * reference to the fragment. Skip and finish buttons on each page send clicks through the adapter
 * to finishTutorial. That call tells the parent fragment or, failing that, the activity that the
 * user finished.
 */
package com.yahoo.mobile.client.android.newsabu.onboarding;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.application.HomerunApplication;
import com.yahoo.mobile.common.views.PagerSlidingTabStrip;

public class OnboardingPagerFragment extends Fragment {
    private TutorialAdapter adapter;

    public static OnboardingPagerFragment getInstance() {
        return new OnboardingPagerFragment();
    }

    /**
     * Prefers the parent fragment as listener and falls back to the activity; if neither
     * implements OnboardingTutorialListener, nothing happens.
     */
    private void onUserFinishOnboardingTutorial() {
        if (getParentFragment() instanceof OnboardingTutorialListener) {
            ((OnboardingTutorialListener)getParentFragment()).onUserFinishOnboardingTutorial();

        } else if (getActivity() instanceof OnboardingTutorialListener) {
            ((OnboardingTutorialListener)getActivity()).onUserFinishOnboardingTutorial();
        }
    }

    @Nullable @Override
    public View onCreateView(
        LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_slide_pager, container, false);
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Clears the adapter's host so that onClick ignores clicks arriving after the view is
        // gone.
        TutorialAdapter.detach(adapter);
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context context = getContext();
        // The white layer sits beneath the gradient, so any transparency in the two gradient
        // colors shows white rather than whatever is behind the view.
        view.setBackground(new LayerDrawable(new Drawable[]{
            new ColorDrawable(Color.WHITE),
            new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{
                    ContextCompat.getColor(context, R.color.onboarding_tutorial_bg_start),
                    ContextCompat.getColor(context, R.color.onboarding_tutorial_bg_end)})}));
        ViewPager pager = view.findViewById(R.id.pager);
        // A new adapter is made on each view creation; keeping it in the field is what lets
        // onDestroyView detach it later.
        pager.setAdapter(adapter = new TutorialAdapter(this));
        PagerSlidingTabStrip tabStrip = view.findViewById(R.id.pager_tab_strip);
        tabStrip.setTabGravity(1);
        tabStrip.setViewPager(pager);

        // Requires the tab strip's parent to give it margin-aware layout params, or the cast
        // throws; the bottom margin is set in pixels from a dimension resource.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)tabStrip.getLayoutParams();
        layoutParams.bottomMargin =
            context.getResources().getDimensionPixelSize(R.dimen.onboarding_indicator_margin_bottom);

        // With a single page there is nothing to switch between; INVISIBLE rather than GONE keeps
        // the strip's space in the layout.
        if (adapter.getCount() > 1) {
            tabStrip.setVisibility(View.VISIBLE);
        } else {
            tabStrip.setVisibility(View.INVISIBLE);
        }
    }

    public static void finishTutorial(OnboardingPagerFragment fragment) {
        fragment.onUserFinishOnboardingTutorial();
    }

    /**
     * Builds each page view on demand and is the click listener for every page's skip and finish
     * buttons; host is the owning fragment until detach clears it.
     */
    public static class TutorialAdapter extends PagerAdapter implements View.OnClickListener {
        private OnboardingPagerFragment host;

        /**
         * Three pages when HomerunApplication.isTW() is true, otherwise a single page; the choice
         * is made once per adapter instance.
         */
        private Page[] list = HomerunApplication.isTW() ? new Page[] {
            new Page(R.string.onboarding_page1_title, R.drawable.img_onboarding_01, R.string.onboarding_page1_desc),
            new Page(R.string.onboarding_page2_title, R.drawable.img_onboarding_02, R.string.onboarding_page2_desc),
            new Page(R.string.onboarding_page3_title, R.drawable.img_onboarding_03, R.string.onboarding_page3_desc),
        } : new Page[] {
            new Page(R.string.onboarding_page1_title, R.drawable.img_onboarding_01, R.string.onboarding_page1_desc),
        };

        private TutorialAdapter(OnboardingPagerFragment host) {
            this.host = host;
        }

        public static void detach(TutorialAdapter adapter) {
            adapter.clear();
        }

        private void clear() {
            host = null;
        }

        /**
         * Does nothing once detached. Skip and finish end the tutorial the same way, and any other
         * id falls through.
         */
        @Override public void onClick(View v) {
            if (host == null) {
                return;
            }

            switch (v.getId()) {
                case R.id.skip:
                case R.id.finish:
                    if (host != null) {
                        OnboardingPagerFragment.finishTutorial(host);
                    }

                    break;
            }
        }

        /**
         * object is the ViewHolder returned by instantiateItem, and its view is the child that was
         * added to the container.
         */
        @Override public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(((ViewHolder)object).view);
        }

        @Override public int getCount() {
            return list.length;
        }

        /**
         * Every position returns the same single-character title.
         */
        @Override public CharSequence getPageTitle(int position) {
            return "\u2022";
        }

        /**
         * Inflates with no parent and adds the view itself at MATCH_PARENT size. The returned
         * holder is also stored as the view's tag, so isViewFromObject can pair them by identity.
         */
        @Override public Object instantiateItem(ViewGroup container, int position) {
            View view = View.inflate(host.getContext(), R.layout.view_onboarding_tutorial_page_item, null);
            TextView titleTV = view.findViewById(R.id.title);
            TextView descTV = view.findViewById(R.id.desc);
            ImageView image = view.findViewById(R.id.image);
            View skip = view.findViewById(R.id.skip);
            View finish = view.findViewById(R.id.finish);
            titleTV.setText(list[position].title);
            descTV.setText(list[position].desc);
            image.setImageResource(list[position].image);
            // On the last page skip is hidden and finish shown; on the others it is the reverse.
            // With one page, position 0 is the last, so only finish appears.
            boolean isLastPage = position == getCount() - 1;
            skip.setVisibility(isLastPage ? View.GONE : View.VISIBLE);
            finish.setVisibility(isLastPage ? View.VISIBLE : View.GONE);
            skip.setOnClickListener(this);
            finish.setOnClickListener(this);
            ViewHolder holder = new ViewHolder();
            holder.view = view;
            view.setTag(holder);
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return holder;
        }

        @Override public boolean isViewFromObject(View view, Object object) {
            // Reference comparison against the tag set in instantiateItem.
            return view.getTag() == object;
        }

        public class ViewHolder {
            public View view;
        }
    }

    /**
     * Resource ids for one tutorial page's title, image and description.
     */
    public static class Page {
        @StringRes public int title;
        @DrawableRes public int image;
        @StringRes public int desc;

        public Page(@StringRes int title, @DrawableRes int image, @StringRes int desc) {
            this.title = title;
            this.image = image;
            this.desc = desc;
        }
    }
}
