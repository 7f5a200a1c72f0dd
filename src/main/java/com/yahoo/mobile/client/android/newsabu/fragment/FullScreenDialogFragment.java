package com.yahoo.mobile.client.android.newsabu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * A dialog that covers the whole screen and shows a view that its host hands in: the parent
 * fragment (or else the activity) implements {@link Callback}. The host keeps the view, so it is
 * taken out of the dialog again when the dialog's view goes.
 */
public class FullScreenDialogFragment extends DialogFragment {

    public interface Callback {
        View onFullScreenDialogCreateView();

        void onFullScreenDialogDestroyView();
    }

    public static FullScreenDialogFragment getInstance() {
        return new FullScreenDialogFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        Callback callback = getCallback();
        if (callback == null) {
            return null;
        }
        View view = callback.onFullScreenDialogCreateView();
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        View view = getView();
        super.onDestroyView();
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        Callback callback = getCallback();
        if (callback != null) {
            callback.onFullScreenDialogDestroyView();
        }
    }

    @Nullable
    private Callback getCallback() {
        if (getParentFragment() instanceof Callback) {
            return (Callback) getParentFragment();
        }
        return getActivity() instanceof Callback ? (Callback) getActivity() : null;
    }
}
