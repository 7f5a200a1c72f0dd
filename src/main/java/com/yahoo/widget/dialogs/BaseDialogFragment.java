/*
 * Dialog fragment base that keeps the attaching activity and its application context, tracks
 * screen orientation, builds a clickable-link message view and can show itself without a state
 * check. onCreate restores the saved orientation, or portrait, and onResume records the current
 * one. isOrientationChanged compares the two. onSaveInstanceState stores the current value, so a
 * recreated fragment starts from it.
 */
package com.yahoo.widget.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.yahoo.mobile.client.android.fuji.R;

public class BaseDialogFragment extends DialogFragment {

    private static final String KEY_ORIENTATION = "orientation";

    /**
     * Orientation last adopted by isOrientationChanged or restored in onCreate.
     */
    private int mOrientation;
    /**
     * Orientation seen at the latest onResume; it stays 0 until the first resume.
     */
    private int mCurrentOrientation;
    private Activity mActivity;

    // Cache application context so sub-classes don't have to.
    public Context mAppContext = null;

    /**
     * Uses mActivity, so call this only after onAttach. Returns a vertical layout holding one
     * TextView with margins on the left, top and right but none below. LinkMovementMethod makes
     * link spans in the message clickable.
     */
    @NonNull
    public ViewGroup hyperlinkMessage(@Nullable SpannableString message) {
        LinearLayout ll = new LinearLayout(mActivity);
        ll.setOrientation(LinearLayout.VERTICAL);

        final TextView hyperlinkView = new TextView(mActivity);
        hyperlinkView.setText(message);

        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = getResources().getDimensionPixelSize(R.dimen.fuji_alert_dialog_text_margin);
        params.setMargins(margin, margin, margin, 0);
        hyperlinkView.setLayoutParams(params);
        hyperlinkView.setTextColor(ContextCompat.getColor(mActivity, R.color.fuji_black));

        // The dimension resource is already resolved to pixels.
        hyperlinkView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen
                .fuji_alert_dialog_font_size));

        hyperlinkView.setMovementMethod(LinkMovementMethod.getInstance());
        ll.addView(hyperlinkView);
        return ll;
    }

    /**
     * Reports a change only once, since it then adopts the current value. Example: restored
     * portrait and resumed in landscape gives true, and a second call gives false until a later
     * resume sees another orientation.
     */
    public boolean isOrientationChanged() {
        final boolean isChanged = mOrientation != mCurrentOrientation;
        mOrientation = mCurrentOrientation;
        return isChanged;
    }

    @Override
    @CallSuper
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        mAppContext = activity.getApplicationContext();
    }

    @Override
    @CallSuper
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_ORIENTATION)) {
            mOrientation = savedInstanceState.getInt(KEY_ORIENTATION);
        } else {
            mOrientation = Configuration.ORIENTATION_PORTRAIT;
        }
    }

    @Override
    @CallSuper
    public void onResume() {
        super.onResume();
        mCurrentOrientation = getResources().getConfiguration().orientation;
    }

    @Override
    @CallSuper
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_ORIENTATION, mCurrentOrientation);
    }

    /**
     * commitAllowingStateLoss does not throw after the host has saved its state, but the added
     * dialog can be lost if that state is later restored.
     */
    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
}
