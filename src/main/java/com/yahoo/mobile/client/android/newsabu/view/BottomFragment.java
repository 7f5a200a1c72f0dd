package com.yahoo.mobile.client.android.newsabu.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.yahoo.mobile.client.android.newsabu.databinding.CommonBottomDialogBinding;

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
    @Nullable
    private CommonBottomDialogBinding binding;

    public static BottomFragment newInstance(BottomFragmentModule module) {
        BottomFragment fragment = new BottomFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_MODULE, module);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(@Nullable BottomFragmentClickListener listener) {
        this.listener = listener;
        if (binding != null) {
            binding.setEventListener(listener);
        }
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
        binding = CommonBottomDialogBinding.inflate(inflater, container, false);
        binding.setModule((BottomFragmentModule) requireArguments().getSerializable(KEY_MODULE));
        binding.setEventListener(listener);
        return binding.getRoot();
    }
}
