/*
 * Hosts whichever onboarding fragment OnboardingTutorial selects inside a full-screen, focusable
 * frame. The frame swallows touches and turns the back key into a finish signal for the activity.
 * Child fragments reach the activity through this fragment's listener method, and tearing down the
 * view records the tutorial as read.
 */
package com.yahoo.mobile.client.android.newsabu.onboarding;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.yahoo.mobile.client.android.newsabu.R;

public class OnboardingTutorialFragment extends Fragment implements OnboardingTutorialListener,
    View.OnKeyListener {
    public static OnboardingTutorialFragment getInstance() {
        return new OnboardingTutorialFragment();
    }

    private void setChildFragment(@IdRes int container, Fragment fragment) {
        try {
            // commit() is carried out later, not at once; an IllegalArgumentException raised here
            // is only printed, and the child is not added.
            getChildFragmentManager().beginTransaction().add(container, fragment).commit();

        } catch (IllegalArgumentException exception) {
            exception.printStackTrace();
        }
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getContext());
        root.setId(R.id.container);
        root.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
        // Clickable so touches do not pass through to views beneath; it takes focus so the key
        // listener receives the back key.
        root.setClickable(true);
        root.setFocusableInTouchMode(true);
        root.requestFocus();
        root.setOnKeyListener(this);
        // After recreation the child fragment manager restores the earlier child, so a new one is
        // added only when the container holds none.
        if (getChildFragmentManager().findFragmentById(root.getId()) == null) {
            setChildFragment(root.getId(), OnboardingTutorial.getOnboardingFragment());
        }
        return root;
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Runs on every view teardown, so the tutorial counts as read whether or not the user
        // reached the end.
        OnboardingTutorial.markAsRead();
    }

    @Override public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Only the release of back on the root view counts, so one press fires once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
            && view == getView()) {
            onUserFinishOnboardingTutorial();
            return true;
        }

        return false;
    }

    @Override public void onUserFinishOnboardingTutorial() {
        if (getActivity() instanceof OnboardingTutorialListener) {
            ((OnboardingTutorialListener)getActivity()).onUserFinishOnboardingTutorial();
        }
    }
}
