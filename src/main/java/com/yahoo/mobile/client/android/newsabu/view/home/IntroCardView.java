/*
 * Shows an intro card whose title, body and buttons switch between logged-in and logged-out texts,
 * following login and logout events from HomerunAccountManager. The card registers as an account
 * listener in the constructor and on attach, and unregisters on detach and in clear. Login state
 * is read from the manager again on attach and in setupForMyFollowStream, so the card catches up
 * on changes it missed while unregistered. Taps on the two action buttons go to the Listener along
 * with this card.
 */
package com.yahoo.mobile.client.android.newsabu.view.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

public class IntroCardView extends FrameLayout implements HomerunAccountManager.AccountStateListener, View.OnClickListener {

    public static long classId = 3777274216L;

    private TextView title;
    private TextView content;
    private TextView action0;
    private TextView action1;

    private boolean isLogin = false;

    private Listener listener;

    public interface Listener {
        void onAction0Clicked(IntroCardView introCardView);
        void onAction1Clicked(IntroCardView introCardView);
    }

    public IntroCardView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.view_home_intro, this);

        title = findViewById(R.id.title);
        content = findViewById(R.id.content);
        action0 = findViewById(R.id.action0);
        action1 = findViewById(R.id.action1);

        action0.setOnClickListener(this);
        action1.setOnClickListener(this);

        // Registration also happens in onAttachedToWindow; clear and onDetachedFromWindow undo it.
        HomerunAccountManager.getInstance().addListener(this);
    }

    public void clear() {
        HomerunAccountManager.getInstance().removeListener(this);

        listener = null;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        HomerunAccountManager.getInstance().addListener(this);

        // Reading the state here, not only in the callbacks, lets a card reattached after a login
        // or logout show the current texts.
        isLogin = HomerunAccountManager.getInstance().isUserLoggedIn();
        update();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        HomerunAccountManager.getInstance().removeListener(this);
    }

    private void update() {
        // When logged in only action0 is shown and action1 is hidden, so onAction1Clicked can only
        // be reached while logged out.
        if (isLogin) {
            title.setText(R.string.my_follow_stream_intro_title_login);
            content.setText(R.string.my_follow_stream_intro_content_login);
            action0.setText(R.string.my_follow_stream_intro_action0_login);
            action1.setVisibility(GONE);
        } else {
            title.setText(R.string.my_follow_stream_intro_title_non_login);
            content.setText(R.string.my_follow_stream_intro_content_non_login);
            action0.setText(R.string.my_follow_stream_intro_action0_non_login);
            action1.setText(R.string.my_follow_stream_intro_action1_non_login);
            action1.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onLogin(String accountId) {
        isLogin = true;
        update();
    }

    @Override
    public void onLogout() {
        isLogin = false;
        update();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void handleClick(View v) {
        // Taps are dropped before setListener or after clear. Ids other than the two action
        // buttons fall through the switch unhandled.
        if (listener == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.action0:
                listener.onAction0Clicked(this);
                break;
            case R.id.action1:
                listener.onAction1Clicked(this);
                break;
        }
    }

    public long getClassId() {
        return classId;
    }

    @Override
    public void onClick(View v) {
        if (getClassId() != classId) {
            handleClick(v);
            return;
        }

        ViewSwazzledHooks.OnClickListener._preOnClick(this, v);

        handleClick(v);
    }

    public boolean isLogin() {
        return isLogin;
    }

    /**
     * Refreshes the texts at once, without waiting for the card to be attached.
     */
    public void setupForMyFollowStream() {
        isLogin = HomerunAccountManager.getInstance().isUserLoggedIn();
        update();
    }
}
