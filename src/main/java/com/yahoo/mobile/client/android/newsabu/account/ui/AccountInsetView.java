/*
 * Hosts the account panel: it inflates a layout holding a RecyclerView and attaches an
 * AccountInsetAdapter with a vertical LinearLayoutManager. Callers go through it to switch the
 * adapter to activity mode, reload the current account and set the callback that receives
 * HIDE_VIEW. An account-state listener is registered with the shared manager and removed on
 * detach.
 */
package com.yahoo.mobile.client.android.newsabu.account.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.IntDef;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AccountInsetView extends LinearLayout {

    private RecyclerView mRecyclerView;
    private HomerunAccountManager mAccountManager;
    public AccountInsetAdapter mAdapter;

    private HomerunAccountManager.AccountStateListener mAccountAccountStateListener = new HomerunAccountManager.AccountStateListener() {

        @Override
        public void onLogin(String accountName) {
        }

        @Override
        public void onLogout() {
        }
    };

    /**
     * A source-only annotation that lets lint limit performAction arguments to its listed
     * constants; the list holds only HIDE_VIEW.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({HIDE_VIEW})
    public @interface Action {
    }

    /**
     * Hides the View
     */
    public static final int HIDE_VIEW = 1;

    /**
     * CallBack that is performed when an action for this View
     * is completed
     */
    public interface ActionCallback {
        /**
         * Called with HIDE_VIEW by the adapter's hide callback when a row closes the panel.
         */
        void performAction(@Action int action);
    }

    public AccountInsetView(Context context) {
        super(context);
        initView();
    }

    public AccountInsetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AccountInsetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Each constructor runs this, and the inflate must come first so that findViewById can locate
     * the recycler.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_account_inset, this);

        mRecyclerView = findViewById(R.id.yahoo_account_inset_recycler);

        mAccountManager = HomerunAccountManager.getInstance();
        mAdapter = new AccountInsetAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        mAccountManager.addListener(mAccountAccountStateListener);
    }

    /**
     * Call this before rows are created, because the adapter neither redraws nor updates existing
     * rows.
     */
    public void enableActivityMode() {
        if (mAdapter != null) {
            mAdapter.enableActivityMode();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAccountManager.addListener(mAccountAccountStateListener);

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAccountManager.removeListener(mAccountAccountStateListener);
    }

    /**
     * The adapter only rebuilds its list, so the notify here makes the rows reflect that list.
     */
    public void refreshData() {
        mAdapter.refreshData();
        mAdapter.notifyDataSetChanged();
    }

    public void setActionCallback(ActionCallback callback) {
        mAdapter.setActionCallback(callback);
    }
}
