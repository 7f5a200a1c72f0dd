package com.quatador.mobile.platform.phoenix.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.concurrent.TimeUnit;

public class ToggleAccountOnboardingFragment extends Fragment {
    public View animationDisabledRow;
    public View animationRow;

    public static ToggleAccountOnboardingFragment newInstance() {
        return new ToggleAccountOnboardingFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.phoenix_toggle_account_onboarding_layout, container, false);

        animationDisabledRow = view.findViewById(R.id.toggleAccountOnboardingAnimationDisabledRow);
        animationRow = view.findViewById(R.id.toggleAccountOnboardingAnimationRow);
        // Both rows must be assigned before this call, because startAnimation dereferences them.
        startAnimation();

        return view;
    }

    /**
     * If the fragment is no longer visible to the user, reset everything to their original state, and when it becomes
     * visible, start the animation again.
     * @param isVisibleToUser whether the fragment is visible to the user
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // This hint can arrive before onCreateView has assigned the rows, so both are
        // null-checked.
        if (animationDisabledRow != null && animationRow != null) {
            if (isVisibleToUser) {
                startAnimation();
            } else {
                // Restores the starting state (hidden row, unscaled row) so the next
                // startAnimation replays from the beginning.
                animationDisabledRow.setAlpha(0.0f);
                animationRow.setScaleX(1.00f);
                animationRow.setScaleY(1.00f);
            }
        }
    }

    /**
     * Scales up the animation row and, once that has finished, fades in the animation-disabled row.
     */
    public void startAnimation() {
        // Takes about two seconds in total: one second to scale to 1.35, then one second to fade
        // in. Both rows must be non-null.
        animationRow.animate()
                .scaleX(1.35f)
                .scaleY(1.35f)
                .setDuration(TimeUnit.SECONDS.toMillis(1))
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // This runs only from the scale animation's end action, so the fade always
                        // follows the scale.
                        animationDisabledRow.animate()
                                .alpha(1.0f)
                                .setDuration(TimeUnit.SECONDS.toMillis(1));
                    }
                });
    }
}
