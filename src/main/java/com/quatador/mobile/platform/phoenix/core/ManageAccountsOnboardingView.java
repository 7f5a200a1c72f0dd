/*
 * Shows a two-page onboarding dialog for managing accounts, with ToggleAccountOnboardingFragment
 * on page 0 and RemoveAccountOnboardingFragment on page 1. The hosting context must implement
 * DialogInterface.OnDismissListener; it is captured in onAttach and told when the dialog is
 * cancelled or dismissed. onCreateView wires the pager, the two page indicators, the next button
 * and the close button, and the page-change listener keeps the indicators, button text and close
 * button in step with the visible page.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

public class ManageAccountsOnboardingView extends DialogFragment {

    public ViewPager viewPager;
    public Button nextButton;
    public ImageView pageOneIndicator;
    public ImageView pageTwoIndicator;
    public ImageView closeButton;
    public DialogInterface.OnDismissListener callback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            callback = (DialogInterface.OnDismissListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement DialogInterface.OnDismissListener");
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        callback.onDismiss(dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Logs the tutorial screen event each time the view is created.
        AnalyticsTracker.getInstance().logEvent("phnx_manage_accounts_tutorial_screen", null);
        View fragmentView;
        fragmentView = inflater.inflate(R.layout.phoenix_manage_accounts_onboarding_layout, container, false);

        nextButton = fragmentView.findViewById(R.id.button);
        closeButton = fragmentView.findViewById(R.id.close_action);
        pageOneIndicator = fragmentView.findViewById(R.id.pageOneIndicator);
        // Page 0 is the starting page, so its indicator is selected before any page-change event
        // arrives.
        pageOneIndicator.setSelected(true);
        pageTwoIndicator = fragmentView.findViewById(R.id.pageTwoIndicator);

        viewPager = fragmentView.findViewById(R.id.viewpager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                // Only positions 0 and 1 exist; on page 1 the close button is hidden but keeps its
                // space, leaving the next button as the way out.
                switch (position) {
                    case 0:
                        pageOneIndicator.setSelected(true);
                        pageTwoIndicator.setSelected(false);
                        nextButton.setText(getString(R.string.phoenix_manage_accounts_toggle_acct_onboarding_button_text));
                        closeButton.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        pageTwoIndicator.setSelected(true);
                        pageOneIndicator.setSelected(false);
                        nextButton.setText(getString(R.string.phoenix_manage_accounts_remove_acct_onboarding_button_text));
                        closeButton.setVisibility(View.INVISIBLE);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) { }

        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewSwazzledHooks.OnClickListener._preOnClick(this, v);
                // On page 0 the button scrolls smoothly to page 1; on page 1 it dismisses the
                // dialog.
                if (viewPager.getCurrentItem() == 0) {
                    viewPager.setCurrentItem(1, true);
                } else {
                    dismiss();
                }
            }
        });
        CustomDialogHelper.styleBackgroundButton(nextButton);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewSwazzledHooks.OnClickListener._preOnClick(this, v);
                dismiss();
            }
        });

        viewPager.setAdapter(new OnboardingPagerAdapter(getChildFragmentManager()));

        // Removing dialog title
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return fragmentView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        callback.onDismiss(dialog);
    }

    /**
     * Creates page fragments by position; getItem and getCount must stay in step at two pages.
     */
    public class OnboardingPagerAdapter extends FragmentPagerAdapter {

        public OnboardingPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return ToggleAccountOnboardingFragment.newInstance();
                case 1:
                    return RemoveAccountOnboardingFragment.newInstance();
                default:
                    // Positions other than 0 and 1 throw; a count of 2 keeps the pager from asking
                    // for them.
                    throw new IllegalArgumentException("Unexpected position");
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

    }

}
