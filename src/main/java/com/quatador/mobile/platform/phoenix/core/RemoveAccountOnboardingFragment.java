/*
 * Shows a remove-account onboarding page whose animation row shrinks away each time the page
 * becomes visible to the user. The row is reset to full size when the page is hidden, so the
 * animation replays on the next visit.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.concurrent.TimeUnit;

public class RemoveAccountOnboardingFragment extends Fragment {
    public View animationRow;

    /**
     * The framework recreates fragments through this no-argument constructor.
     */
    public RemoveAccountOnboardingFragment() {
        // required empty constructor
    }

    public static RemoveAccountOnboardingFragment newInstance() {

        return new RemoveAccountOnboardingFragment();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.phoenix_remove_account_onboarding_layout, container, false);
        animationRow = view.findViewById(R.id.removeAccountOnboardingAnimationRow);

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);


        // The hint can arrive before onCreateView has set animationRow, and in that case nothing
        // happens.
        if (animationRow != null) {
            if (isVisibleToUser) {
                startAnimation();
            } else {
                //reset animation to re-run once user goes back to this fragment
                animationRow.setScaleX(1f);
                animationRow.setScaleY(1f);
            }
        }
    }

    // Used to start animations.
    public void startAnimation() {
        // After a 500 ms delay, scales the row from its current size to zero on both axes over
        // 1000 ms.
        animationRow.animate().scaleX(0.0f).scaleY(0.0f).setStartDelay(500).setDuration(TimeUnit.SECONDS.toMillis(1));
    }
}
