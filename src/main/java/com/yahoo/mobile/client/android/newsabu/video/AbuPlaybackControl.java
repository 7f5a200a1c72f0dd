/*
 * Base class for the player control buttons. It tracks whether a control should show and whether
 * it is forced gone. It creates the view lazily, once a container is known and the control is
 * showing. Subclasses supply inflateView, which this class calls at most once per instance; after
 * that it only switches the view's visibility.
 */
package com.yahoo.mobile.client.android.newsabu.video;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class AbuPlaybackControl<V extends View> {
    private ViewGroup mContainer = null;
    private V mView = null;
    private boolean mShowing = true;
    private boolean mGone = false;

    private void hide() {
        if (mView != null) {
            hideView();
        }
    }

    private void show() {
        if (mContainer != null) {
            if (mView == null) {
                mView = inflateView(mContainer);
            }
            showView();
        }
    }

    @Nullable
    public final V getView() {
        return mView;
    }

    public void hideView() {
        if (mView != null) {
            mView.setVisibility(View.GONE);
        }
    }

    public boolean isGone() {
        return mGone;
    }

    public final boolean isShowing() {
        return mShowing;
    }

    /**
     * Only the first container is kept and later calls are ignored. If the control is already
     * marked showing, the view is inflated at this point.
     */
    public void onContainerAvailable(ViewGroup container) {
        if (mContainer == null) {
            mContainer = container;

            if (mShowing) {
                show();
            } else {
                hide();
            }
        }
    }

    public void setIsGone(boolean isGone) {
        mGone = isGone;
        if (mShowing) {
            showView();
        } else {
            hideView();
        }
    }

    /**
     * Acts only on a change. setShowing(true) before any container just records the flag, and
     * inflation waits for onContainerAvailable.
     */
    public void setShowing(boolean isShowing) {
        if (mShowing != isShowing) {
            mShowing = isShowing;
            if (isShowing) {
                show();
            } else {
                hide();
            }
        }
    }

    /**
     * The gone flag wins over showing: after setIsGone(true), isShowing() can stay true while the
     * view is GONE.
     */
    public void showView() {
        if (mView != null) {
            if (mGone) {
                mView.setVisibility(View.GONE);
            } else {
                mView.setVisibility(View.VISIBLE);
            }
        }
    }

    @NonNull
    abstract V inflateView(@NonNull ViewGroup container);
}
