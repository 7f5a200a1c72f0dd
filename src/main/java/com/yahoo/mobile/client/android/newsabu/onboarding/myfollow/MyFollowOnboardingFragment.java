/*
 * Lets the user pick tags to follow from the cached recommendations during onboarding. Tags come
 * from DataCache when the view is built. The flow layout reports selection changes, which update a
 * set of chosen items and switch next on or off. Next plays a preparing animation that closes the
 * onboarding when it ends; skip closes at once. Closing notifies the parent fragment or, failing
 * that, the activity.
 */
package com.yahoo.mobile.client.android.newsabu.onboarding.myfollow;

import android.animation.Animator;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.model.content.CapTerms;
import com.yahoo.mobile.client.android.newsabu.onboarding.OnboardingTutorialListener;
import com.yahoo.mobile.common.util.ConnectivityUtil;
import com.yahoo.mobile.common.views.TagsFlowLayout;
import com.yahoo.widget.FujiSnackbarBuilder;

import java.util.HashSet;
import java.util.Set;

public class MyFollowOnboardingFragment extends Fragment implements TagsFlowLayout.TagsListener, View.OnClickListener {
    private TextView         desc;
    private View             next;
    private LottieAnimationView preparing;
    private View             skip;
    private TextView         title;
    private TagsFlowLayout tagsContainer;
    private ScrollView     tagsScrollView;
    /**
     * Items currently selected, kept in step by onTagStatusChanged; membership relies on
     * CapTerms.Item equality and hashing.
     */
    private Set<CapTerms.Item> selectedTags = new HashSet<>();

    private void close() {
        if (getParentFragment() instanceof OnboardingTutorialListener) {
            ((OnboardingTutorialListener)getParentFragment()).onUserFinishOnboardingTutorial();

        } else if (getActivity() instanceof OnboardingTutorialListener) {
            ((OnboardingTutorialListener)getActivity()).onUserFinishOnboardingTutorial();
        }
    }

    public static MyFollowOnboardingFragment getInstance() {
        return new MyFollowOnboardingFragment();
    }

    private void showNetworkError() {
        new FujiSnackbarBuilder(getContext(), getView())
            .setText(getString(R.string.error_loading))
            .setTextColor(Color.WHITE)
            .setType(FujiSnackbarBuilder.GradientType.TYPE_RED)
            .build()
            .show();
    }

    private void showPreparing() {
        tagsScrollView.setVisibility(View.GONE);
        skip.setVisibility(View.GONE);
        next.setVisibility(View.GONE);
        preparing.setVisibility(View.VISIBLE);
        // Removing the listener on the first end means close runs only once for this listener.
        preparing.addAnimatorListener(new Animator.AnimatorListener() {
            @Override public void onAnimationCancel(Animator animation) {
            }

            // The end of the animation is what finishes the onboarding after next is pressed.
            @Override public void onAnimationEnd(Animator animation) {
                close();
                animation.removeListener(this);
            }

            @Override public void onAnimationRepeat(Animator animation) {
            }

            @Override public void onAnimationStart(Animator animation) {
            }
        });
        preparing.playAnimation();
        title.setText(R.string.onboarding_my_follow_preparing_title);
        desc.setText(R.string.onboarding_my_follow_preparing_desc);
    }

    @Nullable @Override
    public View onCreateView(
        LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_my_follow_onboarding, container, false);
        title = root.findViewById(R.id.title);
        desc = root.findViewById(R.id.desc);
        tagsScrollView = root.findViewById(R.id.tagsScrollView);
        tagsContainer = root.findViewById(R.id.tagsContainer);
        preparing = root.findViewById(R.id.preparing);
        next = root.findViewById(R.id.next);
        skip = root.findViewById(R.id.skip);
        tagsContainer.setListener(this);
        // DataCache.get returns null when nothing is stored.
        tagsContainer.bind(DataCache.get());
        next.setOnClickListener(this);
        skip.setOnClickListener(this);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        tagsContainer.clear();
    }

    @Override public void onTagClicked(CapTerms.Item item, boolean selected, boolean fromUser) {
        // Only selections are checked. When offline, a snackbar warns, but the selection is not
        // undone here.
        if (!selected) {
            return;
        }

        if (!ConnectivityUtil.isConnected()) {
            showNetworkError();
        }
    }

    @Override public void onTagStatusChanged(CapTerms.Item item, boolean added) {
        if (added) {
            selectedTags.add(item);

        } else {
            selectedTags.remove(item);
        }

        // After any change, next is enabled exactly while at least one tag is selected;
        // deselecting the last one disables it again.
        next.setEnabled(!selectedTags.isEmpty());
    }

    @Override
    public void onClick(View v) {
        // Next does not close at once; closing waits for the preparing animation to end.
        if (v == next) {
            showPreparing();
        } else if (v == skip){
            close();
        }
    }
}
