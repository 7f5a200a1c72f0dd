package com.dratemex.mobile.client.android.player.ui.behaviors;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

/** A player view behaviour that follows the fragment it is shown in. */
public interface FragmentSupportingBehavior {
    void setFragmentRef(@Nullable WeakReference<Fragment> fragmentRef);

    void fragmentResumed();

    void fragmentPaused();
}
