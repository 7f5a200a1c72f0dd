/*
 * Callback a parent fragment or activity implements to learn the user finished onboarding.
 */
package com.yahoo.mobile.client.android.newsabu.onboarding;

public interface OnboardingTutorialListener {
    void onUserFinishOnboardingTutorial();
}
