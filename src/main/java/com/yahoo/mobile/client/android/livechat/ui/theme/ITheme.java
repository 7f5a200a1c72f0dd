/*
 * Abstract base that keeps the Context a theme is built with as a public final field.
 */
package com.yahoo.mobile.client.android.livechat.ui.theme;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Basic theme definition class
 */
public abstract class ITheme {
  public final Context context;

  public ITheme(@NonNull final Context context) {
    this.context = context;
  }
}
