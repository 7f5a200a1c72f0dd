/*
 * Adapts a fragment to the Consumer callback. The kind fixed at construction decides where each
 * value from action goes: to a StreamControlFragment as breaking news, or to a HomeFragment as a
 * fetch failure.
 */
package com.yahoo.mobile.client.android.newsabu.fragment;

import androidx.fragment.app.Fragment;

import com.yahoo.mobile.client.android.newsabu.home.HomeFragment;
import com.yahoo.mobile.client.android.newsabu.model.content.BreakingNews;
import com.yahoo.mobile.common.coroutine.Consumer;

public final class FragmentConsumer implements Consumer {
  public final int kind;
  public final Object fragment;

  public FragmentConsumer(Fragment fragment, int i) {
    this.kind = i;
    this.fragment = fragment;
  }

  @Override
  public final void action(Object obj) {
    // Kind 0 goes to the stream control fragment and any other kind goes to the home fragment. The
    // stored fragment and the value must match the casts.
    switch (this.kind) {
      case 0:
        StreamControlFragment.setBreakingNews((StreamControlFragment) this.fragment, (BreakingNews) obj);
        return;
      default:
        HomeFragment.onWidgetGroupFetchFailed((HomeFragment) this.fragment, (Throwable) obj);
        return;
    }
  }
}
