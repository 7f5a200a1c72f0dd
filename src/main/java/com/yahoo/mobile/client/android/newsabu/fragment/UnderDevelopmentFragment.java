/*
 * Inflates the under-development layout, applies the default header colour to it through
 * FujiUiUtils and returns it as the fragment's view.
 */
package com.yahoo.mobile.client.android.newsabu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.common.util.FujiUiUtils;

/**
 * Placeholder fragment showing the under-development layout
 */
public class UnderDevelopmentFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.fragment_under_dev, container, false);
        FujiUiUtils.setDefaultHeaderColor(view);
        return view;
    }

}
