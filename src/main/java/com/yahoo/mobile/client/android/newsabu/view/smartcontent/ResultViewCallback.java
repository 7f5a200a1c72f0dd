/*
 * Receives share and play-again taps forwarded from QuizResultView.
 */
package com.yahoo.mobile.client.android.newsabu.view.smartcontent;

public interface ResultViewCallback {

    void onShareButtonClicked(int shareType, String url, String result);
    void onPlayAgainClicked();

}
