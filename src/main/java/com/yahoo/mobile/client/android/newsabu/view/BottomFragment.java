package com.yahoo.mobile.client.android.newsabu.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.yahoo.mobile.client.android.newsabu.R;

/**
 * A panel shown in a container at the bottom of a screen (the main screen's attached bottom
 * container): the module's title, description and button, with a close icon. Clicks go to the
 * listener, which dismisses the panel.
 */
public class BottomFragment extends Fragment {

    public interface BottomFragmentClickListener {
        void onOkButtonClicked();

        void onCloseButtonClosed();
    }

    private static final String KEY_MODULE = "key_module";

    @Nullable
    private BottomFragmentClickListener listener;

    public static BottomFragment newInstance(BottomFragmentModule module) {
        BottomFragment fragment = new BottomFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_MODULE, module);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(@Nullable BottomFragmentClickListener listener) {
        this.listener = listener;
    }

    /** Shows the panel in the given container; the key names it in the fragment manager. */
    public void show(FragmentManager fragmentManager, ViewGroup container, String key) {
        fragmentManager.beginTransaction()
                .replace(container.getId(), this, key)
                .commitAllowingStateLoss();
    }

    public void dismiss() {
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // The layout's generated data binding needs a runtime that is not served, so the module is
        // bound here the way that binding does it.
        View root = inflater.inflate(R.layout.common_bottom_dialog, container, false);
        BottomFragmentModule module = (BottomFragmentModule) requireArguments().getSerializable(KEY_MODULE);
        TextView tvDescription = root.findViewById(R.id.tvDescription);
        ((TextView) root.findViewById(R.id.tvTitle)).setText(module.getTitleText());
        tvDescription.setText(module.getDescriptionText());
        tvDescription.setMaxLines(module.getDescriptionMaxLines());
        ((TextView) root.findViewById(R.id.tvOk)).setText(module.getButtonText());
        root.findViewById(R.id.ivClose).setOnClickListener(v -> {
            if (listener != null) {
                listener.onCloseButtonClosed();
            }
        });
        root.findViewById(R.id.tvOk).setOnClickListener(v -> {
            if (listener != null) {
                listener.onOkButtonClicked();
            }
        });
        return root;
    }
}
