/*
 * Abstract view binding for the common_bottom_dialog layout. It keeps final references to six
 * views of that layout and two bindable variables, a click listener and a content module, whose
 * setters a subclass supplies. The static inflate overloads create the view tree and its binding
 * together, while bind wraps a view tree already inflated from that layout. The overloads without
 * a component argument pass DataBindingUtil's default component. The getters return the stored
 * field unchanged, which is null until a setter runs.
 */
package com.yahoo.mobile.client.android.newsabu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.view.BottomFragment;
import com.yahoo.mobile.client.android.newsabu.view.BottomFragmentModule;

public abstract class CommonBottomDialogBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final Barrier mainAreaBottomBarrier;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvOk;

  @NonNull
  public final TextView tvTitle;

  /**
   * Read when the close or OK view is clicked; may be null.
   */
  @Bindable
  public BottomFragment.BottomFragmentClickListener mEventListener;

  /**
   * Supplies the title, description, button text and description line limit shown in the dialog.
   */
  @Bindable
  public BottomFragmentModule mModule;

  /**
   * The views arrive already found and cast, and are stored unchanged; _localFieldCount is the
   * number of observable fields the subclass watches.
   */
  public CommonBottomDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivClose, ImageView ivIcon, Barrier mainAreaBottomBarrier, TextView tvDescription,
      TextView tvOk, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivClose = ivClose;
    this.ivIcon = ivIcon;
    this.mainAreaBottomBarrier = mainAreaBottomBarrier;
    this.tvDescription = tvDescription;
    this.tvOk = tvOk;
    this.tvTitle = tvTitle;
  }

  /**
   * Implementations must store the value and schedule a rebind so that the new listener or module
   * reaches the views.
   */
  public abstract void setEventListener(
      @Nullable BottomFragment.BottomFragmentClickListener eventListener);

  @Nullable
  public BottomFragment.BottomFragmentClickListener getEventListener() {
    return mEventListener;
  }

  public abstract void setModule(@Nullable BottomFragmentModule module);

  @Nullable
  public BottomFragmentModule getModule() {
    return mModule;
  }

  /**
   * With attachToParent true the inflated root is added to parent; with false, parent only
   * supplies layout parameters.
   */
  @NonNull
  public static CommonBottomDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CommonBottomDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    return ViewDataBinding.<CommonBottomDialogBinding>inflateInternal(inflater, R.layout.common_bottom_dialog, parent, attachToParent, component);
  }

  @NonNull
  public static CommonBottomDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CommonBottomDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<CommonBottomDialogBinding>inflateInternal(inflater, R.layout.common_bottom_dialog, null, false, component);
  }

  /**
   * Does not inflate: view must be the root of a tree inflated from common_bottom_dialog.
   */
  public static CommonBottomDialogBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CommonBottomDialogBinding bind(@NonNull View view, @Nullable Object component) {
    return (CommonBottomDialogBinding)bind(component, view, R.layout.common_bottom_dialog);
  }
}
